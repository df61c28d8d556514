/*
 * Runs a help screen whose three rows act as a small menu, switching between a main menu, a second
 * menu and a sideways-scrolling gallery of help images. Which page is showing is never stored; the
 * click handlers and onBackPressed work it out by comparing the title and row texts with string
 * resources, so those texts must stay distinct. Before any view exists, attachBaseContext seeds
 * and applies the saved language. onCreate then wires purchase state through MainViewController
 * and BillingManager, and shows a banner ad unless premium is bought or a reward time falls within
 * the last day. Back moves from gallery to the menu that opened it, then to the main menu, then to
 * a widget config screen picked by the size passed at launch.
 */
package tc.engsoft.bibleverses;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Calendar;
import java.util.Locale;

import tc.engsoft.bibleverses.billing.BillingManager;
import tc.engsoft.bibleverses.billing.BillingProvider;
import tc.engsoft.bibleverses.skulist.AcquireFragment;

public class HelpPage extends AppCompatActivity implements BillingProvider{

    TextView helptitle;
    RelativeLayout helpRow1,helpRow2,helpRow3,bottompartbackground;
    TextView credits_bibles;
    View line0,line1,line2,line3,line;
    TextView help1,help2,help3;
    HorizontalScrollView horizontal_scroll;
    ImageView usage_1,usage_2,usage_3,usage_4,usage_5,usage_6,usage_7;
    ImageView backImageView;
    Dialog messageDialog,messageDialog2;
    ImageView messageimageView2,negativemessageimageView,positivemessageimageView;
    TextView messagetextView,messagetextView2;
    AdView mAdView;
    private InterstitialAd interstitial;
    AdRequest adRequest = new AdRequest.Builder().build();
    AdRequest interstitial_adRequest = new AdRequest.Builder().build();

    /**
     * Assigned in updateBaseContextLocale, which attachBaseContext calls before onCreate, so it is
     * already set when initPage1 and checkIfshowAds read it.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsPE;
    /**
     * Replaced with a new manager each time this activity attaches a base context.
     */
    public static LocaleManager localeManager;

    @Override
    protected void attachBaseContext(Context context) {
        // The context returned by updateBaseContextLocale becomes this activity's base, so
        // resources resolve in the chosen language.
        super.attachBaseContext(updateBaseContextLocale(context));
    }

    private MainViewController mViewController;
    private BillingManager mBillingManager;
    private static final String DIALOG_TAG = "dialog";
    private AcquireFragment mAcquireFragment;
    private RewardedAd rewardedAd;
    /**
     * Set to true or false by the rewarded ad load callbacks; stays false until a load finishes.
     */
    boolean isLoadAdSuccessful = false;

    /**
     * Records which menu opened the gallery, 1 for the main menu and 2 for the second, so
     * BackScrollPage can return to it.
     */
    int fromPage;

