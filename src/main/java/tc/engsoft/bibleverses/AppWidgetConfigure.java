/*
 * Finds, one verse at a time, the text size that a hidden preview TextView reports after layout
 * for each row of the "data" table, and saves each size in PREF_SETTINGS under a language-specific
 * key before returning the widget id with RESULT_OK. attachBaseContext picks and stores the
 * language key in PREF_PREFS. onCreate loads the settings, builds the DAO and runs SQL scripts
 * when the stored data version is behind. onStart then reads prefs, settings and itemDAO, and the
 * Android lifecycle sets those up first. The layout listener advances the shared index once per
 * layout pass until every row is stored.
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppWidgetConfigure extends AppCompatActivity {
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    TextView backgroundpic_previewTexttextView;
    ImageView backgroundpic_previewBackgroundimageView;

    private SharedPreferences prefs;
    SharedPreferences.Editor prefsPE;

    SharedPreferences settings;

    Dialog processingDialog;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    ProgressBar progressbar;

    List<Item> itemList;
    Item item;
    /**
     * Counts the verses measured so far; onStart resets it and the layout listener increments it.
     */
    int index;

    ItemDAO itemDAO;

    public static LocaleManager localeManager;

    @Override
    protected void attachBaseContext(Context base) {
        // The prefs are opened here because attachBaseContext runs before onCreate, and onStart
        // reads them again.
        prefs = base.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
        prefsPE = prefs.edit();

        String key = prefs.getString("language_key", "none");

        //Get current language (ISO-639 language code, ISO-3166 country code)
        String currentLangCountry = Locale.getDefault().toString();
        // For example, "zh_CN" splits into language "zh" and country "CN", while "fr" alone has
        // one part, so the country stays "".
        String currentLang = (currentLangCountry.split("_"))[0];
        String currentCountry = "";
        if ((currentLangCountry.split("_")).length > 1)
            currentCountry = (currentLangCountry.split("_"))[1];

        // The key is chosen only when none is stored. ja, zh_CN, zh, ko and fr map to themselves,
        // and every other language falls back to en_kjv; this block never picks en_niv.
        if (key.equals("none")) {
            if (currentLang.equals("ja"))
                prefs.edit().putString("language_key", "ja").commit();
            else if (currentLang.equals("zh")) {
                if (currentCountry.equals("CN"))
                    prefs.edit().putString("language_key", "zh_CN").commit();
                else
                    prefs.edit().putString("language_key", "zh").commit();
            }
            else if (currentLang.equals("ko"))
                prefs.edit().putString("language_key", "ko").commit();
            else if (currentLang.equals("fr"))
                prefs.edit().putString("language_key", "fr").commit();
            else
                prefs.edit().putString("language_key", "en_kjv").commit();
        }

        // commit() writes synchronously, so the chosen key is on disk before LocaleManager is
        // created.
        localeManager = new LocaleManager(base);
        super.attachBaseContext(localeManager.setLocale(base));
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing when the activity is destroyed would leak its window.
        if (null != processingDialog)
            processingDialog.dismiss();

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

    @Override
    protected void onStart() {
        super.onStart();
        // The layout is inflated on every start, so the views are fetched again and the run
        // restarts at index 0.
        setContentView(R.layout.appwidget_config);

        item = new Item();
        backgroundpic_previewTexttextView = (TextView)findViewById(R.id.backgroundpic_previewTexttextView);
        backgroundpic_previewBackgroundimageView = (ImageView)findViewById(R.id.backgroundpic_previewBackgroundimageView);

        // INVISIBLE, unlike GONE, keeps the views in layout, so they are still measured but the
        // user never sees them.
        backgroundpic_previewTexttextView.setVisibility(View.INVISIBLE);
        backgroundpic_previewBackgroundimageView.setVisibility(View.INVISIBLE);
        index = 0;

        boolean bCalculated = false;
        // A missing or zero size for index 401 counts as not calculated. For example, with
        // language "ko" this reads TEXTSIZE_4x1_KO401, and any unmatched key uses the EN_KJV
        // prefix.
        if (prefs.getString("language_key", "en_kjv").equals("ja"))
            bCalculated = settings.getFloat("TEXTSIZE_4x1_JA401", 0)==0?false:true;
        else if (prefs.getString("language_key", "en_kjv").equals("zh_CN"))
            bCalculated = settings.getFloat("TEXTSIZE_4x1_CN401", 0)==0?false:true;
        else if (prefs.getString("language_key", "en_kjv").equals("zh"))
            bCalculated = settings.getFloat("TEXTSIZE_4x1_ZH401", 0)==0?false:true;
        else if (prefs.getString("language_key", "en_kjv").equals("ko"))
            bCalculated = settings.getFloat("TEXTSIZE_4x1_KO401", 0)==0?false:true;
        else if (prefs.getString("language_key", "en_kjv").equals("fr"))
            bCalculated = settings.getFloat("TEXTSIZE_4x1_FR401", 0)==0?false:true;
        else if (prefs.getString("language_key", "en_kjv").equals("en_niv"))
            bCalculated = settings.getFloat("TEXTSIZE_4x1_EN_NIV401", 0)==0?false:true;
        else
            bCalculated = settings.getFloat("TEXTSIZE_4x1_EN_KJV401", 0)==0?false:true;

        // When sizes are missing, a progress dialog is shown and the first verse is placed in the
        // preview so that the layout chain can start.
        if (!bCalculated) {
            processingDialog = new Dialog(this);
            processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            processingDialog.setContentView(R.layout.processing_dialog);
            // Sets the dialog to full screen width and only as tall as its content.
            processingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            processingDialog.show();

            TextView onebuttonmsgtextView = (TextView) processingDialog.findViewById(R.id.onebuttonmsgtextView);
            onebuttonmsgtextView.setText(getResources().getString(R.string.processing));

            progressbar = (ProgressBar)processingDialog.findViewById(R.id.progressbar);

            itemList = new ArrayList<Item>();
            // The list must not be empty, because the verse at index 0 is read right below.
            itemList = itemDAO.getAll("data");

            // Starts at 0, since index is still 0 here.
            progressbar.setProgress(Math.round((float) index/(float) itemList.size()*100));

            // The preview text is the sentence, a newline, then its source; en_niv and en_kjv
            // share getSource_en.
            if (prefs.getString("language_key", "en_kjv").equals("ja"))
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_jp()+"\n"+itemList.get(index).getSource_jp());
            else if (prefs.getString("language_key", "en_kjv").equals("zh_CN"))
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_cn()+"\n"+itemList.get(index).getSource_cn());
            else if (prefs.getString("language_key", "en_kjv").equals("zh"))
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_zh()+"\n"+itemList.get(index).getSource_zh());
            else if (prefs.getString("language_key", "en_kjv").equals("ko"))
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_ko()+"\n"+itemList.get(index).getSource_ko());
            else if (prefs.getString("language_key", "en_kjv").equals("fr"))
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_fr()+"\n"+itemList.get(index).getSource_fr());
            else if (prefs.getString("language_key", "en_kjv").equals("en_niv"))
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_niv()+"\n"+itemList.get(index).getSource_en());
            else
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_kjv()+"\n"+itemList.get(index).getSource_en());

            // Forces a layout pass, which fires onGlobalLayout for the verse just set.
            backgroundpic_previewTexttextView.requestLayout();
        } else {
                // Sizes are already stored, so the launching intent's widget id is returned as OK
                // right away.
                Intent intent = getIntent();
                int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID));
                finish();
        }

        // The listener is kept in a field so that onStop can remove it.
        backgroundpic_previewTexttextView.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Converts pixels to sp by dividing by scaledDensity; for example, 42 px
                        // at scaledDensity 3.0 gives 14.
                        float tvSize = backgroundpic_previewTexttextView.getTextSize()/getResources().getDisplayMetrics().scaledDensity;

                        // The index is incremented before the key is built, so row 0's size is
                        // stored under suffix 1 and row i's under i+1. With 200 rows, the 50th
                        // pass sets the progress to 25.
                        index++;
                        progressbar.setProgress(Math.round((float) index/(float) itemList.size()*100));

                        // apply() writes asynchronously, so the per-verse writes do not block the
                        // layout callback.
                        if (prefs.getString("language_key", "en_kjv").equals("ja"))
                            settings.edit().putFloat("TEXTSIZE_4x1_JA"+index, tvSize).apply();
                        else if (prefs.getString("language_key", "en_kjv").equals("zh_CN"))
                            settings.edit().putFloat("TEXTSIZE_4x1_CN"+index, tvSize).apply();
                        else if (prefs.getString("language_key", "en_kjv").equals("zh"))
                            settings.edit().putFloat("TEXTSIZE_4x1_ZH"+index, tvSize).apply();
                        else if (prefs.getString("language_key", "en_kjv").equals("ko"))
                            settings.edit().putFloat("TEXTSIZE_4x1_KO"+index, tvSize).apply();
                        else if (prefs.getString("language_key", "en_kjv").equals("fr"))
                            settings.edit().putFloat("TEXTSIZE_4x1_FR"+index, tvSize).apply();
                        else if (prefs.getString("language_key", "en_kjv").equals("en_niv"))
                            settings.edit().putFloat("TEXTSIZE_4x1_EN_NIV"+index, tvSize).apply();
                        else
                            settings.edit().putFloat("TEXTSIZE_4x1_EN_KJV"+index, tvSize).apply();

                        // Each new text plus requestLayout triggers the next onGlobalLayout, which
                        // measures one verse per pass until index reaches the list size.
                        if (index < itemList.size()) {
                            if (prefs.getString("language_key", "en_kjv").equals("ja"))
                                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_jp()+"\n"+itemList.get(index).getSource_jp());
                            else if (prefs.getString("language_key", "en_kjv").equals("zh_CN"))
                                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_cn()+"\n"+itemList.get(index).getSource_cn());
                            else if (prefs.getString("language_key", "en_kjv").equals("zh"))
                                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_zh()+"\n"+itemList.get(index).getSource_zh());
                            else if (prefs.getString("language_key", "en_kjv").equals("ko"))
                                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_ko()+"\n"+itemList.get(index).getSource_ko());
                            else if (prefs.getString("language_key", "en_kjv").equals("fr"))
                                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_fr()+"\n"+itemList.get(index).getSource_fr());
                            else if (prefs.getString("language_key", "en_kjv").equals("en_niv"))
                                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_niv()+"\n"+itemList.get(index).getSource_en());
                            else
                                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_kjv()+"\n"+itemList.get(index).getSource_en());

                            backgroundpic_previewTexttextView.requestLayout();
                        } else {
                            // removeGlobalOnLayoutListener is the pre-API-16 name of the same
                            // call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                backgroundpic_previewTexttextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            else
                                backgroundpic_previewTexttextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // After the last verse, whose size is stored under suffix
                            // itemList.size(), the host receives the widget id from the launching
                            // intent.
                            Intent intent = getIntent();
                            int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the activity to portrait on every version except API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        settings = getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);

        itemDAO = new ItemDAO(getApplicationContext());

        // A missing version reads as 0, so the scripts run whenever the stored value is below
        // ItemDAO.DATA_LATEST_VER.
        int latestVersion = settings.getInt("DATA_LATEST_VER", 0);
        if (latestVersion < ItemDAO.DATA_LATEST_VER) {
            // Both script resources are looked up by name; the data script runs before the tag
            // script.
            int resid = this.getResources().getIdentifier("create_table_data", "raw", this.getPackageName());
            int resid1 = this.getResources().getIdentifier("create_table_tag", "raw", this.getPackageName());

            try {
                initDB(getApplicationContext(), resid);
                initDB(getApplicationContext(), resid1);
                // The version is saved only after both scripts succeed. On IOException it is
                // removed, so the next onCreate runs both scripts again, including one that may
                // already have succeeded.
                settings.edit().putInt("DATA_LATEST_VER", ItemDAO.DATA_LATEST_VER).apply();
            } catch (IOException e) {
                settings.edit().remove("DATA_LATEST_VER").apply();
                e.printStackTrace();
            }
        }

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // RESULT_CANCELED is the default until a success path replaces it, so leaving early
        // reports the configuration as cancelled.
        setResult(RESULT_CANCELED);
    }

    /**
     * Runs each line of the raw resource as one SQL statement, so a statement must not span lines;
     * a blank line is also passed to execSQL.
     */
    public void initDB(Context context, int resid) throws IOException {
        InputStream is = context.getResources().openRawResource(resid);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        for (String sql; (sql = reader.readLine()) != null;) {
            itemDAO.execSQL(sql);
        }
        // The reader is closed only when every line has run; an exception from execSQL skips this
        // step.
        reader.close();
    }
}
