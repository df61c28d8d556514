/*
 * Lets the user pick a background for one home-screen widget from twelve pager tabs, eleven
 * regular tabs plus a bonus tab, and preview the choice before applying it. attachBaseContext
 * first fixes the app language. onCreate then reads the widget's current settings from the
 * launching intent, seeds the SELECTED* preview keys in PREF_SETTINGS, builds one
 * SimpleCardFragment per tab, opens the tab that matches the current background and puts a dot on
 * tabs that hold new backgrounds. Each page change redraws the preview and the progress bar from
 * those keys and from per-background flags in PREF_PREFS. The set button either copies the preview
 * keys into the applied keys, updates the widget and returns to the config screen for that size,
 * or shows a lock dialog whose routes also lead back there; purchase state is read through
 * mViewController.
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
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayoutsamples.utils.ViewFindUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tc.engsoft.bibleverses.billing.BillingManager;
import tc.engsoft.bibleverses.billing.BillingProvider;
import tc.engsoft.bibleverses.skulist.AcquireFragment;

/**
 * Besides being the screen, acts as the BillingProvider that hands out its BillingManager and
 * answers purchase queries. Every isPremiumPurchased and isTabNPurchased call is forwarded to
 * mViewController, so mViewController must exist before any of them runs.
 */
public class SlidingTabActivity extends AppCompatActivity implements OnTabSelectListener, BillingProvider {
    /**
     * Pager with one page per entry in sf; its current item is the index every handler uses to
     * reach the visible fragment.
     */
    ViewPager vp;
    private String[] mTitles;
    /**
     * One fragment per pager page, in the same order as mTitles: indexes 0 to 10 are the regular
     * tabs and 11 is the bonus tab. Everything that acts on the visible page indexes this array
     * with vp.getCurrentItem().
     */
    private SimpleCardFragment[] sf;
    private long note_id;
    /**
     * PREF_PREFS, opened in attachBaseContext before onCreate runs. It holds the language key and
     * the BACKGROUNDNUM_ flags that record which backgrounds are collected and which are new.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor PE;
    /**
     * 1 when the launcher passed EXTRA_FROMLUCKYDRAW as 1. In that case the lucky-draw background
     * and suffix seed the preview and pick the opening tab, and applying clears their new marker.
     * It stays 0 when no extras arrive.
     */
    int fromluckydraw;
    private String text;
    private float textsize;
    private int textcolor;
    /**
     * Background number currently applied, as passed in the launching intent. Together with suffix
     * and chosen_backgroundcolor it seeds the SELECTED* preview keys when the screen is not
     * reached from the lucky draw.
     */
    private int chosen_background;
    private int widgetID;
    private boolean central;
    private int margin;
    private String suffix;
    private String background;
    /**
     * Widget size code from the intent. 6 and 5 each get their own config screen and preview
     * dimensions, and every other value falls to the small variant. The widget provider is chosen
     * separately, among 2, 3, 4, 5 and the rest.
     */
    private int widgetsize;
    private int chosen_backgroundcolor;
    private int gotall;
    /**
     * Lucky-draw result from the intent. The background number and suffix seed the preview keys
     * when fromluckydraw is 1, and all three values are passed to every tab fragment.
     */
    int luckydrawbackgroundid;
    String luckydrawbackground;
    String luckydrawsuffix;
    /**
     * Kept as fields so that onDestroy can dismiss whichever dialog is still showing. lockdialog
     * is replaced each time the help button or showlockdialog builds a new one.
     */
    Dialog lockdialog;
    Dialog bonuslockdialog;
    ImageView lock_fingerimageView;
    ImageView lock_fingerimageView2;
    /**
     * Created once in onCreate and started on both finger views of every lock dialog.
     */
    ScaleAnimation sa_lockfinger;
    Vibrator vibrator;
    /**
     * Shows the share of collected backgrounds for the visible tab; only initProgressBar sets it.
     */
    ProgressBar progressbar;
    /**
     * Set applies the previewed background, quit leaves without applying it, and help opens the
     * lock dialog.
     */
    ImageView btn_set_backgroundpic;
    ImageView btn_quit_backgroundpic;
    ImageView btn_help;
    Button state_button;
    TextView description;
    TextView title;
    TextView price;
    ImageView sku_icon;
    private AcquireFragment mAcquireFragment;

    String TAG = "SlidingTabActivity";

    private BillingManager mBillingManager;
    /**
     * EXTRA_SETTINGTYPE from the intent, passed on to initProgressBar and showbonuslockdialog.
     */
    private int settingtype;

    /**
     * PREF_SETTINGS holds the selected and applied background keys. PE is its one editor, opened
     * in onCreate and reused by applySelectedBackground and the quit button.
     */
    SharedPreferences settings;

    /**
     * Static, so it is replaced every time any instance of this activity attaches its base
     * context.
     */
    public static LocaleManager localeManager;

    /**
     * Source of purchase state and of the listener given to BillingManager. It is created in
     * onCreate before the billing manager and before the first purchase check.
     */
    private MainViewController mViewController;

    /**
     * Holds the same fragment instances as sf, in the same order; MyPagerAdapter serves its pages
     * from this list.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private MyPagerAdapter mAdapter;
    private Context mContext = this;

    /**
     * Tag under which onCreate looks up a restored AcquireFragment.
     */
    private static final String DIALOG_TAG = "dialog";

