/*
 * Works out and stores, for every verse in the database, the text size in sp that the preview
 * TextView reaches while configuring a 2x2 home-screen widget. attachBaseContext settles the
 * language in PREF_PREFS first. onCreate seeds the database from raw SQL resources when needed and
 * sets a cancelled result. onStart then either finishes at once, because sizes for the current
 * language are already stored in PREF_SETTINGS, or shows a progress dialog and puts the first
 * verse in the preview. A global layout listener drives the loop: each layout pass saves one size,
 * shows the next verse and requests another layout, until the list is used up and the activity
 * returns RESULT_OK.
 */
package tc.engsoft.bibleverses;

import android.app.Activity;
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

public class AppWidgetConfigure_2x2 extends AppCompatActivity {
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    TextView backgroundpic_previewTexttextView;
    ImageView backgroundpic_previewBackgroundimageView;

    Item item;
    ItemDAO itemDAO;
    List<Item> itemList;
    Dialog processingDialog;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    ProgressBar progressbar;

    SharedPreferences settings;
    /**
     * Position of the verse now in the preview. onStart resets it to 0, and the listener advances
     * it before each save, so the key with suffix N holds the size of the verse at position N-1.
     */
    int index;
    SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    /**
     * Set in attachBaseContext; being static, it holds the manager built by the most recently
     * attached instance.
     */
    public static LocaleManager localeManager;

