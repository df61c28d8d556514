/*
 * Sets up a 5x2 home-screen widget. On the first run for the current language it measures a text
 * size for every verse: it shows each verse in turn in a hidden preview TextView, reads the text
 * size after each layout pass, and saves it in PREF_SETTINGS, with a progress dialog on screen.
 * Once sizes are stored (or when they already were), it returns RESULT_OK with the widget id and a
 * size extra of 5. The call order matters: attachBaseContext fills prefs, onCreate opens settings,
 * builds itemDAO and loads any SQL data that is out of date, and onStart then uses all three.
 */
package tc.engsoft.bibleverses;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppWidgetConfigure_5x2 extends AppCompatActivity {

    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * PREF_PREFS store holding "language_key". It is opened in attachBaseContext, which runs
     * before onCreate, so onStart can rely on it.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsPE;
    /**
     * PREF_SETTINGS store holding the per-verse sizes and "DATA_LATEST_VER". It is opened in
     * onCreate.
     */
    SharedPreferences settings;
    ItemDAO itemDAO;
    Item item;
    TextView backgroundpic_previewTexttextView;
    ImageView backgroundpic_previewBackgroundimageView;
    Dialog processingDialog;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    ProgressBar progressbar;
    /**
     * Index into itemList of the verse being measured. After the listener increments it, it also
     * becomes the key suffix under which the size is saved.
     */
    int position;
    List<Item> itemList;
    public static LocaleManager localeManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This store is read from newBase because the activity's own context is not attached yet
        // at this point.
        prefs = newBase.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
        prefsPE = prefs.edit();

        String langMode = prefs.getString("language_key", "none");
        String locale = Locale.getDefault().toString();
        // Locale.toString gives forms such as "zh_CN" or "fr", so part 0 is the language and part
        // 1, if present, is the country.
        String[] localeSplit = locale.split("_");

        String lang = localeSplit[0];
        String country = "";
        if(localeSplit.length > 1){
            country = localeSplit[1];
        }

        // "none" means no language has been stored yet. The mapping is: Chinese with country CN
        // becomes "zh_CN", any other Chinese becomes "zh", ja/ko/fr keep their code, and
        // everything else becomes "en_kjv". No locale maps to "en_niv" here.
        if(langMode.equals("none")){
            if(lang.equals("ja")){
                // commit writes synchronously, so the value is stored before LocaleManager is
                // built from the same context.
                prefs.edit().putString("language_key", "ja").commit();
            }else if(lang.equals("zh")){
                if(country.equals("CN")){
                    prefs.edit().putString("language_key", "zh_CN").commit();
                }else{
                    prefs.edit().putString("language_key", "zh").commit();
                }
            }else if(lang.equals("ko")){
                prefs.edit().putString("language_key", "ko").commit();
            }else if(lang.equals("fr")){
                prefs.edit().putString("language_key", "fr").commit();
            }else{
                prefs.edit().putString("language_key", "en_kjv").commit();
            }
        }

        localeManager = new LocaleManager(newBase);
        // The context passed up is the one returned by setLocale, so resources in this activity
        // resolve through it.
        super.attachBaseContext(localeManager.setLocale(newBase));
    }

    @Override
    protected void onDestroy() {
        // The dialog exists only on the measuring path, hence the null check.
        if(processingDialog != null){
            processingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // onStart measures again from the first verse, with a new dialog and listener, so the
        // old ones must not stay.
        if (processingDialog != null)
            processingDialog.dismiss();
        backgroundpic_previewTexttextView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onStop();
    }

    protected void onStart() {
        super.onStart();
        // The layout is inflated again on every start, so the view fields are looked up again and
        // each measuring run starts from fresh views.
        setContentView(R.layout.appwidget_config_5x2);
        item = new Item();
        backgroundpic_previewTexttextView = (TextView) findViewById(R.id.backgroundpic_previewTexttextView);
        backgroundpic_previewBackgroundimageView = (ImageView) findViewById(R.id.backgroundpic_previewBackgroundimageView);
        // INVISIBLE rather than GONE keeps the views in layout, so layout passes still run and the
        // text size can be read while the user sees only the dialog.
        backgroundpic_previewTexttextView.setVisibility(View.INVISIBLE);
        backgroundpic_previewBackgroundimageView.setVisibility(View.INVISIBLE);

        position = 0;
        boolean fixedFlg;
        // fixedFlg is true when the current language already has a non-zero float stored under its
        // key with suffix 401. Unknown languages fall to the EN_KJV keys, matching the default
        // branch used when saving.
        if(prefs.getString("language_key", "en_kjv").equals("ja")){
            if(settings.getFloat("TEXTSIZE_5x2_JA" + 401, 0) == 0){
                fixedFlg = false;
            }else{
                fixedFlg = true;
            }
        }else if(prefs.getString("language_key", "en_kjv").equals("zh_CN")){
            if(settings.getFloat("TEXTSIZE_5x2_CN" + 401, 0) == 0){
                fixedFlg = false;
            }else{
                fixedFlg = true;
            }
        }else if(prefs.getString("language_key", "en_kjv").equals("zh")){
            if(settings.getFloat("TEXTSIZE_5x2_ZH" + 401, 0) == 0){
                fixedFlg = false;
            }else{
                fixedFlg = true;
            }
        }else if(prefs.getString("language_key", "en_kjv").equals("ko")){
            if(settings.getFloat("TEXTSIZE_5x2_KO" + 401, 0) == 0){
                fixedFlg = false;
            }else{
                fixedFlg = true;
            }
        }else if(prefs.getString("language_key", "en_kjv").equals("fr")){
            if(settings.getFloat("TEXTSIZE_5x2_FR" + 401, 0) == 0){
                fixedFlg = false;
            }else{
                fixedFlg = true;
            }
        }else if(prefs.getString("language_key", "en_kjv").equals("en_niv")){
            if(settings.getFloat("TEXTSIZE_5x2_EN_NIV" + 401, 0) == 0){
                fixedFlg = false;
            }else{
                fixedFlg = true;
            }
        }else{
            if(settings.getFloat("TEXTSIZE_5x2_EN_KJV" + 401, 0) == 0){
                fixedFlg = false;
            }else{
                fixedFlg = true;
            }
        }

        // Not measured yet: show a progress dialog and put the first verse into the preview. Its
        // layout pass starts the listener chain below.
        if(!fixedFlg){
            processingDialog = new Dialog(this);
            processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            processingDialog.setContentView(R.layout.processing_dialog);
            processingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            processingDialog.show();
            TextView onebuttonmsgtextView = (TextView) processingDialog.findViewById(R.id.onebuttonmsgtextView);
            onebuttonmsgtextView.setText(getResources().getString(R.string.processing));
            progressbar = (ProgressBar)processingDialog.findViewById(R.id.progressbar);

            itemList = new ArrayList<Item>();
            // The ArrayList created on the line above is replaced at once by the DAO's list of all
            // "data" rows.
            itemList = itemDAO.getAll("data");
            // position is 0 here, so the bar starts at 0%.
            progressbar.setProgress(Math.round(((float)position / (float)itemList.size()) * 100));
            // Each language uses its own sentence and source getters. Both English editions share
            // getSource_en.
            if(prefs.getString("language_key", "en_kjv").equals("ja")){
                backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_jp() + "\n" + itemList.get(position).getSource_jp());
            }else if(prefs.getString("language_key", "en_kjv").equals("zh_CN")){
                backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_cn() + "\n" + itemList.get(position).getSource_cn());
            }else if(prefs.getString("language_key", "en_kjv").equals("zh")){
                backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_zh() + "\n" + itemList.get(position).getSource_zh());
            }else if(prefs.getString("language_key", "en_kjv").equals("ko")){
                backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_ko() + "\n" + itemList.get(position).getSource_ko());
            }else if(prefs.getString("language_key", "en_kjv").equals("fr")){
                backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_fr() + "\n" + itemList.get(position).getSource_fr());
            }else if(prefs.getString("language_key", "en_kjv").equals("en_niv")){
                backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_en_niv() + "\n" + itemList.get(position).getSource_en());
            }else{
                backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_en_kjv() + "\n" + itemList.get(position).getSource_en());
            }
            // Requesting layout schedules the pass that triggers onGlobalLayout for this verse.
            backgroundpic_previewTexttextView.requestLayout();
        }else{
            // Sizes already exist, so the activity reports success straight away without
            // measuring.
            Intent intent = getIntent();
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The size extra 5 is sent on both exit paths.
            resultValue.putExtra("EXTRA_APPWIDGET_SIZE", 5);
            setResult(RESULT_OK, resultValue);
            finish();
        }

        // Each layout pass saves the size of the verse just shown, then shows the next verse and
        // requests layout again. This repeats once per item until the list ends. The listener is
        // kept in a field so onStop can remove it.
        backgroundpic_previewTexttextView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // テキストサイズを取得
                float textSize = backgroundpic_previewTexttextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // The increment comes before saving, so the verse at index 0 is saved under suffix
                // 1. With 3 items: pass 1 saves suffix 1 and shows index 1, pass 2 saves suffix 2
                // and shows index 2, and pass 3 saves suffix 3 and reaches the end because
                // position equals 3.
                position = position + 1;
                // Example: after pass 1 of 3 items the bar shows round(1/3*100) = 33, and after
                // the last pass it shows 100.
                progressbar.setProgress(Math.round(((float)position / (float)itemList.size()) * 100));
                if(prefs.getString("language_key", "en_kjv").equals("ja")){
                    // apply writes asynchronously, so each pass does not block the UI thread.
                    settings.edit().putFloat("TEXTSIZE_5x2_JA" + position, textSize).apply();
                }else if(prefs.getString("language_key", "en_kjv").equals("zh_CN")){
                    settings.edit().putFloat("TEXTSIZE_5x2_CN" + position, textSize).apply();
                }else if(prefs.getString("language_key", "en_kjv").equals("zh")){
                    settings.edit().putFloat("TEXTSIZE_5x2_ZH" + position, textSize).apply();
                }else if(prefs.getString("language_key", "en_kjv").equals("ko")){
                    settings.edit().putFloat("TEXTSIZE_5x2_KO" + position, textSize).apply();
                }else if(prefs.getString("language_key", "en_kjv").equals("fr")){
                    settings.edit().putFloat("TEXTSIZE_5x2_FR" + position, textSize).apply();
                }else if(prefs.getString("language_key", "en_kjv").equals("en_niv")){
                    settings.edit().putFloat("TEXTSIZE_5x2_EN_NIV" + position, textSize).apply();
                }else{
                    settings.edit().putFloat("TEXTSIZE_5x2_EN_KJV" + position, textSize).apply();
                }

                // More verses remain, so show the next one. Otherwise stop listening and return
                // the result.
                if(position < itemList.size()){
                    if(prefs.getString("language_key", "en_kjv").equals("ja")){
                        backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_jp() + "\n" + itemList.get(position).getSource_jp());
                    }else if(prefs.getString("language_key", "en_kjv").equals("zh_CN")){
                        backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_cn() + "\n" + itemList.get(position).getSource_cn());
                    }else if(prefs.getString("language_key", "en_kjv").equals("zh")){
                        backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_zh() + "\n" + itemList.get(position).getSource_zh());
                    }else if(prefs.getString("language_key", "en_kjv").equals("ko")){
                        backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_ko() + "\n" + itemList.get(position).getSource_ko());
                    }else if(prefs.getString("language_key", "en_kjv").equals("fr")){
                        backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_fr() + "\n" + itemList.get(position).getSource_fr());
                    }else if(prefs.getString("language_key", "en_kjv").equals("en_niv")){
                        backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_en_niv() + "\n" + itemList.get(position).getSource_en());
                    }else{
                        backgroundpic_previewTexttextView.setText(itemList.get(position).getSentence_en_kjv() + "\n" + itemList.get(position).getSource_en());
                    }
                    backgroundpic_previewTexttextView.requestLayout();
                }else{
                    // removeOnGlobalLayoutListener exists from API 16. Older versions only have
                    // the deprecated removeGlobalOnLayoutListener.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                        backgroundpic_previewTexttextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }else{
                        backgroundpic_previewTexttextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // The widget host reads AppWidgetManager.EXTRA_APPWIDGET_ID from the result.
                    Intent intent = getIntent();
                    int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    resultValue.putExtra("EXTRA_APPWIDGET_SIZE", 5);
                    setResult(RESULT_OK, resultValue);
                    finish();
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is fixed to portrait on every API level except 26.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        settings = getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
        itemDAO = new ItemDAO(getApplicationContext());
        int latestVer = settings.getInt("DATA_LATEST_VER", 0);
        // The SQL scripts are loaded only when the stored data version is below
        // ItemDAO.DATA_LATEST_VER. The "data" script runs before the "tag" script.
        if (latestVer < ItemDAO.DATA_LATEST_VER) {
            int resId_data = getResources().getIdentifier("create_table_data", "raw", getPackageName());
            int resId_tag = getResources().getIdentifier("create_table_tag", "raw", getPackageName());

            try {
                initDB(getApplicationContext(), resId_data);
                initDB(getApplicationContext(), resId_tag);
                // The version is recorded only after both scripts have run without an IOException.
                settings.edit().putInt("DATA_LATEST_VER", ItemDAO.DATA_LATEST_VER).apply();
            } catch (IOException e) {
                // On failure the key is removed, so the next launch reads the default 0 and
                // compares again.
                settings.edit().remove("DATA_LATEST_VER").apply();
                e.printStackTrace();
            }
        }

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Setting RESULT_CANCELED early means that if the user leaves before a result is set, the
        // host treats the widget setup as cancelled.
        setResult(RESULT_CANCELED);
    }

    /**
     * Executes a raw resource one line at a time through itemDAO.execSQL, so each SQL statement
     * must fit on a single line. Blank lines are passed on as well.
     */
    public void initDB(Context context, int resId) throws IOException {
        InputStream is = context.getResources().openRawResource(resId);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String buffer;
        while((buffer = br.readLine()) != null){
            itemDAO.execSQL(buffer);
        }
        br.close();
    }
}
