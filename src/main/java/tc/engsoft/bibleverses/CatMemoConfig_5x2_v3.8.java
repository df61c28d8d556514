package tc.engsoft.bibleverses;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import tc.engsoft.bibleverses.billing.BillingProvider;

public class CatMemoConfig_5x2_v3 extends AppCompatActivity implements BillingProvider {

    List<Item> itemListFiltered;
    private ItemDAO itemDAO;
    private Item item;
    private SharedPreferences prefs;
    int i;
    int widgetId;
    SharedPreferences settings;
    TextView refreshTimeTextView;
    TextView previewTexttextView;
    private DiskLruImageCache mDiskLruCache;
    private final Object mDiskCacheLock = new Object();
    private boolean mDiskCacheStarting = true;



    void previousVerse() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The text slides right by the screen width plus 50 px, then enters from the same distance
        // on the left. For example, on a 1080 px wide screen it moves 0 to 1130, then -1130 to 0,
        // each over 500 ms.
        float temp = displaymetrics.widthPixels ;
        temp = temp + 50;
        Animation textchangeAnimation1 = new TranslateAnimation(0, temp, 0, 0);
        textchangeAnimation1.setDuration(500);
        textchangeAnimation1.setFillAfter(false);
        final Animation textchangeAnimation2 = new TranslateAnimation(-temp, 0, 0, 0);
        textchangeAnimation2.setDuration(500);
        textchangeAnimation2.setFillAfter(false);

        previewTexttextView.startAnimation(textchangeAnimation1);