    @Override
    protected void attachBaseContext(Context base) {
        // Read here because attachBaseContext runs before onCreate, and onStart later reads
        // language_key from this same prefs object.
        prefs = base.getSharedPreferences("PREF_PREFS", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        String pref_language = prefs.getString("language_key", "none");
        // ロケール設定。設定が存在しない場合は端末言語から決める
        // 端末の言語取得
        String[] localeParts = Locale.getDefault().toString().split("_");
        // Splits the default locale string on underscores, so "zh_TW" gives lang "zh" and country
        // "TW", while a bare "fr" leaves country empty.
        String lang = localeParts[0];
        String country = "";
        if (localeParts.length > 1) {
            country = localeParts[1];
        }
        // Runs only while no language has been stored ("none"). For example, zh_TW stores "zh",
        // zh_CN stores "zh_CN", and de_DE or any other unlisted language falls back to "en_kjv".
        // commit writes synchronously, so the value is saved before the locale is applied below.
        if (pref_language.equals("none")) {
            if (lang.equals("ja")) {
                prefs.edit().putString("language_key", "ja").commit();
            } else if (lang.equals("zh")) {
                if (country.equals("CN")) {
                    prefs.edit().putString("language_key", "zh_CN").commit();
                } else {
                    prefs.edit().putString("language_key", "zh").commit();
                }
            } else if (lang.equals("ko")) {
                prefs.edit().putString("language_key", "ko").commit();
            } else if (lang.equals("fr")) {
                prefs.edit().putString("language_key", "fr").commit();
            } else {
                prefs.edit().putString("language_key", "en_kjv").commit();
            }
        }
        localeManager = new LocaleManager(base);
        // The activity is attached to the context returned by setLocale rather than to base
        // itself.
        super.attachBaseContext(localeManager.setLocale(base));
    }

    @Override
    protected void onDestroy() {
        // processingDialog is created only when measuring is needed, so it can be null here.
        if (processingDialog != null)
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
        // The layout is set in onStart, not onCreate, so each return to the activity rebuilds the
        // views and measuring restarts at the first verse.
        setContentView(R.layout.appwidget_config_s);
        item = new Item();
        backgroundpic_previewTexttextView = findViewById(R.id.backgroundpic_previewTexttextView);
        backgroundpic_previewBackgroundimageView = findViewById(R.id.backgroundpic_previewBackgroundimageView);
        backgroundpic_previewTexttextView.setVisibility(View.INVISIBLE);
        backgroundpic_previewBackgroundimageView.setVisibility(View.INVISIBLE);

        index = 0;
        boolean isreize = false;
        // The entry with suffix 401 is written only after the verse at position 400 has been
        // measured, and the default 0 means the key is absent. A non-zero value therefore means
        // this language was already measured that far, and measuring is skipped.
        if (prefs.getString("language_key", "en_kjv").equals("ja")) {
            isreize = (settings.getFloat("TEXTSIZE_2x2_JA401", 0) != 0);
        } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
            isreize = (settings.getFloat("TEXTSIZE_2x2_CN401", 0) != 0);
        } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
            isreize = (settings.getFloat("TEXTSIZE_2x2_ZH401", 0) != 0);
        } else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
            isreize = (settings.getFloat("TEXTSIZE_2x2_KO401", 0) != 0);
        } else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
            isreize = (settings.getFloat("TEXTSIZE_2x2_FR401", 0) != 0);
        } else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
            isreize = (settings.getFloat("TEXTSIZE_2x2_EN_NIV401", 0) != 0);
        } else {
            isreize = (settings.getFloat("TEXTSIZE_2x2_EN_KJV401", 0) != 0);
        }

        // Not yet measured: show the progress dialog and put the first verse into the preview; the
        // listener registered below does the rest.
        if (!isreize) {
            processingDialog = new Dialog(this);
            processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            processingDialog.setContentView(R.layout.processing_dialog);
            processingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            processingDialog.show();
            TextView onebuttonmsgtextView;
            onebuttonmsgtextView = processingDialog.findViewById(R.id.onebuttonmsgtextView);
            onebuttonmsgtextView.setText(getResources().getString(R.string.processing));
            progressbar = processingDialog.findViewById(R.id.progressbar);

            itemList = new ArrayList<Item>();
            // Loads every row of the data table, replacing the empty list created just above.
            itemList = itemDAO.getAll("data");

            // index is still 0 here, so the bar starts at 0 percent.
            progressbar.setProgress(Math.round((float) index / (float) itemList.size() * 100));
            // Each preview is the sentence with its source on a second line, in the chosen
            // language; en_niv and the en_kjv default both use the English source.
            if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_jp() + "\n" + itemList.get(index).getSource_jp());
            } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_cn() + "\n" + itemList.get(index).getSource_cn());
            } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_zh() + "\n" + itemList.get(index).getSource_zh());
            } else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_ko() + "\n" + itemList.get(index).getSource_ko());
            } else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_fr() + "\n" + itemList.get(index).getSource_fr());
            } else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_niv() + "\n" + itemList.get(index).getSource_en());
            } else {
                backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_kjv() + "\n" + itemList.get(index).getSource_en());
            }
            // Forces a layout pass, which fires the global layout listener registered below.
            backgroundpic_previewTexttextView.requestLayout();
        } else {
            // Get the appWidgetId that started the config activity
            Intent configIntent = getIntent();
            // Already measured: return RESULT_OK at once, with the widget id from the launching
            // intent and EXTRA_APPWIDGET_SIZE set to 2.
            int appWidgetId = configIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // Build the result data to send back to the App Widget Host
            Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            resultValue.putExtra("EXTRA_APPWIDGET_SIZE", 2);
            setResult(Activity.RESULT_OK, resultValue);
            finish();
        }

        // Registered in both branches; keeping it in a field lets onStop remove it.
        backgroundpic_previewTexttextView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 現在の文のテキストサイズ(sp)を保存し、次の文を表示する
                float lowerTextSize = backgroundpic_previewTexttextView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                // Incremented before saving, so the verse at position 0 is stored under suffix 1,
                // position 1 under suffix 2, and so on.
                index++;
                // With 800 verses, once index reaches 200 the bar shows round(200 / 800 * 100) =
                // 25 percent.
                progressbar.setProgress(Math.round((float) index / (float) itemList.size() * 100));//プログレスバーをアップデート
                if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                    // The key prefix follows the same language choice as onStart, with one key per
                    // verse such as TEXTSIZE_2x2_JA1 and TEXTSIZE_2x2_JA2; apply writes them in
                    // the background.
                    settings.edit().putFloat("TEXTSIZE_2x2_JA" + index, lowerTextSize).apply();
                } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                    settings.edit().putFloat("TEXTSIZE_2x2_CN" + index, lowerTextSize).apply();
                } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                    settings.edit().putFloat("TEXTSIZE_2x2_ZH" + index, lowerTextSize).apply();
                } else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                    settings.edit().putFloat("TEXTSIZE_2x2_KO" + index, lowerTextSize).apply();
                } else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                    settings.edit().putFloat("TEXTSIZE_2x2_FR" + index, lowerTextSize).apply();
                } else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                    settings.edit().putFloat("TEXTSIZE_2x2_EN_NIV" + index, lowerTextSize).apply();
                } else {
                    settings.edit().putFloat("TEXTSIZE_2x2_EN_KJV" + index, lowerTextSize).apply();
                }
                // While verses remain, showing the next one and calling requestLayout triggers the
                // next callback, so the loop advances one verse per layout pass.
                if (index < itemList.size()) {
                    if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_jp() + "\n" + itemList.get(index).getSource_jp());
                    } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_cn() + "\n" + itemList.get(index).getSource_cn());
                    } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_zh() + "\n" + itemList.get(index).getSource_zh());
                    } else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_ko() + "\n" + itemList.get(index).getSource_ko());
                    } else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_fr() + "\n" + itemList.get(index).getSource_fr());
                    } else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_niv() + "\n" + itemList.get(index).getSource_en());
                    } else {
                        backgroundpic_previewTexttextView.setText(itemList.get(index).getSentence_en_kjv() + "\n" + itemList.get(index).getSource_en());
                    }
                    backgroundpic_previewTexttextView.requestLayout();
                } else {

                    // All verses are measured. The listener is removed first; otherwise later
                    // layout passes would keep saving sizes under higher suffixes and finishing
                    // again. removeGlobalOnLayoutListener is the older name used below API 16.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        backgroundpic_previewTexttextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        backgroundpic_previewTexttextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // Get the appWidgetId that started the config activity
                    Intent configIntent = getIntent();
                    // Gives the same result as the already-measured path in onStart, so the host
                    // receives RESULT_OK either way.
                    int appWidgetId = configIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    // Build the result data to send back to the App Widget Host
                    Intent resultValue = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    resultValue.putExtra("EXTRA_APPWIDGET_SIZE", 2);
                    setResult(Activity.RESULT_OK, resultValue);
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        settings = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);
        itemDAO = new ItemDAO(getApplicationContext());
        // データーベース初期化用Insert情報を読込み、挿入（必要時のみ）
        // A DATA_LATEST_VER below 1 means the tables were never seeded. Once it is set to 1,
        // loading is skipped on later starts.
        int latest_ver = settings.getInt("DATA_LATEST_VER", 0);
        // Seeding runs while the stored version is below ItemDAO.DATA_LATEST_VER. Both raw
        // resources are looked up by name at run time.
        if (latest_ver < ItemDAO.DATA_LATEST_VER) {
            int dataResId = getResources().getIdentifier("create_table_data", "raw", getPackageName());
            int tagResId = getResources().getIdentifier("create_table_tag", "raw", getPackageName());
            try {
                initDB(getApplicationContext(), dataResId);
                initDB(getApplicationContext(), tagResId);
                // The version is saved only after both files load without an IOException. On
                // failure the key is removed, so the next onCreate tries seeding again.
                settings.edit().putInt("DATA_LATEST_VER", ItemDAO.DATA_LATEST_VER).apply();
            } catch (IOException e) {
                settings.edit().remove("DATA_LATEST_VER").apply();
                e.printStackTrace();
            }

        }

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        // ・透明なbackgroundにする
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Window features must be requested before content is set, which here happens later in
        // onStart.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setResult(RESULT_CANCELED);

    }

    /* ##################################################
        データーベース作成処理
    ################################################## */
    public void initDB(Context context, int mainresource) throws IOException {

        // Each line of the raw resource is passed to execSQL as one statement, so a statement
        // cannot span lines. An IOException from reading is passed on to onCreate, which handles
        // it.
        InputStream inputStream = context.getResources().openRawResource(mainresource);
        BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while ((line = bf.readLine()) != null) {
            itemDAO.execSQL(line);
        }
        bf.close();
    }

}