    /**
     * Runs before onCreate, which is why prefs is opened here from newBase: the activity's own
     * context is not attached yet, and onCreate later relies on prefs already being set.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        prefs = newBase.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
        String selectedLanguageKey = prefs.getString("language_key", "none");

        // Locale.toString joins language and country with an underscore. "zh_CN" splits into "zh"
        // and "CN", while a bare "ja" yields one part and country stays empty.
        Locale locale = Locale.getDefault();
        String lang = locale.toString();
        String[] parts = lang.split("_");
        String language = parts[0];
        String country = "";
        if(parts.length > 1)
            country = parts[1];
        // A default is picked only on a first run, when no language_key is stored; a stored key is
        // never overwritten here. Examples: ja_JP gives "ja", zh_CN gives "zh_CN", zh_TW gives
        // "zh", and fr_FR or any other language gives "en_kjv".
        if(selectedLanguageKey.equals("none")) {
            if (language.equals("ja")) {
                // commit() writes synchronously, so the key is stored before the LocaleManager
                // below is created.
                prefs.edit().putString("language_key", "ja").commit();
            } else if (language.equals("zh")) {
                if(country.equals("CN")){
                    prefs.edit().putString("language_key", "zh_CN").commit();
                } else {
                    prefs.edit().putString("language_key", "zh").commit();
                }
            }  else {
                prefs.edit().putString("language_key", "en_kjv").commit();
            }
        }
        // A new LocaleManager is built on each attach, and the context returned by its setLocale
        // becomes the activity's base context.
        localeManager = new LocaleManager(newBase);

        super.attachBaseContext(localeManager.setLocale(newBase));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-query purchases whenever the activity resumes (0 = billing client ready).
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode() == 0) {
            mBillingManager.queryPurchases();
        }
    }

    /**
     * Purchase checks are forwarded to mViewController. Code in this class reads a result of 1 as
     * purchased. The eleven per-tab methods below follow the same pattern for pages 0 to 10.
     */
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

    /**
     * Notifies the fragment that the BillingManager was set up properly, and it is ready to be
     * used.
     */
    void onBillingManagerSetupFinished() {
        // mAcquireFragment is assigned only in onCreate, when a saved state is restored, so on a
        // fresh launch this call does nothing.
        if (mAcquireFragment != null) {
            mAcquireFragment.onManagerReady(this);
        }
    }

    @UiThread
    private void updateUi() {
    }