        // The listener is attached right after startAnimation but before any frame is drawn, so
        // onAnimationEnd still fires.
        textchangeAnimation1.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation anim) {

                // The slide-in starts before the new text is set in this same callback, so the
                // incoming text is the new verse.
                previewTexttextView.startAnimation(textchangeAnimation2);

                // With no stored id the default is 1, and if that id is not in the filtered list
                // itemindex stays 0, so the else branch below selects the last verse. The list
                // must not be empty, or get(size() - 1) throws.
                Long i = settings.getLong("TEXTROWID",1);

                int itemindex = 0;
                for (int t = 0; t < itemListFiltered.size(); t++) {
                    if (itemListFiltered.get(t).getId() == i) {
                        itemindex = t;
                        break;
                    }
                }
                // Step back one verse, wrapping around to the last one
                if (itemindex > 0) {
                    // The stored id is updated before the verse is loaded, so the widget refresh
                    // below reads the new selection.
                    settings.edit().putLong("TEXTROWID", itemListFiltered.get(itemindex - 1).getId()).apply();
                    item = itemDAO.get("data", itemListFiltered.get(itemindex - 1).getId());
                } else {
                    settings.edit().putLong("TEXTROWID", itemListFiltered.get(itemListFiltered.size() - 1).getId()).apply();
                    item = itemDAO.get("data", itemListFiltered.get(itemListFiltered.size() - 1).getId());
                }




                // Any language key not matched here, including the default "en_kjv", falls through
                // to the KJV text. en_niv shares the English source line.
                if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                    previewTexttextView.setText(item.getSentence_jp() + "\n" + item.getSource_jp());
                } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                    previewTexttextView.setText(item.getSentence_cn() + "\n" + item.getSource_cn());
                } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                    previewTexttextView.setText(item.getSentence_zh() + "\n" + item.getSource_zh());
                } else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                    previewTexttextView.setText(item.getSentence_ko() + "\n" + item.getSource_ko());
                } else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                    previewTexttextView.setText(item.getSentence_fr()+ "\n" + item.getSource_fr());

                } else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                    previewTexttextView.setText(item.getSentence_en_niv() + "\n" + item.getSource_en());

                } else {
                    previewTexttextView.setText(item.getSentence_en_kjv() + "\n" + item.getSource_en());

                }

                // The widget is only redrawn when this screen was opened for a real widget id.
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(
                            CatMemoConfig_5x2_v3.this,
                            AppWidgetManager.getInstance(CatMemoConfig_5x2_v3.this),
                            widgetId);
                }
            }
            public void onAnimationRepeat(Animation anim) {}
            public void onAnimationStart(Animation anim) {

            }
        });




    }



    void updateNextUpdateTime() {
        Calendar calendar = Calendar.getInstance();
        // If no next update time was stored, the current time is shown.
        calendar.setTimeInMillis(settings.getLong("TEXTUPNEXTUPDATETIME", Calendar.getInstance().getTime().getTime()));

        if (prefs.getString("language_key", "en_kjv").equals("ja")) {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.JAPANESE);
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", java.util.Locale.JAPANESE);

            String displayTime = dateFormat.format(calendar.getTime());
            String displayDate = simpleDateFormat.format(calendar.getTime());
            refreshTimeTextView.setText(getResources().getString(R.string.refreshratesave) + " " + displayDate + " " + displayTime);
        } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.SIMPLIFIED_CHINESE);
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", java.util.Locale.SIMPLIFIED_CHINESE);

            String displayTime = dateFormat.format(calendar.getTime());
            String displayDate = simpleDateFormat.format(calendar.getTime());
            refreshTimeTextView.setText(getResources().getString(R.string.refreshratesave) + " " + displayDate + " " + displayTime);
        } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.TRADITIONAL_CHINESE);
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日", java.util.Locale.TRADITIONAL_CHINESE);

            String displayTime = dateFormat.format(calendar.getTime());
            String displayDate = simpleDateFormat.format(calendar.getTime());
            refreshTimeTextView.setText(getResources().getString(R.string.refreshratesave) + " " + displayDate + " " + displayTime);
        } else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.KOREAN);
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy년MM월dd일", java.util.Locale.KOREAN);

            String displayTime = dateFormat.format(calendar.getTime());
            String displayDate = simpleDateFormat.format(calendar.getTime());
            refreshTimeTextView.setText(getResources().getString(R.string.refreshratesave) + " " + displayDate + " " + displayTime);

        } else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.FRENCH);
            DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", java.util.Locale.FRENCH);

            String displayTime = dateFormat.format(calendar.getTime());
            String simpleDate = simpleDateFormat.format(calendar.getTime());

            // The French and English formats put the time before the date, while the CJK formats
            // put the date first.
            refreshTimeTextView.setText(getResources().getString(R.string.refreshratesave) + " " + displayTime + " " + simpleDate);
        } else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.ENGLISH);
            DateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", java.util.Locale.ENGLISH);

            String displayTime = dateFormat.format(calendar.getTime());
            String simpleDate = simpleDateFormat.format(calendar.getTime());

            refreshTimeTextView.setText(getResources().getString(R.string.refreshratesave) + " " + displayTime + " " + simpleDate);
        } else {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.ENGLISH);
            DateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy", java.util.Locale.ENGLISH);

            String displayTime = dateFormat.format(calendar.getTime());
            String simpleDate = simpleDateFormat.format(calendar.getTime());

            // Only this default branch puts a line break between the label and the time.
            refreshTimeTextView.setText(getResources().getString(R.string.refreshratesave) + "\n" + displayTime + " " + simpleDate);
        }


    }


    // Downloads an image from a URL and shows it in the given view
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            try {
                InputStream in = new java.net.URL(urldisplay).openStream();
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void onPostExecute(Bitmap result) {
            // A failed download returns null, which clears whatever image the view was showing.
            bmImage.setImageBitmap(result);
        }
    }
    class InitDiskCacheTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... params) {
            synchronized (mDiskCacheLock) {
                Context context = params[0];

                // An existing cache is deleted before a new one is opened in the same place.
                // delete() also closes it, so the old instance cannot be reused.
                if (mDiskLruCache != null) {
                    mDiskLruCache.clearCache();

                }

                // 10 * 1024 * 1024 = 10,485,760 bytes. PNG is lossless, so the quality value 70
                // has no effect on the output.
                mDiskLruCache = new DiskLruImageCache(context,
                        "thumbnails",
                        10 * 1024 * 1024,
                        Bitmap.CompressFormat.PNG,
                        70);

                // This runs inside the lock, so threads waiting on mDiskCacheLock wake only after
                // mDiskLruCache is assigned.
                mDiskCacheStarting = false;
                mDiskCacheLock.notifyAll();

            }
            return null;
        }
    }
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap>{
        private final WeakReference<ImageView> imageViewReference;
        private int data = 0;
        private int Width = 0;
        private int Height = 0;

        public BitmapWorkerTask(ImageView imageView,int width,int height) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
            Width = width;
            Height = height;
        }
        @Override
        protected Bitmap doInBackground(Integer... params) {
            // The resource id passed in is also the disk cache key, as its decimal string.
            final String imageKey = String.valueOf(params[0]);

            // Check disk cache in background thread
            Bitmap bitmap = getBitmapFromDiskCache(imageKey);
            if (bitmap == null) { // Not found in disk cache
                // Process as normal
                bitmap = decodeSampledBitmapFromResource(getResources(), params[0],Width, Height);
            }
            addBitmapToCache(imageKey, bitmap);


            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            // The view may have been collected or reused by the time the bitmap is ready, so
            // nothing is set unless both the view and the bitmap exist.
            if (imageViewReference != null && image != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(image);
                }
            }

        }
    }

    class getURLData extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String urlData;

            try {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(new HttpGet(params[0]));
                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                StringBuilder builder = new StringBuilder(100000);
                for (String line = null; (line = reader.readLine()) != null; ) {
                    // Only lines containing "MEMOUPDATE" are kept. They are joined with no
                    // separator, because readLine strips line ends.
                    if (line.contains("MEMOUPDATE")) {
                        builder.append(line);
                    }
                }
                instream.close();
                urlData = builder.toString();
                return urlData;

            } catch (Exception e) {
                // On any failure the result is this fixed message rather than null. It can only be
                // told apart from real data by its text.
                urlData = "Cannot connect to server.";
            }
            return urlData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    public static class Utils {
        public static final int IO_BUFFER_SIZE = 8 * 1024;

        private Utils() {};


        /**
         * retrieve the propper cache dir depending on OS version availability
         */
        public static File getExternalCacheDir(Context context) {
            if (hasExternalCacheDir()) {
                return context.getExternalCacheDir();
            }

            // Before Froyo we need to construct the external cache dir ourselves
            final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
            return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
        }

        /**
         * Check if OS version has built-in external cache dir method.
         */
        public static boolean hasExternalCacheDir() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
        }

        /**
         * Check if ExternalStorage is removable (like an SD card) or not
         * (built-in storage)
         */
        public static boolean isExternalStorageRemovable() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                return Environment.isExternalStorageRemovable();
            }
            // Before Gingerbread, external storage is always reported as removable.
            return true;
        }

    }

    public class DiskLruImageCache {

        private static final String TAG = "DiskLruImageCache";
        /**
         * DiskLruCache discards an existing cache on open when this version differs from the one
         * stored on disk.
         */
        private static final int APP_VERSION = 1;
        /**
         * Each entry holds exactly one file, which is why streams always use index 0.
         */
        private static final int VALUE_COUNT = 1;
        private DiskLruCache mDiskCache;
        private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
        private int mCompressQuality = 70;
        private static final int IO_BUFFER_SIZE = 8 * 1024;

        public DiskLruImageCache(
                Context context,
                String uniqueName,
                int diskCacheSize,
                Bitmap.CompressFormat compressFormat,
                int quality
        ) {
            try {
                final File diskCacheDir = getDiskCacheDir(context, uniqueName);
                diskCacheDir.mkdirs();
                mDiskCache = DiskLruCache.open(
                        diskCacheDir,
                        APP_VERSION,
                        VALUE_COUNT,
                        diskCacheSize
                );
                mCompressFormat = compressFormat;
                mCompressQuality = quality;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



        private boolean writeBitmapToFile(
                Bitmap bitmap,
                DiskLruCache.Editor editor
        )   throws IOException, FileNotFoundException {
            OutputStream out = null;
            boolean b;
            try {
                out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
                b = bitmap.compress(mCompressFormat, mCompressQuality, out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
            // This is the compress result; put aborts the edit when it is false.
            return b;
        }

        /**
         * This uses the app's internal cache dir, not the external one from Utils.
         */
        private File getDiskCacheDir(Context context, String uniqueName) {
            // Uses the app's internal cache dir

            final String cachePath = context.getCacheDir().getPath();
            return new File(cachePath + File.separator + uniqueName);
        }

        public void put(String key, Bitmap data) {

            DiskLruCache.Editor editor = null;
            try {
                editor = mDiskCache.edit(key);
                // edit returns null while another edit of the same key is in progress, and the
                // write is then skipped.
                if (editor == null) {
                    return;
                }


                if (writeBitmapToFile(data, editor)) {
                    mDiskCache.flush();
                    editor.commit();

                } else {
                    // Aborting drops the partly written file, so a failed write never becomes a
                    // readable entry.
                    editor.abort();
                }
            } catch (IOException e) {
                try {
                    if (editor != null)
                        editor.abort();
                } catch (IOException ie) {
                }
            }


        }

        public Bitmap getBitmap(String key) {

            Bitmap bitmap = null;
            DiskLruCache.Snapshot snapshot = null;
            try {

                snapshot = mDiskCache.get(key);
                if (snapshot == null) {
                    return null;
                }
                final InputStream in = snapshot.getInputStream(0);
                if (in != null) {
                    final BufferedInputStream buffIn =
                            new BufferedInputStream(in, IO_BUFFER_SIZE);
                    bitmap = BitmapFactory.decodeStream(buffIn);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The snapshot holds open file streams and must be closed even after a decode or
                // IO error.
                if (snapshot != null) {
                    snapshot.close();
                }
            }


            // Returns null on a miss, on an IO error, or when the stored bytes do not decode.
            return bitmap;

        }

        public boolean containsKey(String key) {

             boolean contained = false;
              DiskLruCache.Snapshot snapshot = null;
              try {
                   snapshot = mDiskCache.get(key);
                    // Only presence is checked. The snapshot is closed without reading it.
                    contained = snapshot != null;
                   } catch (IOException e) {
                   e.printStackTrace();
                   } finally {
                        if (snapshot != null) {
                              snapshot.close();
                            }
                 }

             return contained;

         }

        public void clearCache() {

              try {
                  mDiskCache.delete();
                  } catch (IOException e) {
                   e.printStackTrace();
                  }

        }

        public File getCacheFolder() {

             return mDiskCache.getDirectory();

        }

    }
}
