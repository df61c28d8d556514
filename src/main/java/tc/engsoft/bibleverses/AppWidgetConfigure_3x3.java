/*
 * Measures the displayed text size of every verse for the current language and stores each size in
 * settings, then returns the configuration result for a 3x3 home-screen widget. attachBaseContext
 * picks a language key from the system locale on first run and saves it. onCreate brings the verse
 * database up to the current data version and marks the result as cancelled. onStart either
 * finishes at once when sizes already exist, or loads all items into the hidden preview text view,
 * starting with the first. A global layout listener then records one size per layout pass and
 * loads the next verse, until the list is used up and the activity finishes with RESULT_OK.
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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

public class AppWidgetConfigure_3x3 extends AppCompatActivity {

    /**
     * Static, so it is replaced each time an instance attaches its context; it holds the manager
     * for the most recent one.
     */
    public static LocaleManager localeManager;
    /**
     * The "PREF_SETTINGS" file, opened in onCreate; it holds the data version and the per-verse
     * text sizes, and onStart relies on it being set already, which the onCreate-then-onStart
     * lifecycle order ensures.
     */
    SharedPreferences settings;
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * The "PREF_PREFS" file, opened in attachBaseContext before onCreate runs; here it holds only
     * the language key.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsPE;
    Dialog processingDialog;
    /**
     * Kept so onStop can remove the listener that onStart registered.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    ItemDAO itemDAO;
    List<Item> itemList;
    TextView backgroundpic_previewTexttextView;
    ImageView backgroundpic_previewBackgroundimageView;
    /**
     * Count of measured items, shared by onStart and the listener; reset to 0 on every onStart so
     * a restart measures from the first verse again.
     */
    int index;
    ProgressBar progressbar;
    Item item;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so preferences are read from the base context
        // passed in rather than from the activity.
        prefs = base.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
        prefsPE = prefs.edit();
        String prefs_lang_key = prefs.getString("language_key", "none");
        // Locale toString gives forms like "zh_CN"; splitting on the underscore yields language
        // then country, and a locale with only a language leaves country empty.
        String[] systemLocale = Locale.getDefault().toString().split("_");
        String lang = systemLocale[0];
        String country = "";

        if (systemLocale.length > 1) {
            country = systemLocale[1];
        }

        // Only a first run with no stored key picks a default; a key chosen earlier is kept.
        // Example: zh_TW stores "zh", zh_CN stores "zh_CN", and de_DE falls through to "en_kjv".
        if (prefs_lang_key.equals("none")){
            if (lang.equals("ja")) {
                // commit writes synchronously, so the key is on disk before the locale manager is
                // built below.
                prefs.edit().putString("language_key","ja").commit();
            }else if (lang.equals("zh")) {
                if (country.equals("CN")) {
                    prefs.edit().putString("language_key","zh_CN").commit();
                } else {
                    prefs.edit().putString("language_key","zh").commit();
                }
            }else if (lang.equals("ko")) {
                prefs.edit().putString("language_key","ko").commit();
            }else if (lang.equals ("fr")) {
                prefs.edit().putString("language_key","fr").commit();
            }else {
                prefs.edit().putString("language_key","en_kjv").commit();
            }
        }

        localeManager = new LocaleManager(base);

        // The superclass receives the context returned by the locale manager, so this activity's
        // resources resolve through it.
        super.attachBaseContext(localeManager.setLocale(base));
    }

    @Override
    protected void onDestroy() {
        // The dialog exists only when sizes were missing, hence the null check; dismissing it
        // keeps its window from outliving the activity.
        if(processingDialog != null) {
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

    @Override
    protected void onStart() {

        super.onStart();
        // The layout is set again on every start, so the views found below and the listener
        // registered on them are fresh each time.
        setContentView(R.layout.appwidget_config_3x3);

        item = new Item();

        backgroundpic_previewTexttextView = findViewById(R.id.backgroundpic_previewTexttextView);
        backgroundpic_previewBackgroundimageView = findViewById(R.id.backgroundpic_previewBackgroundimageView);

        // Make backgroundpic_previewTextview and backgroundpic_previewBackgroundimageView view invisible.
        backgroundpic_previewTexttextView.setVisibility(View.INVISIBLE);
        // INVISIBLE, unlike GONE, still takes part in layout, so the text view is measured on each
        // pass without being seen.
        backgroundpic_previewBackgroundimageView.setVisibility(View.INVISIBLE);

        // Do we have calculated font size for a sentence by Text Resize Preview ?
        boolean fontsize_has_been_calculated = true;

        index = 0;

        // Only the size under key suffix 401 is tested; the listener writes that key after
        // measuring the 401st item, so a nonzero value is taken as a finished run for this
        // language, while the 0.0f default means not measured.
        if (prefs.getString("language_key", "en_kjv").equals("ja")) {
            // Japanese
            fontsize_has_been_calculated = (settings.getFloat("TEXTSIZE_3x3_JA"+"401",0.0f) != 0.0f);

        } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
            // Chinese (simplified)
            fontsize_has_been_calculated =(settings.getFloat("TEXTSIZE_3x3_CN" + "401", 0.0f) != 0.0f);

        } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
            // Chinese
            fontsize_has_been_calculated = (settings.getFloat("TEXTSIZE_3x3_ZH" + "401", 0.0f) != 0.0f);

        } else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
            // Korean
            fontsize_has_been_calculated = (settings.getFloat("TEXTSIZE_3x3_KO" + "401", 0.0f) != 0.0f);

        }else if (prefs.getString("language_key", "en_kjv").equals("fr")){
            // French
            fontsize_has_been_calculated = (settings.getFloat("TEXTSIZE_3x3_FR" + "401", 0.0f) != 0.0f);

        }else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
            // English NIV
            fontsize_has_been_calculated =(settings.getFloat("TEXTSIZE_3x3_EN_NIV" +"401", 0.0f) != 0.0f);

        } else {
            // English KJV
            fontsize_has_been_calculated = (settings.getFloat("TEXTSIZE_3x3_EN_KJV" +"401",0.0f) != 0.0f);

        }

        if (!fontsize_has_been_calculated) {

            // Create an dialog.
            processingDialog = new Dialog(this);
            processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            processingDialog.setContentView(R.layout.processing_dialog);
            // Width fills the screen and height wraps the message and progress bar.
            processingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            processingDialog.show();

            TextView one_button_message_textView =  processingDialog.findViewById(R.id.onebuttonmsgtextView);
            one_button_message_textView.setText(getResources().getString(R.string.processing));

            progressbar = processingDialog.findViewById(R.id.progressbar); // Initiate the progress bar
            itemList = new ArrayList<>();
            // The list from getAll replaces the empty one created above, and its order fixes the
            // key numbers: list position i is saved under suffix i+1.
            itemList = itemDAO.getAll("data");

            // index is 0 here, so the bar starts at 0%.
            progressbar.setProgress(Math.round(((float) index/ (float) itemList.size() * 100)));

            // Get text size of a sentence by Text Resize Preview and save it.
            if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_jp() + "\n" + itemList.get(index).getSource_jp());

            } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_cn() + "\n" + itemList.get(index).getSource_cn());

            } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_zh() + "\n" + itemList.get(index).getSource_zh());

            } else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_ko() + "\n" + itemList.get(index).getSource_ko());

            }else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_fr() + "\n" + itemList.get(index).getSource_fr());

            } else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                // Both English versions take the source from getSource_en; only the sentence
                // differs.
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_niv() + "\n" + itemList.get(index).getSource_en());

            } else {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_kjv() + "\n" + itemList.get(index).getSource_en());

            }

            // The layout request leads to a global layout pass, which calls the listener below to
            // measure this first verse.
            backgroundpic_previewTexttextView.requestLayout();

        } else {

            // Sizes already exist, so the result is returned at once with the widget id from the
            // launching intent; the size extra of 3 marks the 3x3 widget.
            int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            resultValue.putExtra("EXTRA_APPWIDGET_SIZE", 3);
            setResult(RESULT_OK, resultValue);
            finish();
        }

        // Registered in both branches; the reference is kept in layoutListener so onStop can
        // remove it.
        backgroundpic_previewTexttextView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Get font size
                float textFontSize = backgroundpic_previewTexttextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // Incrementing before saving makes the keys one-based: the first verse, at list
                // position 0, is saved under suffix 1.
                index++;

                // For example, index = 1 of 400 gives 0.25%, which rounds to 0. The bar reaches 100
                // only after the last item.
                progressbar.setProgress(Math.round(((float) index / (float) itemList.size() * 100)));

                if(prefs.getString("language_key", "en_kjv").equals("ja")){
                    // apply writes asynchronously, with one edit per measured verse.
                    settings.edit().putFloat("TEXTSIZE_3x3_JA"+ "" + index, textFontSize).apply();

                } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                    settings.edit().putFloat("TEXTSIZE_3x3_CN" + "" + index, textFontSize).apply();

                } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                    settings.edit().putFloat("TEXTSIZE_3x3_ZH" + "" + index, textFontSize).apply();

                } else if (prefs.getString("language_key", "en_kjv").equals("ko")){
                    settings.edit().putFloat("TEXTSIZE_3x3_KO" + "" + index, textFontSize).apply();

                } else if (prefs.getString("language_key", "en_kjv").equals("fr")){
                    settings.edit().putFloat("TEXTSIZE_3x3_FR" + "" + index, textFontSize).apply();

                } else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                    settings.edit().putFloat("TEXTSIZE_3x3_EN_NIV" + "" + index, textFontSize).apply();

                } else {
                    settings.edit().putFloat("TEXTSIZE_3x3_EN_KJV" + "" + index, textFontSize).apply();

                }

                // index now points at the next item. Once it equals the list size, every item has been
                // measured.
                if(index< itemList.size()) {
                    if(prefs.getString("language_key", "en_kjv").equals("ja")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_jp() + "\n" + itemList.get(index).getSource_jp());

                    }else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_cn() + "\n" + itemList.get(index).getSource_cn());

                    }else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_zh() + "\n" + itemList.get(index).getSource_zh());

                    }else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_ko() + "\n" + itemList.get(index).getSource_ko());

                    }else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_fr() + "\n" + itemList.get(index).getSource_fr());

                    }else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_niv() + "\n" + itemList.get(index).getSource_en());

                    }else{
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_kjv() + "\n" + itemList.get(index).getSource_en());

                    }
                    // New text plus a layout request triggers the next pass, so each verse costs
                    // one layout pass and the loop runs without an explicit iteration.
                    backgroundpic_previewTexttextView.requestLayout();

                } else {

                    // removeOnGlobalLayoutListener exists from API 16 (Jelly Bean); older releases
                    // only have removeGlobalOnLayoutListener.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing the listener before finishing stops later layout passes from
                        // incrementing index past the end of the list.
                        backgroundpic_previewTexttextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        backgroundpic_previewTexttextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    resultValue.putExtra("EXTRA_APPWIDGET_SIZE", 3);
                    // Replaces the RESULT_CANCELED set in onCreate, so the host receives the
                    // widget id and size only after every verse is measured.
                    setResult(RESULT_OK, resultValue);
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Portrait is requested on every release except API 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        settings = getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
        itemDAO = new ItemDAO(getApplicationContext());

        // A missing version reads as 0, so a fresh install, or a start after a failed load, always
        // runs the scripts. Example: a stored 2 against a DATA_LATEST_VER of 3 reloads.
        if(settings.getInt("DATA_LATEST_VER", 0) < ItemDAO.DATA_LATEST_VER) {
            // Raw resources are looked up by name; getIdentifier returns 0 when no such resource
            // exists.
            int create_table_data = getResources().getIdentifier("create_table_data", "raw", getPackageName());
            int create_table_tag = getResources().getIdentifier("create_table_tag", "raw", getPackageName());
            try {
                initDB(getApplicationContext(), create_table_data);
                initDB(getApplicationContext(), create_table_tag);
                // Saved only after both scripts ran without an IOException.
                settings.edit().putInt("DATA_LATEST_VER", ItemDAO.DATA_LATEST_VER).apply();
            } catch (IOException e) {
                // Removing the key makes the next start read 0 and retry the load.
                settings.edit().remove("DATA_LATEST_VER").apply();
                e.printStackTrace();
            }
        }

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Until a later setResult replaces it, leaving through back or any early exit reports a
        // cancelled configuration to the widget host.
        setResult(RESULT_CANCELED);
    }


    /**
     * Runs a raw text resource as SQL through itemDAO, one line per statement, so a statement
     * split across lines would be sent in pieces.
     */
    public void initDB(Context context, int resId) throws IOException {

        InputStream inputStream = context.getResources().openRawResource(resId);
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        for (String query; (query = br.readLine()) != null;) {
            itemDAO.execSQL(query);
        }
        // Closing the reader also closes the wrapped resource stream.
        br.close();
    }
}