    @Override
    public void onDestroy() {
        // The billing manager is released first. A new one is created on every onCreate, so each
        // instance frees its own.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        if (lockdialog != null && lockdialog.isShowing()) {
            lockdialog.dismiss();
        }
        if (bonuslockdialog != null && bonuslockdialog.isShowing()) {
            bonuslockdialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Ends the activity every time it is paused, unless the visible tab's fragment reports that it
     * is choosing a colour, so leaving the screen closes it. sf is indexed by pager page, and the
     * pager has twelve pages.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!sf[vp.getCurrentItem()].isChoosingColor()) {
            finish();
        }
    }

    /**
     * Refreshes the acquire fragment when one is attached.
     */
    public void showRefreshedUi() {
        updateUi();
        if (mAcquireFragment != null) {
            mAcquireFragment.refreshUI();
        }
    }

    /**
     * Returns true if the acquire fragment is currently visible.
     */
    public boolean isAcquireFragmentShown() {
        // True only while an acquire fragment is attached and visible; false when none was
        // restored.
        return mAcquireFragment != null && mAcquireFragment.isVisible();
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    /**
     * Replaces the default back behaviour. It opens the config screen for this widget size and
     * finishes, so backing out never just reveals whatever was under this activity.
     */
    @Override
    public void onBackPressed() {
        final Intent ai;
        // 6 opens CatMemoConfig_v3, 5 opens CatMemoConfig_5x2_v3, and any other size, including 0
        // when no extras arrived, opens CatMemoConfig_s_v3. The same three-way choice recurs in
        // every route back to the config screen.
        if (widgetsize == 6) {
            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
        } else if (widgetsize == 5) {
            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
        } else {
            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
        }
        // EXTRA_LUCKYDRAW is 0 here, while the lock-dialog routes pass 1. finish() follows, so
        // this screen does not stay on the back stack.
        ai.putExtra("EXTRA_FROMSLIDING", 1);
        ai.putExtra("EXTRA_LUCKYDRAW", 0);
        ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
        ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
        startActivity(ai);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced on every SDK level except API 26, where no orientation is requested.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // theme
        themeUtils.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_sliding_tab);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Must come before the BillingManager, which takes its update listener from it. It must
        // also come before the tab loop, whose checkIfGotAllBackground calls the purchase methods
        // that dereference mViewController.
        mViewController = new MainViewController(this);

        if (savedInstanceState != null) {
            // Runs only on recreation: an acquire fragment may already be attached under
            // DIALOG_TAG, and it is picked up here.
            mAcquireFragment = (AcquireFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        }

        mBillingManager = new BillingManager(this, mViewController.getUpdateListener_sliding());

        // Null when the activity is started without extras; every field below then keeps its Java
        // default, such as 0, false or null.
        Bundle extras = getIntent().getExtras();

        settings = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);
        PE = settings.edit();

        // Pulsing scale from 1.0 to 1.3 around the view's centre
        sa_lockfinger = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);


        if (extras != null) {
            // For a missing key, getInt, getFloat and getBoolean return 0, 0f or false, and
            // getString returns null.
            settingtype = extras.getInt("EXTRA_SETTINGTYPE");
            text = extras.getString("EXTRA_TEXT");
            textsize = extras.getFloat("EXTRA_TEXTSIZE");
            textcolor = extras.getInt("EXTRA_TEXTCOLOR");
            central = extras.getBoolean("EXTRA_CENTRAL");
            chosen_background = extras.getInt("EXTRA_CHOSENBACKGROUND");
            widgetID = extras.getInt("EXTRA_APPWIDGET_ID");
            margin = extras.getInt("EXTRA_MARGIN");
            background = extras.getString("EXTRA_BACKGROUNDID");
            suffix = extras.getString("EXTRA_BACKGROUNDIDSUFFIX");
            widgetsize = extras.getInt("EXTRA_APPWIDGET_SIZE");
            chosen_backgroundcolor = extras.getInt("EXTRA_CHOSENBACKGROUNDCOLOR");
            fromluckydraw = extras.getInt("EXTRA_FROMLUCKYDRAW");
            luckydrawbackgroundid = extras.getInt("EXTRA_LUCKYDRAWBACKGROUNDID");
            luckydrawbackground = extras.getString("EXTRA_LUCKYDRAWBACKGROUND");
            luckydrawsuffix = extras.getString("EXTRA_LUCKYDRAWSUFFIX");

        }

        // Seeds the SELECTED* preview keys that onPageSelected and applySelectedBackground read back.
        // The lucky-draw path writes the drawn background and suffix but leaves
        // SELECTEDBACKGROUNDCOLOR as it was. apply() updates the in-memory values at once, so
        // reads later in this process already see them.
        if (fromluckydraw == 1) {
            settings.edit().putInt("SELECTEDBACKGROUND", luckydrawbackgroundid).apply();
            settings.edit().putString("SELECTEDBACKGROUNDSUFFIX", luckydrawsuffix).apply();
        } else {
            settings.edit().putInt("SELECTEDBACKGROUND", chosen_background).apply();
            settings.edit().putString("SELECTEDBACKGROUNDSUFFIX", suffix).apply();
            settings.edit().putInt("SELECTEDBACKGROUNDCOLOR", chosen_backgroundcolor).apply();
        }

        // Twelve slots: regular tabs at 0 to 10, bonus at 11. mTitles and sf must keep the same
        // length and order, because the adapter takes titles from mTitles and fragments from
        // mFragments by the same position.
        sf = new SimpleCardFragment[12];
        mTitles = new String[12];
        mTitles[0] = getString(R.string.tab1);
        mTitles[1] = getString(R.string.tab2);
        mTitles[2] = getString(R.string.tab3);
        mTitles[3] = getString(R.string.tab4);
        mTitles[4] = getString(R.string.tab5);
        mTitles[5] = getString(R.string.tab6);
        mTitles[6] = getString(R.string.tab7);
        mTitles[7] = getString(R.string.tab8);
        mTitles[8] = getString(R.string.tab9);
        mTitles[9] = getString(R.string.tab10);
        mTitles[10] = getString(R.string.tab11);
        mTitles[11] = getString(R.string.bonustab);

        // i advances in step with the titles, so sf and mFragments end up in mTitles order.
        int i = 0;
        for (final String title : mTitles) {
            // The bonus tab is recognised by its localised title text, not by its index. Its
            // fragment receives 3 as the last argument when checkIfGotAllBackground returns true
            // and 4 otherwise; every regular tab receives 0.
            if (title.equals(getString(R.string.bonustab))) {
                // When it returns true, this call also writes the bonus flags to PREF_PREFS.
                if (checkIfGotAllBackground()) {
                    sf[i] = SimpleCardFragment.getInstance(
                            title,
                            text,
                            textsize,
                            textcolor,
                            central,
                            chosen_background,
                            widgetID,
                            margin,
                            background,
                            widgetsize,
                            chosen_backgroundcolor,
                            fromluckydraw,
                            luckydrawbackgroundid,
                            luckydrawbackground,
                            luckydrawsuffix,
                            suffix,
                            3);
                } else {
                    sf[i] = SimpleCardFragment.getInstance(
                            title,
                            text,
                            textsize,
                            textcolor,
                            central,
                            chosen_background,
                            widgetID,
                            margin,
                            background,
                            widgetsize,
                            chosen_backgroundcolor,
                            fromluckydraw,
                            luckydrawbackgroundid,
                            luckydrawbackground,
                            luckydrawsuffix,
                            suffix,
                            4);
                }
            } else {
                sf[i] = SimpleCardFragment.getInstance(
                        title,
                        text,
                        textsize,
                        textcolor,
                        central,
                        chosen_background,
                        widgetID,
                        margin,
                        background,
                        widgetsize,
                        chosen_backgroundcolor,
                        fromluckydraw,
                        luckydrawbackgroundid,
                        luckydrawbackground,
                        luckydrawsuffix,
                        suffix,
                        0);
            }
            // sf[i++] stores into slot i and then moves on, so the same instance goes into both sf
            // and mFragments.
            mFragments.add(sf[i++]);
        }
        View decorView = getWindow().getDecorView();
        // The pager and tab strip are looked up on the decor view after setContentView has
        // inflated the layout.
        vp = ViewFindUtils.find(decorView, R.id.vp);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);
        btn_set_backgroundpic = findViewById(R.id.btn_set_backgroundpic);
        btn_quit_backgroundpic = findViewById(R.id.btn_quit_backgroundpic);
        progressbar = findViewById(R.id.progressbar);
        btn_help = findViewById(R.id.btn_help);

        final SlidingTabLayout tl_3 = ViewFindUtils.find(decorView, R.id.tl_3);
        // setViewPager reads page titles from the pager's adapter, so the adapter has to be set
        // first.
        tl_3.setViewPager(vp);

        // Opens the tab that holds the background being shown. With a lucky-draw result, any
        // unmatched suffix, including "_tab11", lands on page 10, so the bonus page is never
        // opened this way. Otherwise "_tab3" opens page 2, and an unmatched suffix such as
        // "_bonus" opens page 11. The page is set before the change listener is registered, so
        // onPageSelected does not run for it.
        if (fromluckydraw == 1) {
            if (luckydrawsuffix.equals("_tab1")) {
                vp.setCurrentItem(0);
            } else if (luckydrawsuffix.equals("_tab2")) {
                vp.setCurrentItem(1);
            } else if (luckydrawsuffix.equals("_tab3")) {
                vp.setCurrentItem(2);
            } else if (luckydrawsuffix.equals("_tab4")) {
                vp.setCurrentItem(3);
            } else if (luckydrawsuffix.equals("_tab5")) {
                vp.setCurrentItem(4);
            } else if (luckydrawsuffix.equals("_tab6")) {
                vp.setCurrentItem(5);
            } else if (luckydrawsuffix.equals("_tab7")) {
                vp.setCurrentItem(6);
            } else if (luckydrawsuffix.equals("_tab8")) {
                vp.setCurrentItem(7);
            } else if (luckydrawsuffix.equals("_tab9")) {
                vp.setCurrentItem(8);
            } else if (luckydrawsuffix.equals("_tab10")) {
                vp.setCurrentItem(9);
            } else {
                vp.setCurrentItem(10);
            }
        } else {
            if (suffix.equals("_tab1")) {
                vp.setCurrentItem(0);
            } else if (suffix.equals("_tab2")) {
                vp.setCurrentItem(1);
            } else if (suffix.equals("_tab3")) {
                vp.setCurrentItem(2);
            } else if (suffix.equals("_tab4")) {
                vp.setCurrentItem(3);
            } else if (suffix.equals("_tab5")) {
                vp.setCurrentItem(4);
            } else if (suffix.equals("_tab6")) {
                vp.setCurrentItem(5);
            } else if (suffix.equals("_tab7")) {
                vp.setCurrentItem(6);
            } else if (suffix.equals("_tab8")) {
                vp.setCurrentItem(7);
            } else if (suffix.equals("_tab9")) {
                vp.setCurrentItem(8);
            } else if (suffix.equals("_tab10")) {
                vp.setCurrentItem(9);
            } else if (suffix.equals("_tab11")) {
                vp.setCurrentItem(10);
            } else {
                vp.setCurrentItem(11);
            }
        }

        // For each regular tab, scans backgrounds 1 to the tab's size, parsed from its Suffix size
        // entry, for a true BACKGROUNDNUM_<tab>_<n>_NEW flag. The first one found shows a dot on
        // that tab and stops the scan. For example, a true flag for background 2 of TAB3 puts the
        // dot on tab index 2. The bonus tab gets no dot here.
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB1SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB1.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(0);
                break;
            }
        }
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB2SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB2.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(1);
                break;
            }
        }
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB3SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB3.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(2);
                break;
            }
        }
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB4SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB4.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(3);
                break;
            }
        }
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB5SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB5.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(4);
                break;
            }
        }
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB6SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB6.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(5);
                break;
            }
        }
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB7SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB7.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(6);
                break;
            }
        }
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB8SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB8.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(7);
                break;
            }
        }
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB9SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB9.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(8);
                break;
            }
        }
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB10SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB10.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(9);
                break;
            }
        }
        for (int ii = 1; ii <= Integer.parseInt(Suffix.TAB11SIZE.getSuffix()); ii += 1) {
            if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB11.getSuffix() + "_" + Integer.toString(ii) + "_NEW", false)) {
                tl_3.showDot(10);
                break;
            }
        }

        // The initial page gets its progress bar here, because onPageSelected is registered
        // afterwards and is not called for it.
        initProgressBar(vp, settingtype);

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Runs on each page change. It refreshes the progress bar, derives the suffix of the
            // new page, chooses preview dimensions for the widget size and redraws the preview in
            // the newly visible fragment from the SELECTED* keys.
            @Override
            public void onPageSelected(int position) {
                initProgressBar(vp, settingtype);
                // mSuffix maps the page index to its suffix: page 0 gives "_tab1", page 10 gives
                // "_tab11" and page 11 gives "_bonus".
                String mSuffix = "";
                if (vp.getCurrentItem() == 0) {
                    mSuffix = "_tab1";
                    if (suffix.equals("_tab1")) {
                    }
                } else if (vp.getCurrentItem() == 1) {
                    mSuffix = "_tab2";
                    if (suffix.equals("_tab2")) {
                    }
                } else if (vp.getCurrentItem() == 2) {
                    mSuffix = "_tab3";
                    if (suffix.equals("_tab3")) {
                    }
                } else if (vp.getCurrentItem() == 3) {
                    mSuffix = "_tab4";
                    if (suffix.equals("_tab4")) {
                    }
                } else if (vp.getCurrentItem() == 4) {
                    mSuffix = "_tab5";
                    if (suffix.equals("_tab5")) {
                    }
                } else if (vp.getCurrentItem() == 5) {
                    mSuffix = "_tab6";
                    if (suffix.equals("_tab6")) {
                    }
                } else if (vp.getCurrentItem() == 6) {
                    mSuffix = "_tab7";
                    if (suffix.equals("_tab7")) {
                    }
                } else if (vp.getCurrentItem() == 7) {
                    mSuffix = "_tab8";
                    if (suffix.equals("_tab8")) {
                    }
                } else if (vp.getCurrentItem() == 8) {
                    mSuffix = "_tab9";
                    if (suffix.equals("_tab9")) {
                    }
                } else if (vp.getCurrentItem() == 9) {
                    mSuffix = "_tab10";
                    if (suffix.equals("_tab10")) {
                    }
                } else if (vp.getCurrentItem() == 10) {
                    mSuffix = "_tab11";
                    if (suffix.equals("_tab11")) {
                    }
                } else {
                    mSuffix = "_bonus";
                    if (suffix.equals("_bonus")) {
                    }
                }

                // The starting values match size 5 and are replaced in every branch. 6 gives ""
                // and 600x150, 5 gives "_5x2" and 320x128, and any other size gives "_s" and
                // 320x320.
                int final_size = widgetsize;
                String sizestring = "_5x2";
                int sizewidth = 320;
                int sizeheight = 128;

                if (final_size == 6) {
                    sizestring = "";
                    sizewidth = 600;
                    sizeheight = 150;
                } else if (final_size == 5) {
                    sizestring = "_5x2";
                    sizewidth = 320;
                    sizeheight = 128;
                } else {
                    sizestring = "_s";
                    sizewidth = 320;
                    sizeheight = 320;
                }

                // On the bonus page, the preview, border and alpha bar are refreshed only when the
                // fragment's getmGotall() is neither 2 nor 4; regular pages are always refreshed.
                if (sf[vp.getCurrentItem()].getmTitle().equals(getString(R.string.bonustab))) {
                    if (sf[vp.getCurrentItem()].getmGotall() != 2 && sf[vp.getCurrentItem()].getmGotall() != 4) {
                        // The defaults 1, "_tab1" and -12480 apply when no preview key is stored,
                        // and they match those in applySelectedBackground.
                        sf[vp.getCurrentItem()].setPreviewBackground(settings.getInt("SELECTEDBACKGROUND", 1),
                                settings.getString("SELECTEDBACKGROUNDSUFFIX", "_tab1"),
                                settings.getInt("SELECTEDBACKGROUNDCOLOR", -12480),
                                sizestring, sizewidth, sizeheight);
                        // The selection border is drawn only on the tab that the selected
                        // background belongs to. With "_tab2" and background 5 selected, page 1
                        // gets setBackgroundImageViewborder(5) and every other page gets -1.
                        if (mSuffix.equals(settings.getString("SELECTEDBACKGROUNDSUFFIX", "_tab1"))) {
                            sf[vp.getCurrentItem()].setBackgroundImageViewborder(settings.getInt("SELECTEDBACKGROUND", 1));
                        } else {
                            sf[vp.getCurrentItem()].setBackgroundImageViewborder(-1);
                        }

                        sf[vp.getCurrentItem()].setAlphaSeekBar();
                    }
                } else {
                    sf[vp.getCurrentItem()].setPreviewBackground(settings.getInt("SELECTEDBACKGROUND", 1),
                            settings.getString("SELECTEDBACKGROUNDSUFFIX", "_tab1"),
                            settings.getInt("SELECTEDBACKGROUNDCOLOR", -12480),
                            sizestring, sizewidth, sizeheight);
                    if (mSuffix.equals(settings.getString("SELECTEDBACKGROUNDSUFFIX", "_tab1"))) {
                        sf[vp.getCurrentItem()].setBackgroundImageViewborder(settings.getInt("SELECTEDBACKGROUND", 1));
                    } else {
                        sf[vp.getCurrentItem()].setBackgroundImageViewborder(-1);
                    }

                    sf[vp.getCurrentItem()].setAlphaSeekBar();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Opens the lock dialog directly, built the same way as in showlockdialog. Each button
        // that leaves the screen dismisses the dialog before finish() ends the activity.
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockdialog = new Dialog(SlidingTabActivity.this);
                lockdialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
                lockdialog.setContentView(R.layout.lock_background_dialog);
                // The window is sized after setContentView so the dialog spans the full width and
                // takes only the height its content needs.
                lockdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                lockdialog.show();

                // findViewById on the dialog searches its own content view, which setContentView
                // has already inflated.
                ImageView lockimageView = lockdialog.findViewById(R.id.lockimageView);
                ImageView lockluckydrawimageView = lockdialog.findViewById(R.id.lockluckydrawimageView);
                ImageView lockbox_iconimageView = lockdialog.findViewById(R.id.lockbox_iconimageView);
                ImageView lockstar1imageView = lockdialog.findViewById(R.id.lockstar1imageView);
                ImageView lockstar2imageView = lockdialog.findViewById(R.id.lockstar2imageView);
                ImageView lockstar3imageView = lockdialog.findViewById(R.id.lockstar3imageView);
                ImageView lockstoreimageView = lockdialog.findViewById(R.id.lockstoreimageView);

                // The finger view fields are overwritten with this dialog's views each time one
                // opens.
                lock_fingerimageView = lockdialog.findViewById(R.id.lock_fingerimageView);
                lock_fingerimageView2 = lockdialog.findViewById(R.id.lock_fingerimageView2);
                // The one ScaleAnimation is shared by both finger views, so they pulse in step,
                // and its settings are re-applied every time a dialog opens. It repeats forever,
                // and REVERSE runs 1.0 to 1.3 and back, so one full pulse takes 2
                // seconds.
                sa_lockfinger.setDuration(1000);
                sa_lockfinger.setRepeatCount(Animation.INFINITE);
                sa_lockfinger.setRepeatMode(Animation.REVERSE);
                lock_fingerimageView.startAnimation(sa_lockfinger);
                lock_fingerimageView2.startAnimation(sa_lockfinger);

                // The lucky-draw view, the box view and the three star views all lead to the
                // config screen for this widget size with EXTRA_LUCKYDRAW 1, then end this
                // activity.
                lockluckydrawimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lockdialog.dismiss();

                        final Intent ai;
                        if (widgetsize == 6) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                        } else if (widgetsize == 5) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                        } else {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                        }
                        ai.putExtra("EXTRA_FROMSLIDING", 1);
                        ai.putExtra("EXTRA_LUCKYDRAW", 1);
                        ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                        ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                        startActivity(ai);
                        finish();
                    }
                });

                lockbox_iconimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lockdialog.dismiss();

                        final Intent ai;
                        if (widgetsize == 6) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                        } else if (widgetsize == 5) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                        } else {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                        }
                        ai.putExtra("EXTRA_FROMSLIDING", 1);
                        ai.putExtra("EXTRA_LUCKYDRAW", 1);
                        ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                        ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                        startActivity(ai);
                        finish();
                    }
                });

                lockstar1imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lockdialog.dismiss();

                        final Intent ai;
                        if (widgetsize == 6) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                        } else if (widgetsize == 5) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                        } else {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                        }
                        ai.putExtra("EXTRA_FROMSLIDING", 1);
                        ai.putExtra("EXTRA_LUCKYDRAW", 1);
                        ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                        ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                        startActivity(ai);
                        finish();
                    }
                });

                lockstar2imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lockdialog.dismiss();

                        final Intent ai;
                        if (widgetsize == 6) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                        } else if (widgetsize == 5) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                        } else {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                        }
                        ai.putExtra("EXTRA_FROMSLIDING", 1);
                        ai.putExtra("EXTRA_LUCKYDRAW", 1);
                        ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                        ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                        startActivity(ai);
                        finish();
                    }
                });

                lockstar3imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lockdialog.dismiss();

                        final Intent ai;
                        if (widgetsize == 6) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                        } else if (widgetsize == 5) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                        } else {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                        }
                        ai.putExtra("EXTRA_FROMSLIDING", 1);
                        ai.putExtra("EXTRA_LUCKYDRAW", 1);
                        ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                        ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                        startActivity(ai);
                        finish();
                    }
                });

                // The lock image itself only closes the dialog and leaves this screen open.
                lockimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lockdialog.dismiss();

                    }
                });
                // The store view passes EXTRA_PURCHASE 1 instead of EXTRA_LUCKYDRAW; otherwise it
                // leaves the same way as the other routes.
                lockstoreimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lockdialog.dismiss();

                        final Intent ai;
                        if (widgetsize == 6) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                        } else if (widgetsize == 5) {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                        } else {
                            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                        }
                        ai.putExtra("EXTRA_FROMSLIDING", 1);
                        ai.putExtra("EXTRA_PURCHASE", 1);
                        ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                        ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                        startActivity(ai);
                        finish();
                    }
                });
            }
        });

        // Decides by the visible page. A bonus page whose getmGotall() is 2 or 4 shows the bonus
        // notice. Any other page applies the preview when its fragment is unlocked and shows the
        // lock dialog when it is locked.
        btn_set_backgroundpic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sf[vp.getCurrentItem()].getmTitle().equals(getString(R.string.bonustab))) {
                    if (sf[vp.getCurrentItem()].getmGotall() == 2 || sf[vp.getCurrentItem()].getmGotall() == 4) {
                        showbonuslockdialog(settingtype);
                    } else {
                        if (!sf[vp.getCurrentItem()].isLocked()) {
                            applySelectedBackground();
                        } else {
                            showlockdialog();
                        }
                    }
                } else {
                    if (!sf[vp.getCurrentItem()].isLocked()) {
                        applySelectedBackground();
                    } else {
                        showlockdialog();
                    }
                }
            }

        });

        // Leaving without applying copies the applied ALPHA back into SELECTEDALPHA, so a changed
        // transparency preview is discarded, then leaves through onBackPressed. If ALPHA was never
        // stored, 0 is used.
        btn_quit_backgroundpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int alpha = settings.getInt("ALPHA", 0);

                PE.putInt("SELECTEDALPHA", alpha).apply();

                onBackPressed();
            }

        });
    }


    /**
     * Shows the selected position as a short toast.
     */
    @Override
    public void onTabSelect(int position) {
        Toast.makeText(mContext, "onTabSelect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabReselect(int position) {
        Toast.makeText(mContext, "onTabReselect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the progress bar for the visible page. A regular page counts its
     * BACKGROUNDNUM_<tab>_<n> flags for n from 1 to 40 and shows that share as a percentage, or
     * 100 when the tab is purchased. The bonus page is set to 100 when checkIfGotAllBackground
     * returns true.
     */
    void initProgressBar(ViewPager vp, int settingtype) {
        // A float counter makes progressbarint / 40 a real division: 10 collected gives 10 / 40 *
        // 100 = 25, and 30 gives 75. With an int counter, both divisions would yield 0.
        float progressbarint = 0;
        if (vp.getCurrentItem() == 0) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB1.getSuffix() + "_" + Integer.toString(ii), false)) {
                    progressbarint++;
                }
            }
            if (isTab1Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }

        } else if (vp.getCurrentItem() == 1) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB2.getSuffix() + "_" + Integer.toString(ii), false)) {
                    progressbarint++;
                }
            }
            if (isTab2Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }
        } else if (vp.getCurrentItem() == 2) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB3.getSuffix() + "_" + Integer.toString(ii), false)) {
                    progressbarint++;
                }
            }
            if (isTab3Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }
        } else if (vp.getCurrentItem() == 3) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB4.getSuffix() + "_" + Integer.toString(ii), false)) {
                    progressbarint++;
                }
            }
            if (isTab4Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }
        } else if (vp.getCurrentItem() == 4) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB5.getSuffix() + "_" + Integer.toString(ii), false)) {
                    progressbarint++;
                }
            }
            if (isTab5Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }
        } else if (vp.getCurrentItem() == 5) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB6.getSuffix() + "_" + Integer.toString(ii), false)) {
                    progressbarint++;
                }
            }
            if (isTab6Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }
        } else if (vp.getCurrentItem() == 6) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB7.getSuffix() + "_" + Integer.toString(ii), false)) {
                    progressbarint++;
                }
            }
            if (isTab7Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }
        } else if (vp.getCurrentItem() == 7) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB8.getSuffix() + "_" + Integer.toString(ii), false)) {
                    progressbarint++;
                }
            }
            if (isTab8Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }
        } else if (vp.getCurrentItem() == 8) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB9.getSuffix() + "_" + Integer.toString(ii), false)) {
                    progressbarint++;
                }
            }
            if (isTab9Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }
        } else if (vp.getCurrentItem() == 9) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB10.getSuffix() + "_" + Integer.toString(ii), false))
                    progressbarint++;
            }
            if (isTab10Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }
        } else if (vp.getCurrentItem() == 10) {
            for (int ii = 1; ii < 41; ii++) {
                if (prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB11.getSuffix() + "_" + Integer.toString(ii), false))
                    progressbarint++;
            }
            if (isTab11Purchased() == 1) {
                progressbar.setProgress(100);
            } else {
                progressbar.setProgress(Math.round(progressbarint / 40 * 100));
            }
        } else if (vp.getCurrentItem() == 11) {
            // On the bonus page the bar depends only on whether every regular background is
            // collected or bought. Calling the check here also rewrites the bonus flags when it
            // returns true.
            if (checkIfGotAllBackground()) {
                progressbar.setProgress(100);
            }

        }

    }

    /**
     * Applies the stored selection to the widget. It copies the
     * SELECTED* preview keys into the applied keys in PREF_SETTINGS, redraws the widget, and
     * returns to the size-specific config screen. The defaults 1, "_tab1" and -12480 must stay in
     * step with those used in onPageSelected.
     */
    void applySelectedBackground() {
        final Intent ai;
        if (widgetsize == 6) {
            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
        } else if (widgetsize == 5) {
            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
        } else {
            ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
        }

        // The defaults match onPageSelected, so when a key is absent the background applied is the
        // same one that was previewed.
        int selectbackground = settings.getInt("SELECTEDBACKGROUND", 1);
        String selectsuffix = settings.getString("SELECTEDBACKGROUNDSUFFIX", "_tab1");
        int selectbackgroundcolor = settings.getInt("SELECTEDBACKGROUNDCOLOR", -12480);
        // SELECTEDALPHA defaults to 0 and is staged into ALPHA for both branches below.
        int selectalpha = settings.getInt("SELECTEDALPHA", 0);

        ai.putExtra("EXTRA_FROMSLIDING", 1);
        ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
        ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);

        PE.putInt("ALPHA", selectalpha);
        // Background 0 stores a colour instead of an image: the colour and suffix are written and
        // passed on, and BACKGROUNDID is left unchanged. Any other number n stores BACKGROUNDID as
        // "background" plus n, so 7 gives "background7", and only the suffix is passed on.
        if (selectbackground == 0) {
            ai.putExtra("EXTRA_BACKGROUNDIDSUFFIX", selectsuffix);
            ai.putExtra("EXTRA_BACKGROUNDCOLOR", selectbackgroundcolor);
            PE.putInt("BACKGROUND", selectbackground);
            PE.putInt("BACKGROUNDCOLOR", selectbackgroundcolor);
            PE.putString("BACKGROUNDIDSUFFIX", selectsuffix);
            // commit() writes synchronously, so the stored values are in place before the widget
            // update below runs.
            PE.commit();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            // The provider follows the widget size: 2, 3, 4 or 5 each have their own, and every
            // other size, 6 included, goes to CatMemoAppWidgetProvider_v3. This split differs from
            // the three-way choice of config screen above.
            if (widgetsize == 2) {
                CatMemoAppWidgetProvider_2x2_v3.updateAppWidget(getApplicationContext(), appWidgetManager, widgetID);
            } else if (widgetsize == 3) {
                CatMemoAppWidgetProvider_3x3_v3.updateAppWidget(getApplicationContext(), appWidgetManager, widgetID);
            } else if (widgetsize == 4) {
                CatMemoAppWidgetProvider_4x4_v3.updateAppWidget(getApplicationContext(), appWidgetManager, widgetID);
            } else if (widgetsize == 5) {
                CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(getApplicationContext(), appWidgetManager, widgetID);
            } else {
                CatMemoAppWidgetProvider_v3.updateAppWidget(getApplicationContext(), appWidgetManager, widgetID);
            }
            startActivity(ai);
            finish();
        } else {
            ai.putExtra("EXTRA_BACKGROUNDIDSUFFIX", selectsuffix);
            PE.putInt("BACKGROUND", selectbackground);
            PE.putString("BACKGROUNDID", "background" + Integer.toString(selectbackground));
            PE.putString("BACKGROUNDIDSUFFIX", selectsuffix);

            if (fromluckydraw == 1) {
                // Clear the "new" marker of the background chosen from the lucky draw
                Map<String, String> m_map = new HashMap<>();
                // The map turns the preview suffix into the tab's Suffix value. For example,
                // "_tab2" with background 7 clears BACKGROUNDNUM_<TAB2 suffix>_7_NEW.
                m_map.put("_tab1", Suffix.TAB1.getSuffix());
                m_map.put("_tab2", Suffix.TAB2.getSuffix());
                m_map.put("_tab3", Suffix.TAB3.getSuffix());
                m_map.put("_tab4", Suffix.TAB4.getSuffix());
                m_map.put("_tab5", Suffix.TAB5.getSuffix());
                m_map.put("_tab6", Suffix.TAB6.getSuffix());
                m_map.put("_tab7", Suffix.TAB7.getSuffix());
                m_map.put("_tab8", Suffix.TAB8.getSuffix());
                m_map.put("_tab9", Suffix.TAB9.getSuffix());
                m_map.put("_tab10", Suffix.TAB10.getSuffix());
                m_map.put("_tab11", Suffix.TAB11.getSuffix());
                // This flag lives in PREF_PREFS and gets its own commit, separate from PE, which
                // writes to PREF_SETTINGS.
                prefs.edit().putBoolean("BACKGROUNDNUM_" + m_map.get(selectsuffix) + "_" + selectbackground + "_NEW", false).commit();
            }

            // The applied keys are committed before the widget is redrawn and the config screen is
            // opened.
            PE.commit();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
            if (widgetsize == 2) {
                CatMemoAppWidgetProvider_2x2_v3.updateAppWidget(getApplicationContext(), appWidgetManager, widgetID);
            } else if (widgetsize == 3) {
                CatMemoAppWidgetProvider_3x3_v3.updateAppWidget(getApplicationContext(), appWidgetManager, widgetID);
            } else if (widgetsize == 4) {
                CatMemoAppWidgetProvider_4x4_v3.updateAppWidget(getApplicationContext(), appWidgetManager, widgetID);
            } else if (widgetsize == 5) {
                CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(getApplicationContext(), appWidgetManager, widgetID);
            } else {
                CatMemoAppWidgetProvider_v3.updateAppWidget(getApplicationContext(), appWidgetManager, widgetID);
            }

            startActivity(ai);
            finish();
        }
    }

    /**
     * Shows a one-button notice with the bonusbackground text. Its button only dismisses the
     * notice, and the screen stays open.
     */
    void showbonuslockdialog(int settingtype) {
        bonuslockdialog = new Dialog(this);
        bonuslockdialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
        bonuslockdialog.setContentView(R.layout.one_button_dialog);

        bonuslockdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bonuslockdialog.show();

        // Both views are looked up after setContentView, so they come from the one_button_dialog
        // layout.
        ImageView onebuttonimageview = bonuslockdialog.findViewById(R.id.positiveButtonimageView);
        TextView onebuttonmsgtextView = bonuslockdialog.findViewById(R.id.onebuttonmsgtextView);
        onebuttonmsgtextView.setText(getResources().getString(R.string.bonusbackground));

        onebuttonimageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bonuslockdialog.dismiss();
            }
        });
    }

    /**
     * Builds the lock dialog shown when the set button is pressed on a locked page, with the same
     * routes as the help button's dialog. The lucky-draw, box and star views return to the config
     * screen with EXTRA_LUCKYDRAW 1, the store view returns with EXTRA_PURCHASE 1, and the lock
     * image only closes the dialog.
     */
    void showlockdialog() {
        lockdialog = new Dialog(this);
        // requestWindowFeature has to come before setContentView; requesting a window feature
        // after content has been added throws.
        lockdialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
        lockdialog.setContentView(R.layout.lock_background_dialog);

        lockdialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


        lockdialog.show();

        ImageView lockimageView = lockdialog.findViewById(R.id.lockimageView);
        ImageView lockluckydrawimageView = lockdialog.findViewById(R.id.lockluckydrawimageView);
        ImageView lockbox_iconimageView = lockdialog.findViewById(R.id.lockbox_iconimageView);
        ImageView lockstar1imageView = lockdialog.findViewById(R.id.lockstar1imageView);
        ImageView lockstar2imageView = lockdialog.findViewById(R.id.lockstar2imageView);
        ImageView lockstar3imageView = lockdialog.findViewById(R.id.lockstar3imageView);
        ImageView lockstoreimageView = lockdialog.findViewById(R.id.lockstoreimageView);

        // The shared ScaleAnimation is reconfigured and restarted on the finger views of this
        // dialog.
        lock_fingerimageView = lockdialog.findViewById(R.id.lock_fingerimageView);
        lock_fingerimageView2 = lockdialog.findViewById(R.id.lock_fingerimageView2);
        sa_lockfinger.setDuration(1000);
        sa_lockfinger.setRepeatCount(Animation.INFINITE);
        sa_lockfinger.setRepeatMode(Animation.REVERSE);
        lock_fingerimageView.startAnimation(sa_lockfinger);
        lock_fingerimageView2.startAnimation(sa_lockfinger);

        lockluckydrawimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockdialog.dismiss();

                final Intent ai;
                if (widgetsize == 6) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                } else if (widgetsize == 5) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                } else {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                }
                ai.putExtra("EXTRA_FROMSLIDING", 1);
                ai.putExtra("EXTRA_LUCKYDRAW", 1);
                ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                startActivity(ai);
                finish();
            }
        });

        lockbox_iconimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockdialog.dismiss();

                final Intent ai;
                if (widgetsize == 6) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                } else if (widgetsize == 5) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                } else {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                }
                ai.putExtra("EXTRA_FROMSLIDING", 1);
                ai.putExtra("EXTRA_LUCKYDRAW", 1);
                ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                startActivity(ai);
                finish();
            }
        });

        lockstar1imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockdialog.dismiss();

                final Intent ai;
                if (widgetsize == 6) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                } else if (widgetsize == 5) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                } else {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                }
                ai.putExtra("EXTRA_FROMSLIDING", 1);
                ai.putExtra("EXTRA_LUCKYDRAW", 1);
                ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                startActivity(ai);
                finish();
            }
        });

        lockstar2imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockdialog.dismiss();

                final Intent ai;
                if (widgetsize == 6) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                } else if (widgetsize == 5) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                } else {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                }
                ai.putExtra("EXTRA_FROMSLIDING", 1);
                ai.putExtra("EXTRA_LUCKYDRAW", 1);
                ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                startActivity(ai);
                finish();
            }
        });

        lockstar3imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockdialog.dismiss();

                final Intent ai;
                if (widgetsize == 6) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                } else if (widgetsize == 5) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                } else {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                }
                ai.putExtra("EXTRA_FROMSLIDING", 1);
                ai.putExtra("EXTRA_LUCKYDRAW", 1);
                ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                startActivity(ai);
                finish();
            }
        });

        // Closing through the lock image keeps the activity and the current preview open.
        lockimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockdialog.dismiss();

            }
        });
        // Dismissed first so the dialog does not outlive the activity that finish() ends.
        lockstoreimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockdialog.dismiss();

                final Intent ai;
                if (widgetsize == 6) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_v3.class);
                } else if (widgetsize == 5) {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_5x2_v3.class);
                } else {
                    ai = new Intent(SlidingTabActivity.this, CatMemoConfig_s_v3.class);
                }
                ai.putExtra("EXTRA_FROMSLIDING", 1);
                ai.putExtra("EXTRA_PURCHASE", 1);
                ai.putExtra("EXTRA_APPWIDGET_ID", widgetID);
                ai.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                startActivity(ai);
                finish();
            }
        });
    }


    // Pager adapter backed by mFragments.
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Twelve pages, one per fragment added in onCreate.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from mTitles at the same position used for mFragments.
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance from mFragments. FragmentPagerAdapter calls this only
            // when its FragmentManager holds no fragment for that page yet.
            return mFragments.get(position);
        }

    }

    /**
     * Returns true only when every regular tab is either purchased or has all its
     * BACKGROUNDNUM_<tab>_<n> flags set for n from 1 to the tab's size. Once a tab fails, the
     * checkifgotall test skips the later tabs, though the failing tab still finishes its own loop.
     * On true it also writes ten bonus flags, so every call from onCreate, or from initProgressBar
     * on the bonus page, repeats that write.
     */
    boolean checkIfGotAllBackground() {
        boolean checkifgotall = true;
        int ii = 0;
        // A purchased tab counts as complete without its flags being read.
        if (isTab1Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB1SIZE.getSuffix()); ii += 1) {
                // Keys are numbered from 1 while ii starts at 0, hence ii + 1: a size of 3 checks
                // backgrounds 1, 2 and 3.
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB1.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }

        // Each later tab is checked only while every earlier tab was complete.
        if (checkifgotall && isTab2Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB2SIZE.getSuffix()); ii += 1) {
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB2.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }
        if (checkifgotall && isTab3Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB3SIZE.getSuffix()); ii += 1) {
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB3.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }
        if (checkifgotall && isTab4Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB4SIZE.getSuffix()); ii += 1) {
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB4.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }
        if (checkifgotall && isTab5Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB5SIZE.getSuffix()); ii += 1) {
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB5.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }
        if (checkifgotall && isTab6Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB6SIZE.getSuffix()); ii += 1) {
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB6.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }
        if (checkifgotall && isTab7Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB7SIZE.getSuffix()); ii += 1) {
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB7.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }
        if (checkifgotall && isTab8Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB8SIZE.getSuffix()); ii += 1) {
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB8.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }
        if (checkifgotall && isTab9Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB9SIZE.getSuffix()); ii += 1) {
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB9.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }
        if (checkifgotall && isTab10Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB10SIZE.getSuffix()); ii += 1) {
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB10.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }
        if (checkifgotall && isTab11Purchased() != 1) {
            for (ii = 0; ii < Integer.parseInt(Suffix.TAB11SIZE.getSuffix()); ii += 1) {
                if (!prefs.getBoolean("BACKGROUNDNUM_" + Suffix.TAB11.getSuffix() + "_" + Integer.toString(ii + 1), false)) {
                    checkifgotall = false;
                }
            }
        }
        // ii runs from 1 to 10, so BACKGROUNDNUM_ flags 1 to 10 are set for Suffix.BONUS, each
        // with its own commit.
        if (checkifgotall) {
            for (ii = 1; ii < 11; ii++) {
                prefs.edit().putBoolean("BACKGROUNDNUM_" + Suffix.BONUS + "_" + Integer.toString(ii), true).commit();
            }
        }
        return checkifgotall;
    }
}
