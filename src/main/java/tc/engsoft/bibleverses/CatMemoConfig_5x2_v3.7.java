package tc.engsoft.bibleverses;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;
import tc.engsoft.bibleverses.billing.BillingProvider;

/**
 * Configuration screen for the 5x2 widget. It previews verses, measures a text size per row, and
 * refreshes the widget only when widgetId is valid.
 */
public class CatMemoConfig_5x2_v3 extends AppCompatActivity implements BillingProvider {

    int m;
    int i;
    private SharedPreferences prefs;
    int widgetId;

    private Item item;
    private ItemDAO itemDAO;
    SharedPreferences settings;
    TextView previewTexttextView,previewTexttextView_invisible;
    List<Item> itemListFiltered, itemList;

    private List<String> mGroupNameList;
    private List<List<String>> mItemNameList;

    Dialog processingDialog;
    ProgressBar progressbar;

    // Expandable List Viewの要素データを作成
    private void initExpandableListData() {
        // 親グループの表示データを作成
        List<ItemTag> itemTagList = new ArrayList<>();
        itemTagList = itemDAO.getAllTag("tag");
        mGroupNameList = new ArrayList<>();
        // Group names have no en_niv branch, so en_niv and any unknown language fall through to
        // getEn().
        for (ItemTag currItem : itemTagList) {
            if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                mGroupNameList.add(currItem.getJp());
            }else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                mGroupNameList.add(currItem.getCn());
            }else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                mGroupNameList.add(currItem.getZh());
            }else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                mGroupNameList.add(currItem.getKo());
            }else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                mGroupNameList.add(currItem.getFr());
            }else {
                mGroupNameList.add(currItem.getEn());
            }
        }

        // 子項目の表示データを作成
        String TABLE_DATA = "data";
        mItemNameList = new ArrayList<>();
        // Child lists are built for tags "0" to "29". Index i of mItemNameList holds the rows
        // tagged i, even when none match, so indexes stay fixed.
        for (int i = 0; i < 30; i++){
            // This local itemList shadows the field, so the list used by setUpTextSize is not
            // touched here.
            List<Item> itemList = new ArrayList<>();
            itemList = itemDAO.getAllByTag(TABLE_DATA, Integer.toString(i));
            List<String> temp = new ArrayList<>();
            for(Item currItem : itemList) {
                if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                    temp.add(currItem.getSentence_jp() + "\n" + currItem.getSource_jp());
                }else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                    temp.add(currItem.getSentence_cn() + "\n" + currItem.getSource_cn());
                }else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                    temp.add(currItem.getSentence_zh() + "\n" + currItem.getSource_zh());
                }else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                    temp.add(currItem.getSentence_ko() + "\n" + currItem.getSource_ko());
                }else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                    temp.add(currItem.getSentence_fr()  + "\n" + currItem.getSource_fr());
                }else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                    // en_niv takes its sentence from the NIV column but shares the English source
                    // column with en_kjv.
                    temp.add(currItem.getSentence_en_niv()  + "\n" + currItem.getSource_en());
                }else {
                    temp.add(currItem.getSentence_en_kjv()  + "\n" + currItem.getSource_en());
                }
            }
            mItemNameList.add(temp);
        }
    }

    // SharedPreference を読み込んで、初回なら準備ダイアログを表示し、各行の表示文の文字サイズを計測して保存する。
    void setUpTextSize(String language){
        // Start the measurement chain from the first row.
        m = 0;
        boolean setup_done = false;
        if (language.equals("ja")){
            // 0f is the default when the key is absent. Any non-zero stored value counts as
            // already set up.
            float setup_data = settings.getFloat("TEXTSIZE_5x2_JA401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else if (language.equals("zh_CN")){
            float setup_data = settings.getFloat("TEXTSIZE_5x2_CN401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else if (language.equals("zh")){
            float setup_data = settings.getFloat("TEXTSIZE_5x2_ZH401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else if (language.equals("ko")){
            float setup_data = settings.getFloat("TEXTSIZE_5x2_KO401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else if (language.equals("fr")) {
            float setup_data = settings.getFloat("TEXTSIZE_5x2_FR401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else if (language.equals("en_niv")) {
            float setup_data = settings.getFloat("TEXTSIZE_5x2_EN_NIV401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else {//en_kjv
            float setup_data = settings.getFloat("TEXTSIZE_5x2_EN_KJV401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        }

        // Only when nothing is stored: show the progress dialog and measure every row.
        if(!setup_done){
            //準備ダイアログを表示
            processingDialog = new Dialog(CatMemoConfig_5x2_v3.this);
            processingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            processingDialog.setContentView(R.layout.processing_dialog);
            processingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            processingDialog.show();

            TextView onebuttonmsgtextView = processingDialog.findViewById(R.id.onebuttonmsgtextView);
            if (language.equals("ja")) {
                onebuttonmsgtextView.setText("処理中 …");
            } else if (language.equals("zh_CN")) {
                onebuttonmsgtextView.setText("处理中 …");
            } else if (language.equals("zh")) {
                onebuttonmsgtextView.setText("處理中 …");
            } else if (language.equals("ko")) {
                onebuttonmsgtextView.setText("처리 중 ...");
            } else if (language.equals("fr")) {
                onebuttonmsgtextView.setText("Chargement");
            } else if (language.equals("en_niv")) {
                onebuttonmsgtextView.setText("Processing …");
            } else {//en_kjv
                onebuttonmsgtextView.setText("Processing …");
            }

            progressbar = (ProgressBar) processingDialog.findViewById(R.id.progressbar);

            //準備。計算する。1行ずつ。
            itemList = new ArrayList<>();
            itemList = itemDAO.getAll("data");

            // With m still 0 this shows 0%. Every row read below assumes the "data" table is not
            // empty, because get(0) on an empty list throws.
            progressbar.setProgress(Math.round(((float) m / (float) itemList.size()) * 100f));
            if (language.equals("ja")) {
                previewTexttextView_invisible.setText(itemList.get(m).getSentence_jp() + "\n" + itemList.get(m).getSource_jp());
            }else if (language.equals("zh_CN")) {
                previewTexttextView_invisible.setText(itemList.get(m).getSentence_cn() + "\n" + itemList.get(m).getSource_cn());
            }else if (language.equals("zh")) {
                previewTexttextView_invisible.setText(itemList.get(m).getSentence_zh() + "\n" + itemList.get(m).getSource_zh());
            }else if (language.equals("ko")) {
                previewTexttextView_invisible.setText(itemList.get(m).getSentence_ko() + "\n" + itemList.get(m).getSource_ko());
            }else if (language.equals("fr")) {
                previewTexttextView_invisible.setText(itemList.get(m).getSentence_fr()  + "\n" + itemList.get(m).getSource_fr());
            }else if (language.equals("en_niv")) {
                previewTexttextView_invisible.setText(itemList.get(m).getSentence_en_niv()  + "\n" + itemList.get(m).getSource_en());
            }else {//en_kjv
                previewTexttextView_invisible.setText(itemList.get(m).getSentence_en_kjv()  + "\n" + itemList.get(m).getSource_en());
            }
            previewTexttextView_invisible.requestLayout();
        }else{
            /*** Widget Update ***/
            if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                CatMemoAppWidgetProvider_5x2_v3.updateAppWidget( CatMemoConfig_5x2_v3.this, AppWidgetManager.getInstance(CatMemoConfig_5x2_v3.this), widgetId);
            }
            // Sizes already exist, so the activity is rebuilt right away.
            recreate();
        }

        // レイアウト後に文字サイズを取得して保存し、次の行の表示文へ進む。
        previewTexttextView_invisible.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        // 表示文の文字サイズ（sp）を取得する
                        float currentScaledTextsize_invisible = previewTexttextView_invisible.getTextSize()/getResources().getDisplayMetrics().scaledDensity;
                        // m is raised before the size is stored, so keys are one-based. The row at
                        // index k is saved under "_TMP" + (k + 1). With 3 rows the keys are _TMP1
                        // to _TMP3.
                        m++;
                        // Progress is rows measured over total rows. For example, 3 of 12 gives
                        // Math.round(25.0) = 25%.
                        progressbar.setProgress(Math.round(((float) m / (float) itemList.size()) * 100f));
                        if (language.equals("ja")) {
                            settings.edit().putFloat("TEXTSIZE_5x2_JA_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else if (language.equals("zh_CN")) {
                            settings.edit().putFloat("TEXTSIZE_5x2_CN_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else if (language.equals("zh")) {
                            settings.edit().putFloat("TEXTSIZE_5x2_ZH_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else if (language.equals("ko")) {
                            settings.edit().putFloat("TEXTSIZE_5x2_KO_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else if (language.equals("fr")) {
                            settings.edit().putFloat("TEXTSIZE_5x2_FR_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else if (language.equals("en_niv")) {
                            settings.edit().putFloat("TEXTSIZE_5x2_EN_NIV_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else {//en_kjv
                            settings.edit().putFloat("TEXTSIZE_5x2_EN_KJV_TMP" + m, currentScaledTextsize_invisible).apply();
                        }
                        // While m < size there is another row left, so the next sentence is loaded
                        // for measuring.
                        if(m < itemList.size()){
                            if (language.equals("ja")) {
                                previewTexttextView_invisible.setText(itemList.get(m).getSentence_jp() + "\n" + itemList.get(m).getSource_jp());
                            }else if (language.equals("zh_CN")) {
                                previewTexttextView_invisible.setText(itemList.get(m).getSentence_cn() + "\n" + itemList.get(m).getSource_cn());
                            }else if (language.equals("zh")) {
                                previewTexttextView_invisible.setText(itemList.get(m).getSentence_zh() + "\n" + itemList.get(m).getSource_zh());
                            }else if (language.equals("ko")) {
                                previewTexttextView_invisible.setText(itemList.get(m).getSentence_ko() + "\n" + itemList.get(m).getSource_ko());
                            }else if (language.equals("fr")) {
                                previewTexttextView_invisible.setText(itemList.get(m).getSentence_fr()  + "\n" + itemList.get(m).getSource_fr());
                            }else if (language.equals("en_niv")) {
                                previewTexttextView_invisible.setText(itemList.get(m).getSentence_en_niv()  + "\n" + itemList.get(m).getSource_en());
                            }else {//en_kjv
                                previewTexttextView_invisible.setText(itemList.get(m).getSentence_en_kjv()  + "\n" + itemList.get(m).getSource_en());
                            }
                            // requestLayout() triggers another global layout pass, which calls
                            // this listener again. The chain therefore measures one row per pass
                            // until m reaches the list size.
                            previewTexttextView_invisible.requestLayout();
                        }else{
                            // removeOnGlobalLayoutListener only exists from API 16, so older
                            // devices use the deprecated removeGlobalOnLayoutListener.
                            if(Build.VERSION.SDK_INT >= 16) {
                                previewTexttextView_invisible.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }else{
                                previewTexttextView_invisible.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                                CatMemoAppWidgetProvider_5x2_v3.updateAppWidget( CatMemoConfig_5x2_v3.this, AppWidgetManager.getInstance(CatMemoConfig_5x2_v3.this), widgetId);
                            }
                            // The dialog is dismissed before recreate(), since a dialog still
                            // showing when the activity is destroyed leaks its window.
                            processingDialog.dismiss();
                            recreate();
                        }
                    }
                }
        );
    }

    // 表示文をアニメーションしながら次に変える
    void nextVerse(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Adding 50 px carries the text fully past the screen edge before it comes back in.
        float width = metrics.widthPixels + 50;
        Animation translateLeftAnim = new TranslateAnimation(0.0f, -width,  0.0f, 0.0f);
        translateLeftAnim.setDuration(500);
        translateLeftAnim.setFillAfter(false);
        // The incoming slide starts one extra width to the right and ends at the normal position.
        Animation translateRightAnim = new TranslateAnimation(width, 0.0f, 0.0f, 0.0f);
        translateRightAnim.setDuration(500);
        translateRightAnim.setFillAfter(false);
        previewTexttextView.startAnimation(translateLeftAnim);
        //AnimationListener登録
        translateLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // The slide-in starts before setText. Both happen before the next frame is drawn,
                // so the new sentence is what slides in.
                previewTexttextView.startAnimation(translateRightAnim);
                //setText a new sentence
                int index = 0;
                // TEXTROWID defaults to 1. If the stored id is not in itemListFiltered, index
                // stays 0 and the preview moves to the second entry.
                Long currentId = settings.getLong("TEXTROWID", 1);
                for (int i = 0; i < itemListFiltered.size(); i++) {
                    if (itemListFiltered.get(i).getId() == currentId.longValue()) {
                        index = i;
                        break;
                    }
                }
                // After the last entry it wraps to the first one. A one-entry list always stays on
                // that entry. An empty list makes get(0) throw.
                if(index < itemListFiltered.size() - 1){
                    settings.edit().putLong("TEXTROWID",  itemListFiltered.get(index+1).getId()).apply();
                    // The row is read again from the DAO by id, rather than using the filtered
                    // list entry.
                    item = itemDAO.get("data", itemListFiltered.get(index+1).getId());
                }else {
                    settings.edit().putLong("TEXTROWID",  itemListFiltered.get(0).getId()).apply();
                    item = itemDAO.get("data", itemListFiltered.get(0).getId());
                }
                if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                    previewTexttextView.setText(item.getSentence_jp() + "\n" + item.getSource_jp());
                }else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                    previewTexttextView.setText(item.getSentence_cn() + "\n" + item.getSource_cn());
                }else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                    previewTexttextView.setText(item.getSentence_zh() + "\n" + item.getSource_zh());
                }else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                    previewTexttextView.setText(item.getSentence_ko() + "\n" + item.getSource_ko());
                }else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                    previewTexttextView.setText(item.getSentence_fr() + "\n" + item.getSource_fr());
                }else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                    previewTexttextView.setText(item.getSentence_en_niv() + "\n" + item.getSource_en());
                }else { //en_kjv
                    previewTexttextView.setText(item.getSentence_en_kjv() + "\n" + item.getSource_en());
                }

                // The widget is refreshed after the new id has been written with apply().
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    // Push widget update to surface
                    CatMemoAppWidgetProvider_5x2_v3.updateAppWidget( CatMemoConfig_5x2_v3.this, AppWidgetManager.getInstance(CatMemoConfig_5x2_v3.this), widgetId);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

}