    /**
     * On first run, when language_key is missing and reads as "none", stores a key derived from
     * the device locale; a key already stored is left alone. Locale.toString splits on "_", so
     * "zh_CN" gives language "zh" and region "CN" and stores "zh_CN". "zh_TW" stores "zh", "ja_JP"
     * stores "ja", and "de_DE" falls through to "en_kjv". commit writes the value synchronously
     * before LocaleManager is built.
     */
    private Context updateBaseContextLocale(Context context) {
        prefs = context.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
        prefsPE = prefs.edit();
        final String language_key = prefs.getString("language_key", "none");
        String currentLanguage, currentRegion;
        currentLanguage = Locale.getDefault().toString().split("_")[0];
        // A locale with no region, such as "fr", splits into one part, so the region is empty.
        if (Locale.getDefault().toString().split("_").length > 1)
            currentRegion = Locale.getDefault().toString().split("_")[1];
        else
            currentRegion = "";
        if (language_key.equals("none")) {
            if (currentLanguage.equals("ja"))
                prefs.edit().putString("language_key", "ja").commit();
            else if (currentLanguage.equals("zh")) {
                if (currentRegion.equals("CN"))
                    prefs.edit().putString("language_key", "zh_CN").commit();
                else
                    prefs.edit().putString("language_key", "zh").commit();
            } else if (currentLanguage.equals("ko")) {
                prefs.edit().putString("language_key", "ko").commit();
            } else if (currentLanguage.equals("fr")) {
                prefs.edit().putString("language_key", "fr").commit();
            } else {
                prefs.edit().putString("language_key", "en_kjv").commit();
            }
        }
        localeManager=new LocaleManager(context);
        return localeManager.setLocale(context);
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    /**
     * Each purchase check returns the int from mViewController unchanged; checkIfshowAds treats 1
     * from isPremiumPurchased as bought.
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
     * Hands this activity to the purchase dialog once billing setup ends, but only if the dialog
     * has been created. Otherwise onPurchaseButtonClicked does this when it shows the dialog.
     */
    void onBillingManagerSetupFinished() {
        if (mAcquireFragment != null) {
            mAcquireFragment.onManagerReady(this);
        }
    }

    /**
     * With Finish true, leaving the screen in any way ends the activity. A visible purchase dialog
     * clears Finish first, so the activity survives while the billing flow covers it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isAcquireFragmentShown()) {
            Finish = false;
        }
        if (Finish) {
            finish();
        }
    }

    /**
     * Releases the billing manager before the activity is torn down; it can be null only if
     * onCreate did not reach its creation.
     */
    @Override
    public void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @UiThread
    private void updateUi() {
    }

    /**
     * Refreshes this screen, then the purchase dialog if one exists.
     */
    public void showRefreshedUi() {
        updateUi();
        if (mAcquireFragment != null) {
            mAcquireFragment.refreshUI();
        }
    }

    /**
     * Stores the drawable id as the view's tag, so the image being shown can be read back from the
     * view.
     */
    private void setImageResourceWithTestTag(ImageView view, @DrawableRes int resId) {
        view.setImageResource(resId);
        view.setTag(resId);
    }

    public boolean isAcquireFragmentShown() {
        return mAcquireFragment != null && mAcquireFragment.isVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh purchases when the billing client is connected (response code 0)
        if (mBillingManager != null
                && mBillingManager.getBillingClientResponseCode() == 0) {
            mBillingManager.queryPurchases();
        }
    }

    /**
     * Creates the purchase dialog lazily and shows it only when it is not already visible, which
     * prevents stacking two copies under the same tag. A response code of -1 means billing is
     * disconnected; in that case the dialog is shown without the manager, and
     * onBillingManagerSetupFinished supplies it later.
     */
    public void onPurchaseButtonClicked() {
        if (mAcquireFragment == null) {
            mAcquireFragment = new AcquireFragment();
        }
        if (!isAcquireFragmentShown()) {
            mAcquireFragment.show(getSupportFragmentManager(), DIALOG_TAG);

            // -1: billing service disconnected
            if (mBillingManager != null
                    && mBillingManager.getBillingClientResponseCode() > -1) {
                mAcquireFragment.onManagerReady(this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked on every release except API 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        themeUtils.onActivityCreateSetTheme(this);
        setContentView(R.layout.help_dialog);
        mAdView =(AdView)findViewById(R.id.adView);

        mViewController = new MainViewController(this);

        // After recreation the fragment manager still holds the shown dialog, so it is looked up
        // by tag rather than replaced.
        if (savedInstanceState != null) {
            mAcquireFragment = (AcquireFragment) getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        }

        // The controller supplies the listener that receives billing updates for this screen.
        mBillingManager = new BillingManager(this, mViewController.getUpdateListener_help());

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, both fields stay 0; getInt also returns 0 for a missing key.
        // onBackPressed sends size 0 to the small config screen.
        if(extras != null) {
            widgetsize = extras.getInt("EXTRA_APPWIDGET_SIZE");
            widgetId = extras.getInt("EXTRA_APPWIDGET_ID");
        }

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        backImageView = (ImageView) findViewById(R.id.backImageView);
        helptitle = (TextView) findViewById(R.id.helptitle);
        helpRow1 = (RelativeLayout) findViewById(R.id.helpRow1);
        helpRow2 = (RelativeLayout) findViewById(R.id.helpRow2);
        helpRow3 = (RelativeLayout) findViewById(R.id.helpRow3);
        bottompartbackground = (RelativeLayout) findViewById(R.id.bottompartbackground);
        credits_bibles = (TextView) findViewById(R.id.credits_bibles);
        line = findViewById(R.id.line);
        line0 = findViewById(R.id.line0);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);
        help1 = (TextView) findViewById(R.id.help1);
        help2 = (TextView) findViewById(R.id.help2);
        help3 = (TextView) findViewById(R.id.help3);
        horizontal_scroll = (HorizontalScrollView) findViewById(R.id.horizontal_scroll);
        usage_1 = (ImageView) findViewById(R.id.usage_1);
        usage_2 = (ImageView) findViewById(R.id.usage_2);
        usage_3 = (ImageView) findViewById(R.id.usage_3);
        usage_4 = (ImageView) findViewById(R.id.usage_4);
        usage_5 = (ImageView) findViewById(R.id.usage_5);
        usage_6 = (ImageView) findViewById(R.id.usage_6);
        usage_7 = (ImageView) findViewById(R.id.usage_7);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Starts loading at once; the returned ad may not have finished loading yet.
        rewardedAd = createAndLoadRewardedAd();

        // Needs mAdView and mViewController, since it calls isPremiumPurchased, so it must stay
        // after both are set.
        checkIfshowAds();

        // Sets the row texts that the click handlers below compare against, so it must run before
        // any click.
        initPage1();

        // On the main menu, row one opens the first gallery. On the second menu, it opens the
        // purchase dialog, clearing Finish so the activity is not finished while billing is in
        // front.
        helpRow1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if(help1.getText().equals(getResources().getString(R.string.helpp1o1)))
                {
                    fromPage=1;
                    initScrollPage(1);
                }
                else if(help1.getText().equals(getResources().getString(R.string.helpp2o1)))
                {
                    Finish=false;
                    onPurchaseButtonClicked();
                }
            }
        });

        // On the main menu, row two opens the second menu; on the second menu, it opens the second
        // gallery.
        helpRow2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if(help2.getText().equals(getResources().getString(R.string.helpp1o2)))
                {
                    initPage2();
                }
                else if(help2.getText().equals(getResources().getString(R.string.helpp2o2)))
                {
                    fromPage=2;
                    initScrollPage(2);
                }
            }
        });

        // Row three reacts only when its text equals the back string; initPage1 and initPage2 both
        // make it invisible.
        helpRow3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if(help3.getText().equals(getResources().getString(R.string.back)))
                {
                    initPage1();
                }
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

    }

    /**
     * Cleared when a purchase is started or the purchase dialog is visible; read by onPause.
     */
    boolean Finish=true;
    private int widgetsize;
    private int widgetId;

    /**
     * Gallery visibility is checked first because initScrollPage hides the title but keeps its
     * text. A title equal to helpp1o2 is the second menu, which returns to the main menu. The main
     * menu's title is the helptitle string, so it reaches the final branch and leaves for a widget
     * config screen.
     */
    @Override
    public void onBackPressed() {
        if(horizontal_scroll.getVisibility()==View.VISIBLE)
        {
            BackScrollPage();
        }
        else if(helptitle.getText().equals(getResources().getString(R.string.helpp1o1)))
        {
            initPage1();
        }
        else if(helptitle.getText().equals(getResources().getString(R.string.helpp1o2)))
        {
            initPage1();
        }
        else
        {
            Intent intent;
            // Sizes 6 and 5 have their own config screens. Any other size, including 0 when no
            // extras came, goes to the small config. Each gets the size and id passed on.
            if (widgetsize == 6) {
                intent = new Intent(this,
                        CatMemoConfig_v3.class);
                intent.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                intent.putExtra("EXTRA_APPWIDGET_ID", widgetId);
                startActivity(intent);
                finish();
            } else if (widgetsize == 5) {
                intent = new Intent(this,
                        CatMemoConfig_5x2_v3.class);
                intent.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                intent.putExtra("EXTRA_APPWIDGET_ID", widgetId);
                startActivity(intent);
                finish();
            }
            else {
                intent = new Intent(this,
                        CatMemoConfig_s_v3.class);
                intent.putExtra("EXTRA_APPWIDGET_SIZE", widgetsize);
                intent.putExtra("EXTRA_APPWIDGET_ID", widgetId);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Builds the main menu: separators shown except line3, row three hidden, and the gallery
     * removed. The credits line follows language_key: "en_kjv" and "en_niv" each get their own
     * text, and any other key gets the general one.
     */
    void initPage1()
    {
        horizontal_scroll.setVisibility(View.GONE);
        line.setVisibility(View.VISIBLE);
        line0.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        line3.setVisibility(View.INVISIBLE);

        helptitle.setVisibility(View.VISIBLE);
        help1.setVisibility(View.VISIBLE);
        help2.setVisibility(View.VISIBLE);
        help3.setVisibility(View.INVISIBLE);

        helptitle.setText(getResources().getString(R.string.helptitle));
        help1.setText(getResources().getString(R.string.helpp1o1));
        help2.setText(getResources().getString(R.string.helpp1o2));

        // Restores the bottom part that initScrollPage removes.
        bottompartbackground.setVisibility(View.VISIBLE);
        if(prefs.getString("language_key", "en_kjv").equals("en_kjv"))
            credits_bibles.setText(getResources().getString(R.string.credits_bibles_kjv));
        else if(prefs.getString("language_key", "en_kjv").equals("en_niv"))
            credits_bibles.setText(getResources().getString(R.string.credits_bibles_niv));
        else
            credits_bibles.setText(getResources().getString(R.string.credits_bibles));
    }

    /**
     * Builds the second menu with the same visibility as the main menu. It changes neither the
     * bottom part nor the credits, so both keep whatever state they had before.
     */
    void initPage2()
    {
        horizontal_scroll.setVisibility(View.GONE);
        line.setVisibility(View.VISIBLE);
        line0.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        line3.setVisibility(View.INVISIBLE);

        helptitle.setVisibility(View.VISIBLE);
        help1.setVisibility(View.VISIBLE);
        help2.setVisibility(View.VISIBLE);
        help3.setVisibility(View.INVISIBLE);

        helptitle.setText(getResources().getString(R.string.helpp1o2));
        help1.setText(getResources().getString(R.string.helpp2o1));
        help2.setText(getResources().getString(R.string.helpp2o2));
    }

    /**
     * Hides the menu and fills seven image slots: page 1 shows four images (help7 to help10), and
     * any other page shows six (help1 to help6). Unused slots get a one-pixel image and GONE, so
     * they take no width in the strip.
     */
    void initScrollPage(int page)
    {
        line.setVisibility(View.INVISIBLE);
        line0.setVisibility(View.INVISIBLE);
        line1.setVisibility(View.INVISIBLE);
        line2.setVisibility(View.INVISIBLE);
        line3.setVisibility(View.INVISIBLE);

        helptitle.setVisibility(View.INVISIBLE);
        help1.setVisibility(View.INVISIBLE);
        help2.setVisibility(View.INVISIBLE);
        help3.setVisibility(View.INVISIBLE);
        // Posted so the scroll runs after layout, putting the strip at its first image even if it
        // was last left scrolled.
        horizontal_scroll.post(new Runnable() {
            @Override
            public void run() {
                horizontal_scroll.fullScroll(View.FOCUS_LEFT);
            }
        });

        if(page==1)
        {
            usage_1.setImageResource(R.drawable.help7);
            usage_2.setImageResource(R.drawable.help8);
            usage_3.setImageResource(R.drawable.help9);
            usage_4.setImageResource(R.drawable.help10);
            usage_5.setImageResource(R.drawable.onepixel);
            usage_6.setImageResource(R.drawable.onepixel);
            usage_7.setImageResource(R.drawable.onepixel);

            usage_1.setVisibility(View.VISIBLE);
            usage_2.setVisibility(View.VISIBLE);
            usage_3.setVisibility(View.VISIBLE);
            usage_4.setVisibility(View.VISIBLE);
            usage_5.setVisibility(View.GONE);
            usage_6.setVisibility(View.GONE);
            usage_7.setVisibility(View.GONE);
        }
        else
        {
            usage_1.setImageResource(R.drawable.help1);
            usage_2.setImageResource(R.drawable.help2);
            usage_3.setImageResource(R.drawable.help3);
            usage_4.setImageResource(R.drawable.help4);
            usage_5.setImageResource(R.drawable.help5);
            usage_6.setImageResource(R.drawable.help6);
            usage_7.setImageResource(R.drawable.onepixel);

            usage_1.setVisibility(View.VISIBLE);
            usage_2.setVisibility(View.VISIBLE);
            usage_3.setVisibility(View.VISIBLE);
            usage_4.setVisibility(View.VISIBLE);
            usage_5.setVisibility(View.VISIBLE);
            usage_6.setVisibility(View.VISIBLE);
            usage_7.setVisibility(View.GONE);
        }

        horizontal_scroll.setVisibility(View.VISIBLE);
        bottompartbackground.setVisibility(View.GONE);

    }

    /**
     * Returns to the menu recorded in fromPage; any value other than 1 rebuilds the second menu.
     */
    void BackScrollPage()
    {
        if(fromPage==1)
            initPage1();
        else
            initPage2();

        horizontal_scroll.post(new Runnable() {
            @Override
            public void run() {
                horizontal_scroll.fullScroll(View.FOCUS_LEFT);
            }
        });
        // Both initPage methods already hide the strip; this repeats it after queueing the scroll
        // reset for the next opening.
        horizontal_scroll.setVisibility(View.GONE);
    }

    /**
     * diff is now minus the stored REWARD2TIME. Ads are hidden when premium reads 1, or when diff
     * lies strictly between 0 and 86400000 ms (24 hours). A reward 2 hours ago gives 7200000 and
     * hides ads; one 25 hours ago gives 90000000 and shows them.
     */
    private void checkIfshowAds() {
        // With no stored time, the default is read after the left-hand time, so diff is 0 or
        // slightly negative and ads are shown.
        Long diff = Calendar.getInstance().getTime().getTime() - prefs.getLong("REWARD2TIME",Calendar.getInstance().getTime().getTime());
        boolean showAds = true;
        if(isPremiumPurchased()==1)
            showAds = false;
        else {
            if (diff < 86400000 && diff > 0) {
                showAds = false;
            }
        }
        if(showAds) {
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
        else
            mAdView.setVisibility(View.GONE);
    }

    /**
     * Uses the same window as checkIfshowAds without the premium check: true only when the stored
     * time is more than 0 and less than 86400000 ms in the past.
     */
    private boolean checkIfAdsDisabledOneDay(){
        Long diff = Calendar.getInstance().getTime().getTime() - prefs.getLong("REWARD2TIME",Calendar.getInstance().getTime().getTime());
        if (diff >= 86400000 || diff <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no network at
     * all gives false.
     */
    private boolean checkIfConnectedNetwork(){
        ConnectivityManager cm =
                (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Each call builds a new rewarded ad for the configured unit and starts loading it. The
     * callback records success or failure in isLoadAdSuccessful, so the caller should check that
     * flag before treating the returned ad as loaded.
     */
    public RewardedAd createAndLoadRewardedAd() {
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                isLoadAdSuccessful = true;
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                isLoadAdSuccessful = false;
            }
        };
        RewardedAd mRewardedAd = new RewardedAd(this,
                getResources().getString(R.string.rewarded_ad_unit_id));
        mRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return mRewardedAd;
    }

}
