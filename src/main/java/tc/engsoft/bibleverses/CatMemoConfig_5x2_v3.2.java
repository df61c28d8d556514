package tc.engsoft.bibleverses;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import com.android.billingclient.api.BillingClient;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import tc.engsoft.bibleverses.billing.BillingManager;
import tc.engsoft.bibleverses.billing.BillingProvider;
import tc.engsoft.bibleverses.skulist.AcquireFragment;

public class CatMemoConfig_5x2_v3 extends AppCompatActivity  implements BillingProvider{


    @Override
    protected void attachBaseContext(Context newBase) {

        prefs = newBase.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
        prefsPE = prefs.edit();

        String language = prefs.getString("language_key", "none");

        String a = Locale.getDefault().toString();
        String[] langPack = a.split("_");
        String language_default = langPack[0];
        String currentCountry = "";
        if (langPack.length>1){
            currentCountry = langPack[1];
        }
        // The default is derived only once, while no language has been stored. A locale such as
        // zh_CN splits into "zh" and "CN", and a bare "ja" leaves the country empty. Any language
        // outside the list stores "en_kjv".
        if (language.equals("none")) {
            if (language_default.equals("ja")) {
                // commit writes synchronously, so the value is stored before LocaleManager is
                // built below.
                prefs.edit().putString("language_key", "ja").commit();
            } else if (language_default.equals("zh")) {
                if (currentCountry.equals("CN")) {
                    prefs.edit().putString("language_key", "zh_CN").commit();
                } else {
                    prefs.edit().putString("language_key", "zh").commit();
                }
            } else if (language_default.equals("ko")) {
                prefs.edit().putString("language_key", "ko").commit();
            } else if (language_default.equals("fr")) {
                prefs.edit().putString("language_key", "fr").commit();
            }  else {
                prefs.edit().putString("language_key", "en_kjv").commit();
            }
        }

		localeManager = new LocaleManager(newBase);

		super.attachBaseContext(localeManager.setLocale(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // Android 8.0 can throw when a translucent activity asks for a fixed orientation, so
        // portrait is locked on every API level except that one.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

		themeUtils.onActivityCreateSetTheme(this);

		mViewController = new MainViewController(this);

		if (savedInstanceState != null) {
			// The "dialog" tag matches the one used in onPurchaseButtonClicked, so a fragment kept
			// across recreation is reattached, not duplicated.
			mAcquireFragment = (AcquireFragment) getSupportFragmentManager()
					.findFragmentByTag("dialog");

		}

		mBillingManager = new BillingManager(this, mViewController.getUpdateListener_5x2());


		Bundle extras = getIntent().getExtras();
		// Stays 0 when the intent has no extras.
		widgetId = 0;
		if (extras != null) {


			widgetId = extras.getInt("EXTRA_APPWIDGET_ID");
			extras.getInt("EXTRA_FROMSLIDING");
			extras.getInt("EXTRA_FROMNOTEWRITE");

		}

		settings = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);


		itemDAO =  new ItemDAO(getApplicationContext());
		item = new Item();

		int latest_data_ver = settings.getInt("DATA_LATEST_VER", 0);
		Resources res = getResources();




		if (latest_data_ver<1){


			final int id_data = res.getIdentifier("create_table_data", "raw", getPackageName());

			final int id_tag = res.getIdentifier("create_table_tag", "raw", getPackageName());


			final Context ctx = getApplicationContext();
			try {
				// Create the data and tag tables from the raw SQL resources


				initDB(ctx, id_data);
				initDB(ctx, id_tag);
				settings.edit().putInt("DATA_LATEST_VER",1).apply();

			} catch (IOException e) {
				settings.edit().remove("DATA_LATEST_VER").apply();
				e.printStackTrace();
			}


		}

		initMemoConfig();
		if (extras != null) {
			if(extras.getInt("EXTRA_LUCKYDRAW")==1){
				initMemoConfig();
				StarClick();
			}
			else if (extras.getInt("EXTRA_PURCHASE")==1){

				// Keeps the activity alive through the pause that showing the purchase dialog can
				// cause.
				Finish = false;
				onPurchaseButtonClicked();
			}
		}
	}

    /**
     * Any pause finishes the activity unless the purchase fragment or the filter dialog is
     * visible. onResume sets Finish back to true each time.
     */
    @Override
    public void onPause() {

        super.onPause();

        if (isAcquireFragmentShown()) {
            Finish = false;

        }

        if (filterDialog != null && filterDialog.isShowing()){
            Finish = false;
        }

        if (Finish) {
            finish();
        }
    }

    @Override
    public void onStop() {

        super.onStop();

    }

	@Override
	public void onResume() {
		super.onResume();
		Finish = true;
		// Purchases are queried only when the billing client last reported OK.
		if (mBillingManager != null
				&& mBillingManager.getBillingClientResponseCode()
				== BillingClient.BillingResponseCode.OK) {
			mBillingManager.queryPurchases();
		}
		View view=this.getCurrentFocus();
		//当EditText获得焦点时，关闭软键盘

		if(view!=null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}



	@Override
	public BillingManager getBillingManager() {
		return mBillingManager;
	}


	@Override
	public int isPremiumPurchased() {
		return mViewController.isPremiumPurchased();
	}


    @Override
    public int isTab1Purchased() {
        return mViewController.isTab1Purchased();
    }

    @Override
    public int isTab2Purchased() {
        return mViewController.isTab2Purchased();
    }

    @Override
    public int isTab3Purchased() {
        return mViewController.isTab3Purchased();
    }

    @Override
    public int isTab4Purchased() {
        return mViewController.isTab4Purchased();
    }

    @Override
    public int isTab5Purchased() {
        return mViewController.isTab5Purchased();
    }

    @Override
    public int isTab6Purchased() {
        return mViewController.isTab6Purchased();
    }

    @Override
    public int isTab7Purchased() {
        return mViewController.isTab7Purchased();
    }

    @Override
    public int isTab8Purchased() {
        return mViewController.isTab8Purchased();
    }

    @Override
    public int isTab9Purchased() {
        return mViewController.isTab9Purchased();
    }

    @Override
    public int isTab10Purchased() {
        return mViewController.isTab10Purchased();
    }

    @Override
    public int isTab11Purchased() {
        return mViewController.isTab11Purchased();
    }

	void onBillingManagerSetupFinished() {

		if (mAcquireFragment != null) {
			mAcquireFragment.onManagerReady(this);
		}

	}



	@Override

	public void onDestroy() {

		if (mBillingManager != null) {
			mBillingManager.destroy();
		}


		if (margindialog != null && margindialog.isShowing()) {
			margindialog.dismiss();
		}

		if (previewBackgroundimagedialog != null && previewBackgroundimagedialog.isShowing()) {
			previewBackgroundimagedialog.dismiss();
		}

		if (starnumdialog != null && starnumdialog.isShowing()) {
			starnumdialog.dismiss();
		}
		if (refreshRateDialog != null && refreshRateDialog.isShowing()) {
			refreshRateDialog.dismiss();
		}

		if (refreshtimepickerDialog != null && refreshtimepickerDialog.isShowing()) {
			refreshtimepickerDialog.dismiss();
		}

		if (refreshfreqpickerDialog != null && refreshfreqpickerDialog.isShowing()) {
			refreshfreqpickerDialog.dismiss();
		}

        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }

        if (processingDialog != null && processingDialog.isShowing()) {
            processingDialog.dismiss();
        }
		super.onDestroy();
	}

	public void showRefreshedUi() {
		updateUi();
		if (mAcquireFragment != null) {
			mAcquireFragment.refreshUI();
		}

	}

    @Override
    public void onStart() {

        super.onStart();

        View view=this.getCurrentFocus();
        //当EditText获得焦点时，关闭软键盘

        if(view!=null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


	@UiThread
	private void updateUi() {

		checkIfshowAds();

	}


	public boolean isAcquireFragmentShown() {
		return mAcquireFragment != null && mAcquireFragment.isVisible();
	}


	public void onPurchaseButtonClicked() {
		if (mAcquireFragment == null) {
			mAcquireFragment = new AcquireFragment();
		}
		if (!isAcquireFragmentShown()) {
			mAcquireFragment.show(getSupportFragmentManager(), "dialog");
			// Codes above SERVICE_DISCONNECTED mean setup has already reported a result, so the
			// fragment is told now. Otherwise onBillingManagerSetupFinished tells it later.
			if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() >
					BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
				mAcquireFragment.onManagerReady(this);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{

			case 1:
				int year_selected = Integer.parseInt(datebutton.getText().toString().substring(0, 4));
				int month_selected = Integer.parseInt(datebutton.getText().toString().substring(5, 7))-1;// month is zero-based
				int day_selected = Integer.parseInt(datebutton.getText().toString().substring(8, 10));

				DatePickerDialog dialog_date = new DatePickerDialog(this, datePickerListener, year_selected, month_selected, day_selected);


				dialog_date.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						if(which == DialogInterface.BUTTON_NEGATIVE)
						{
							// Discarding the managed dialog on cancel makes the next showDialog(1)
							// call onCreateDialog again, so the picker restarts from the current
							// button text instead of a cached dialog.
							removeDialog(1);


						}

					}
				});

				// DatePickerDialog is itself a click listener that forwards the picked date to
				// datePickerListener, so OK reports the selection.
				dialog_date.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.OK),dialog_date);

				return dialog_date;



			case 2:
				int hour = Integer.parseInt(timebutton.getText().toString().substring(0, 2));
				int minute = Integer.parseInt(timebutton.getText().toString().substring(3, 5));

				TimePickerDialog dialog_time = new TimePickerDialog(this,
						timePickerListener, hour,minute, true);

				dialog_time.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						if(which == DialogInterface.BUTTON_NEGATIVE)
						{
							removeDialog(2);

						}

					}
				});

				dialog_time.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.OK),dialog_time);

				return dialog_time;


			default: return null;
		}
	}

	//自定义图片压缩
	/**
	 * 计算inSampleSize，用于压缩图片
	 *
	 * @param options   图片选项
	 * @param reqWidth  所需图片压缩尺寸最小宽度
	 * @param reqHeight 所需图片压缩尺寸最小高度
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
		//源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		//计算出实际宽高和目标宽高的比率
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			//在保证解析出的bitmap宽高分别大于目标尺寸宽高的前提下，取可能的inSampleSize的最大值
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 从资源中解析以及压缩图片（压缩到指定大小）
	 *
	 * @param res       资源
	 * @param resId     资源id
	 * @param reqWidth  所需图片压缩尺寸最小宽度
	 * @param reqHeight 所需图片压缩尺寸最小高度
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res,
														 int resId, int reqWidth, int reqHeight) {
		//解析Bitmap边界尺寸配置
		final BitmapFactory.Options options = new BitmapFactory.Options();
		//将options.inJustDecodeBounds设为true，在decode时BitmapFactory会返回空的bitmap
		//但会将图片的长宽等信息存放在options中返回
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		//调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		//使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		final Bitmap src = BitmapFactory.decodeResource(res, resId, options);
		return src;

	}



	public void loadBitmap(int resId, ImageView imageView, int ReqWidth, int ReqHeight) {
		String.valueOf(resId);
		// A one-pixel placeholder shows until the background task delivers the scaled bitmap.
		imageView.setImageResource(R.drawable.onepixel);
		final BitmapWorkerTask task = new BitmapWorkerTask(imageView,ReqWidth,ReqHeight);
		task.execute(resId);
	}


	public void addBitmapToCache(String key, Bitmap bitmap) {
		// Add to disk cache
		synchronized (mDiskCacheLock) {
			// An existing entry for the key is never overwritten, and nothing is stored while the
			// cache is null.
			if (mDiskLruCache != null && mDiskLruCache.getBitmap(key) == null) {
				mDiskLruCache.put(key, bitmap);
			}
		}
	}

	public Bitmap getBitmapFromDiskCache(String key) {
		synchronized (mDiskCacheLock) {
			// Wait while disk cache is started from background thread
			while (mDiskCacheStarting) {
				try {
					mDiskCacheLock.wait();
				} catch (InterruptedException e) {}
			}
			if (mDiskLruCache != null) {
				return mDiskLruCache.getBitmap(key);
			}
		}
		return null;
	}


    private final Object mDiskCacheLock = new Object();
    private DiskLruImageCache mDiskLruCache;

    private boolean mDiskCacheStarting = true;

	/**
	 * Returns 0 when the widget id has no provider info. Otherwise it returns the provider's
	 * minHeight in dp, unless the host reports a positive maximum height.
	 */
	private static float MaxheightWidget(Context context,int appWidgetId){
		AppWidgetManager appWidgetManager  = AppWidgetManager.getInstance(context);
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		float maxheight = 0;
		if(appWidgetInfo != null) {
			maxheight = appWidgetInfo.minHeight;

			// Bundle form of widget options
			Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

			// If Bundle object has OPTION_APPWIDGET_MAX_HEIGHT value, use that
			if (widgetOptions != null &&
					widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) > 0)
				maxheight = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

		}


		return maxheight;
	}

	/**
	 * Returns 0 when the widget id has no provider info. Otherwise it returns the provider's
	 * minWidth in dp, replaced by the host's OPTION_APPWIDGET_MIN_WIDTH when that is positive.
	 */
	private static float MaxwidthWidget(Context context,int appWidgetId){
		AppWidgetManager appWidgetManager  = AppWidgetManager.getInstance(context);
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		float maxwidth = 0;

		if(appWidgetInfo != null) {

			maxwidth = appWidgetInfo.minWidth;

			// Bundle form of widget options
			Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);

			// If Bundle object has OPTION_APPWIDGET_MIN_WIDTH value, use that
			if (widgetOptions != null &&
					widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0)
				maxwidth = widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

		}
		return maxwidth;
	}

	//删除文件夹
	public static void deleteCache(Context context) {

		try {

			File dir = context.getCacheDir();
			deleteDir(dir);

		} catch (Exception e) {

		}
	}

	/**
	 * Deletes depth-first and stops at the first failure, so later entries stay in place. A path
	 * that is neither a file nor a directory, or null, gives false.
	 */
	public static boolean deleteDir(File dir) {

		if (dir != null && dir.isDirectory()) {

			String[] children = dir.list();

			for (int i = 0; i < children.length; i++) {

				boolean success = deleteDir(new File(dir, children[i]));

				if (!success) {

					return false;

				}

			}

			return dir.delete();

		} else if (dir!= null && dir.isFile()) {

			return dir.delete();

		} else {

			return false;

		}

	}

	//dp px转换函数
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}


	private MainViewController mViewController;
	private BillingManager mBillingManager;
	Button timebutton;
	Button datebutton;
	SharedPreferences settings;
	private SharedPreferences prefs;
	SharedPreferences.Editor prefsPE;

	private DatePickerDialog.OnDateSetListener datePickerListener;
	private TimePickerDialog.OnTimeSetListener timePickerListener;
	Dialog margindialog;
	Dialog previewBackgroundimagedialog;
	Dialog starnumdialog;
	Dialog refreshRateDialog;
	Dialog refreshtimepickerDialog;
	Dialog refreshfreqpickerDialog;

	public static LocaleManager localeManager;
	private AcquireFragment mAcquireFragment;

	private Item item;

	private ItemDAO itemDAO;

	int i;
	int widgetId;

	Dialog filterDialog;
	Dialog processingDialog;

	boolean Finish;

}
