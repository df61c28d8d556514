package tc.engsoft.bibleverses;
import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.arkadygamza.maskingbitmaps.MaskedDrawablePorterDuffSrcIn;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import tc.engsoft.bibleverses.billing.BillingProvider;

import yuku.ambilwarna.AmbilWarnaDialog;

/*
Configuration screen of the 5x2 verse widget: verse preview, tag filters, backgrounds, margins and ads.
 */

public class CatMemoConfig_5x2_v3 extends AppCompatActivity implements BillingProvider {
    private static final SecureRandom random = new SecureRandom();
    int MaxwidthWidget_int;
    SharedPreferences.Editor PE;
    ImageView backImageView;
    ImageView backcolor1;
    ImageView backcolor10;
    ImageView backcolor10border;
    ImageView backcolor11;
    ImageView backcolor11border;
    ImageView backcolor12;
    ImageView backcolor12border;
    ImageView backcolor13;
    ImageView backcolor13border;
    ImageView backcolor14;
    ImageView backcolor14border;
    ImageView backcolor15;
    ImageView backcolor15border;
    ImageView backcolor16;
    ImageView backcolor16border;
    ImageView backcolor17;
    ImageView backcolor17border;
    ImageView backcolor18;
    ImageView backcolor18border;
    ImageView backcolor19;
    ImageView backcolor19border;
    ImageView backcolor1border;
    ImageView backcolor2;
    ImageView backcolor20;
    ImageView backcolor20border;
    ImageView backcolor21;
    ImageView backcolor21border;
    ImageView backcolor22;
    ImageView backcolor22border;
    ImageView backcolor23;
    ImageView backcolor23border;
    ImageView backcolor24;
    ImageView backcolor24border;
    ImageView backcolor2border;
    ImageView backcolor3;
    ImageView backcolor3border;
    ImageView backcolor4;
    ImageView backcolor4border;
    ImageView backcolor5;
    ImageView backcolor5border;
    ImageView backcolor6;
    ImageView backcolor6border;
    ImageView backcolor7;
    ImageView backcolor7border;
    ImageView backcolor8;
    ImageView backcolor8border;
    ImageView backcolor9;
    ImageView backcolor9border;
    FrameLayout backgroundsettingframelayout;
    ImageView backgroundsettingimageView;
    TextView backtextview;
    ImageView box_iconimageView;
    ImageView btn_quit_margin;
    ImageView btn_set_margin;
    ImageView cancelimageView;
    TextView cancelimageViewtextView;
    /**
     * Pending margin in the margin dialog, 1 to 4. It is written to MARGIN only by btn_set_margin.
     */
    int chosen_margin;
    ImageView config_marginimageViewborder;
    Dialog filterDialog;
    ImageView filterimageView;
    ImageView filterpositiveimageView;
    ImageView filterselectallimageView;
    ImageView filterunselectallimageView;
    ImageView forwardImageView;
    ImageView helpImageView;
    /**
     * i, j and k are fields shared by the margin dialog loops. A click handler never sees a useful
     * loop value in them.
     */
    int i;
    private InterstitialAd interstitial;
    private Item item;
    private ItemDAO itemDAO;
    List<Item> itemListFiltered;
    int j;
    int k;
    ImageView languageImageView;
    Dialog languagesDialog;
    ImageView luckydrawimageView;
    RelativeLayout luckydrawlayout;
    AdView mAdView;
    private MyExpandableListViewAdapter mAdapter;
    private ExpandableListView mExpandableListView;
    private List<String> mGroupNameList;
    private List<List<String>> mItemNameList;
    ImageView margin_previewBackgroundimageView;
    TextView margin_previewTexttextView;
    Dialog margindialog;
    FrameLayout marginframelayout;
    ImageView marginimageView;
    LinearLayout memoconfig;
    ImageView notificationAppImage1;
    ImageView notificationAppImage2;
    ImageView notificationAppImage3;
    TextView notificationAppName;
    TextView notificationContent;
    ImageView notificationImageView;
    ImageView notification_Cancel;
    ImageView notification_Ok;
    ImageView notification_nonetworkOK;
    Dialog notificationdialog;
    ImageView notifiicationIcon;
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsPE;
    ScrollView previewBackgroundScrollView;
    ImageView previewBackgroundimageView;
    Dialog previewBackgroundimagedialog;
    TextView previewTexttextView;
    TextView previewTexttextView_invisible;
    Dialog refreshRateDialog;
    TextView refreshTimeTextView;
    Button refreshfreqButton;
    Dialog refreshfreqpickerDialog;
    ImageView refreshrateimageView;
    Button refreshtimeButton;
    Dialog refreshtimepickerDialog;
    private RewardedAd rewardedAd;
    ImageView rewardedImageView;
    ImageView rewardedImageView2;
    Dialog rewardeddialog;
    Dialog rewardeddialog2;
    ImageView rewardednegativeimageView;
    ImageView rewardednegativeimageView2;
    ImageView rewardedpositiveimageView;
    ImageView rewardedpositiveimageView2;
    TextView rewardedtextView;
    TextView rewardedtextView2;
    ImageView saveimageView;
    TextView savetextView;
    ImageView settingimageView;
    SharedPreferences settings;
    ImageView shareimageView;
    ImageView star1imageView;
    ImageView star2imageView;
    ImageView star3imageView;
    ImageView storeImageView;
    FrameLayout textcolorframelayout;
    ImageView textcolorimageView;
    Vibrator vibrator;
    int widgetId;
    /**
     * Swatch picked in the app background dialog, 1 to 24. It is saved to BACKCOLOR only by the
     * Save button.
     */
    int backcolor_chosen = 1;
    /**
     * BACKCOLOR as it was when the background dialog opened. Cancel and back restore the screen to
     * it.
     */
    int prev_backcolor = 1;
    /**
     * Index N - 1 holds the option view for margin N, from 1 to 4.
     */
    ImageView[] margindialogimageView = new ImageView[4];
    ImageView[] marginimageViewborder = new ImageView[4];

    /**
     * Builds the whole configuration screen and then sets the defaults, the update notice, the
     * verse preview, the backgrounds and every button handler. Missing TEXTUPDATE* and tagfilter
     * keys are created before anything reads them. The verse shown can change here when its
     * scheduled time has passed. The widget is refreshed when a valid widget id is set.
     */
    void initMemoConfig() {

        setContentView(R.layout.memoconfig_5x2_v3);

        // First-run defaults. Each key is written only when it is missing, so values saved by the
        // user are never replaced. TEXTUPDATETIME records when the defaults were created.
        if (!settings.contains("TEXTUPDATETIME")) {
            settings.edit().putLong("TEXTUPDATETIME",
                    Calendar.getInstance().getTime().getTime()).apply();
        }
        if (!settings.contains("TEXTUPDATERATE")) {
            // 24 * 60 * 60 = 86,400 seconds, stored as 86,400,000 ms. This matches TEXTUPDATENUM 1
            // with TEXTUPDATEUNIT 2 (days), so the count, unit and rate describe the same one-day
            // period.
            long rate = 24 * 60 * 60 * 1L;
            settings.edit().putLong("TEXTUPDATERATE",
                    rate * 1000L).apply();
        }
        if (!settings.contains("TEXTUPDATENUM")) {
            settings.edit().putInt("TEXTUPDATENUM",
                    1).apply();
        }
        if (!settings.contains("TEXTUPDATEUNIT")) {
            settings.edit().putInt("TEXTUPDATEUNIT",
                    2).apply();
        }
        // The first automatic verse change is one day from now. After that, each change moves
        // forward by TEXTUPDATERATE from this time.
        if (!settings.contains("TEXTUPNEXTUPDATETIME")) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1);
            settings.edit().putLong("TEXTUPNEXTUPDATETIME",
                    calendar.getTime().getTime()).apply();
        }
        // The default filter selects tags 0 to 29. The loop builds "0:1:2:...:29:", and the
        // trailing ":" is harmless because String.split drops trailing empty strings. That gives
        // 30 entries. Every later reader splits this same key on ":", and the filter dialog writes
        // it back in the same "tag:" form. The value is written with commit(), which writes
        // synchronously, before the filtered list is built further down.
        if (!settings.contains("tagfilter")) {
            String tagStr = "";
            for (int i = 0; i < 30; i++) {
                tagStr = tagStr + Integer.toString(i) + ":";
            }
            settings.edit().putString("tagfilter",
                    tagStr).commit();
        }

        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
        mAdView = findViewById(R.id.adView);

        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        rewardedAd = createAndLoadRewardedAd();

        checkIfshowAds();

        // Max available VM memory, in kilobytes.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // 1/8th of the available memory.
        final int cacheSize = maxMemory / 8;

        deleteCache(getApplicationContext());

        new InitDiskCacheTask().execute(this);

        // PE edits settings, the same preferences the widget values are read from. Each commit()
        // through it is visible to the reads that follow.
        PE = settings.edit();

        // -1 is Animation.INFINITE. With REVERSE the icon pulses forward and back, one second each
        // way, until clearAnimation() is called when the reward is earned.
        sa_rewarded.setDuration(1000);
        sa_rewarded.setRepeatCount(-1);
        sa_rewarded.setRepeatMode(Animation.REVERSE);

        sa_rewarded2.setDuration(1000);
        sa_rewarded2.setRepeatCount(-1);
        sa_rewarded2.setRepeatMode(Animation.REVERSE);

        rewardedImageView = findViewById(R.id.rewardedImageView);

        rewardedImageView2 = findViewById(R.id.rewardedImageView2);
        rewardedImageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rewardeddialog2 = new Dialog(CatMemoConfig_5x2_v3.this);
                rewardeddialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rewardeddialog2.setContentView(R.layout.two_button_dialog);
                rewardeddialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rewardeddialog2.show();

                rewardedpositiveimageView2 =
                        (ImageView) rewardeddialog2.findViewById(R.id.positiveButtonimageView);
                rewardednegativeimageView2 =
                        (ImageView) rewardeddialog2.findViewById(R.id.negativeButtonimageView);

                rewardedtextView2 =
                        (TextView) rewardeddialog2.findViewById(R.id.twobuttonmsgtextView);
                rewardedtextView2.setText(getResources().getString(R.string.rewardedvideo2));

                rewardedpositiveimageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Finish is set to false before each action that opens an ad, a chooser,
                        // the store, the filter or the language list from this screen. The help
                        // button instead closes the screen with finish().
                        Finish = false;

                        // When no rewarded ad has loaded yet, the tap does nothing and the confirm
                        // dialog stays open until the user cancels it.
                        if (rewardedAd.isLoaded()) {
                            Activity activityContext = CatMemoConfig_5x2_v3.this;
                            RewardedAdCallback adCallback = new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdOpened() {
                                    // Ad opened.
                                    rewardeddialog2.dismiss();
                                }

                                @Override
                                public void onRewardedAdClosed() {
                                    // Ad closed.
                                    // Preload the next video ad.
                                    rewardedAd = createAndLoadRewardedAd();
                                    rewardeddialog2.dismiss();
                                }

                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem reward) {
                                    // User earned reward.

                                    final Dialog completerewarddialog = new Dialog(CatMemoConfig_5x2_v3.this);
                                    completerewarddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    completerewarddialog.setContentView(R.layout.one_button_dialog);
                                    completerewarddialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    completerewarddialog.show();

                                    ImageView completerewardpositiveimageView =
                                            (ImageView) completerewarddialog.findViewById(R.id.positiveButtonimageView);
                                    TextView completerewardmsgtextView =
                                            (TextView) completerewarddialog.findViewById(R.id.onebuttonmsgtextView);

                                    // The second reward hides the banner for this screen and
                                    // records REWARD2TIME. The first reward only advances the
                                    // stars.
                                    mAdView.setVisibility(View.INVISIBLE);

                                    prefsPE.putLong("REWARD2TIME", Calendar.getInstance().getTime().getTime());
                                    prefsPE.commit();

                                    completerewardmsgtextView.setText(getResources().getString(R.string.completereward2));

                                    rewardedImageView2.clearAnimation();
                                    rewardedImageView2.setVisibility(View.INVISIBLE);

                                    rewardeddialog2.dismiss();

                                    completerewardpositiveimageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            completerewarddialog.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void onRewardedAdFailedToShow(int errorCode) {
                                    // Ad failed to display.
                                    rewardeddialog2.dismiss();
                                }
                            };
                            rewardedAd.show(activityContext, adCallback);
                        }
                    }
                });
                rewardednegativeimageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rewardeddialog2.dismiss();
                    }
                });
            }
        });

        rewardedImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rewardeddialog = new Dialog(CatMemoConfig_5x2_v3.this);
                rewardeddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rewardeddialog.setContentView(R.layout.two_button_dialog);
                rewardeddialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rewardeddialog.show();

                rewardedpositiveimageView =
                        (ImageView) rewardeddialog.findViewById(R.id.positiveButtonimageView);
                rewardednegativeimageView =
                        (ImageView) rewardeddialog.findViewById(R.id.negativeButtonimageView);

                rewardedtextView =
                        (TextView) rewardeddialog.findViewById(R.id.twobuttonmsgtextView);
                rewardedtextView.setText(getResources().getString(R.string.rewardedvideo));

                rewardedpositiveimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Finish = false;

                        if (rewardedAd.isLoaded()) {
                            Activity activityContext = CatMemoConfig_5x2_v3.this;
                            RewardedAdCallback adCallback = new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdOpened() {
                                    // Ad opened.
                                    rewardeddialog.dismiss();
                                }

                                @Override
                                public void onRewardedAdClosed() {
                                    // Ad closed.
                                    // Preload the next video ad.
                                    rewardedAd = createAndLoadRewardedAd();
                                    rewardeddialog.dismiss();
                                }

                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem reward) {
                                    // User earned reward.

                                    final Dialog completerewarddialog = new Dialog(CatMemoConfig_5x2_v3.this);
                                    completerewarddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    completerewarddialog.setContentView(R.layout.one_button_dialog);
                                    completerewarddialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    completerewarddialog.show();

                                    ImageView completerewardpositiveimageView =
                                            (ImageView) completerewarddialog.findViewById(R.id.positiveButtonimageView);
                                    TextView completerewardmsgtextView =
                                            (TextView) completerewarddialog.findViewById(R.id.onebuttonmsgtextView);

                                    // STARNUM counts from 0 to 3. Each earned reward adds one
                                    // star, and the three star views show that count. At 3 the
                                    // count stays at 3, but REWARDTIME is still updated.
                                    int raffleno = prefs.getInt("STARNUM", 0);
                                    if (raffleno == 0) {
                                        prefsPE.putInt("STARNUM", 1);
                                        prefsPE.commit();
                                        star1imageView.setVisibility(View.VISIBLE);
                                        star2imageView.setVisibility(View.INVISIBLE);
                                        star3imageView.setVisibility(View.INVISIBLE);
                                    } else if (raffleno == 1) {
                                        prefsPE.putInt("STARNUM", 2);
                                        prefsPE.commit();
                                        star1imageView.setVisibility(View.VISIBLE);
                                        star2imageView.setVisibility(View.VISIBLE);
                                        star3imageView.setVisibility(View.INVISIBLE);
                                    } else if (raffleno == 2) {
                                        prefsPE.putInt("STARNUM", 3);
                                        prefsPE.commit();
                                        star1imageView.setVisibility(View.VISIBLE);
                                        star2imageView.setVisibility(View.VISIBLE);
                                        star3imageView.setVisibility(View.VISIBLE);
                                    }

                                    prefsPE.putLong("REWARDTIME", Calendar.getInstance().getTime().getTime());
                                    prefsPE.commit();

                                    completerewardmsgtextView.setText(getResources().getString(R.string.completereward));

                                    rewardedImageView.clearAnimation();
                                    rewardedImageView.setVisibility(View.INVISIBLE);

                                    rewardeddialog.dismiss();

                                    completerewardpositiveimageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            completerewarddialog.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void onRewardedAdFailedToShow(int errorCode) {
                                    // Ad failed to display.
                                    rewardeddialog.dismiss();
                                }
                            };
                            rewardedAd.show(activityContext, adCallback);
                        }
                    }
                });
                rewardednegativeimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rewardeddialog.dismiss();
                    }
                });
            }
        });

        sa_notification.setDuration(1000);
        sa_notification.setRepeatCount(-1);
        sa_notification.setRepeatMode(Animation.REVERSE);

        notificationImageView = findViewById(R.id.notificationImageView);

        // APPUPDATEFLAG, set by the server check below, makes the notice bell visible and pulsing.
        // The animation starts only when it is not already running, so a running pulse is not
        // restarted.
        if (settings.getBoolean("APPUPDATEFLAG", false)) {
            notificationImageView.setVisibility(View.VISIBLE);
            if (!sa_notification.hasStarted() || sa_notification.hasEnded()) {
                notificationImageView.startAnimation(sa_notification);
            }
        } else {
            notificationImageView.setVisibility(View.INVISIBLE);
        }

        notificationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ConnectivityManager conMgr =
                        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no active network. Both null and
                // a disconnected network take the offline branch.
                if (!(activeNetwork != null && activeNetwork.isConnected())) {

                    notificationdialog = new Dialog(CatMemoConfig_5x2_v3.this);
                    notificationdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    notificationdialog.setContentView(R.layout.notification_nonetwork);
                    notificationdialog.show();

                    notification_nonetworkOK =
                            (ImageView) notificationdialog.findViewById(R.id.notification_Ok);

                    notification_nonetworkOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notificationdialog.dismiss();
                        }
                    });

                } else {

                    // Opening the notice with a network connection marks it as seen.
                    // APPUPDATENUM_CURRENT takes the stored notice number, and the later server
                    // check compares against that value. Without a connection, only the no-network
                    // dialog appears. The flag and the animation are left alone, so the bell keeps
                    // pulsing until a connected tap.
                    PE.putBoolean("APPUPDATEFLAG", false);
                    PE.putInt("APPUPDATENUM_CURRENT",
                            settings.getInt("APPUPDATENUM", 0));
                    PE.commit();

                    notificationImageView.clearAnimation();
                    notificationImageView.setVisibility(View.INVISIBLE);

                    notificationdialog = new Dialog(CatMemoConfig_5x2_v3.this);
                    notificationdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    notificationdialog.setContentView(R.layout.notification);
                    notificationdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    notificationdialog.show();

                    notificationAppName =
                            (TextView) notificationdialog.findViewById(R.id.notificationAppName);
                    notificationContent =
                            (TextView) notificationdialog.findViewById(R.id.notificationContent);

                    notificationAppImage1 = (ImageView) notificationdialog.findViewById(R.id.notificationAppImage1);
                    notificationAppImage2 = (ImageView) notificationdialog.findViewById(R.id.notificationAppImage2);
                    notificationAppImage3 = (ImageView) notificationdialog.findViewById(R.id.notificationAppImage3);
                    notifiicationIcon = (ImageView) notificationdialog.findViewById(R.id.notifiicationIcon);
                    notification_Ok =
                            (ImageView) notificationdialog.findViewById(R.id.notification_Ok);
                    notification_Cancel =
                            (ImageView) notificationdialog.findViewById(R.id.notification_Cancel);

                    // Each picture and the icon are fetched by a separate task from the URLs
                    // stored with the notice. An empty string is passed when a key is missing.
                    new DownloadImageTask((ImageView) notificationdialog.findViewById(R.id.notificationAppImage1)).execute(settings.getString("APPUPDATEIMAGE1", ""));
                    new DownloadImageTask((ImageView) notificationdialog.findViewById(R.id.notificationAppImage2)).execute(settings.getString("APPUPDATEIMAGE2", ""));
                    new DownloadImageTask((ImageView) notificationdialog.findViewById(R.id.notificationAppImage3)).execute(settings.getString("APPUPDATEIMAGE3", ""));

                    new DownloadImageTask((ImageView) notificationdialog.findViewById(R.id.notifiicationIcon)).execute(settings.getString("APPUPDATEICON", ""));

                    // R.string.lang selects which stored name and which message text are shown. 4
                    // uses the JPN name, 3 the CHN name and 2 the HK name. Any other value uses
                    // the ENG name with the English link text. The link target is always
                    // APPUPDATEURL, inserted into the href.
                    if (Integer.parseInt(getString(R.string.lang)) == 4) {
                        notificationAppName.setText(settings.getString("APPUPDATENAMEJPN", ""));
                        String notificationstr = "ダウンロードしないと上のメモの背景が使えないよ！<a href="
                                + settings.getString("APPUPDATEURL", "")
                                + ">ここ</a>をタップしてすぐダウンロード！";
                        notificationContent.setText(Html.fromHtml(notificationstr));
                        // LinkMovementMethod is needed for the anchor produced by Html.fromHtml to
                        // respond to taps. Without it the link text shows but does nothing.
                        notificationContent.setMovementMethod(LinkMovementMethod.getInstance());
                    } else if (Integer.parseInt(getString(R.string.lang)) == 3) {
                        notificationAppName.setText(settings.getString("APPUPDATENAMECHN", ""));
                        String notificationstr = "不想失去以上便利贴，立即<a href="
                                + settings.getString("APPUPDATEURL", "")
                                + ">按此</a>下载!";
                        notificationContent.setText(Html.fromHtml(notificationstr));
                        notificationContent.setMovementMethod(LinkMovementMethod.getInstance());
                    } else if (Integer.parseInt(getString(R.string.lang)) == 2) {
                        notificationAppName.setText(settings.getString("APPUPDATENAMEHK", ""));
                        String notificationstr = "不想失去以上便利貼，立即<a href="
                                + settings.getString("APPUPDATEURL", "")
                                + ">按此</a>下載!";
                        notificationContent.setText(Html.fromHtml(notificationstr));
                        notificationContent.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        notificationAppName.setText(settings.getString("APPUPDATENAMEENG", ""));
                        String notificationstr = "<a href="
                                + settings.getString("APPUPDATEURL", "")
                                + ">Don't wanna lose the above memo backgrounds? Click here to download NOW!</a>";
                        notificationContent.setText(Html.fromHtml(notificationstr));
                        notificationContent.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    // Every picture, the icon and the OK button open APPUPDATEURL in a browser and
                    // close the dialog. Only Cancel closes it without opening the link.
                    notificationAppImage1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(settings.getString("APPUPDATEURL", "")));
                            startActivity(browserIntent);
                            notificationdialog.dismiss();
                        }
                    });

                    notificationAppImage2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(settings.getString("APPUPDATEURL", "")));
                            startActivity(browserIntent);
                            notificationdialog.dismiss();
                        }
                    });

                    notificationAppImage3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(settings.getString("APPUPDATEURL", "")));
                            startActivity(browserIntent);
                            notificationdialog.dismiss();
                        }
                    });

                    notifiicationIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(settings.getString("APPUPDATEURL", "")));
                            startActivity(browserIntent);
                            notificationdialog.dismiss();
                        }
                    });

                    notification_Ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(settings.getString("APPUPDATEURL", "")));
                            startActivity(browserIntent);
                            notificationdialog.dismiss();
                        }
                    });

                    notification_Cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notificationdialog.dismiss();
                        }
                    });
                }
            }
        });

        // This block refreshes the stored update notice at most about once a day. APPUPDATETIME is
        // read with "now" as its default. When the key is missing, the difference is 0, which
        // meets the "<= 0" test below, so the first launch and any launch after the "C" reset
        // always fetch. A stored time later than the current clock gives a negative difference,
        // and that also forces a fetch.
        Long getapptimeout = Calendar.getInstance().getTime().getTime() - settings.getLong("APPUPDATETIME",
                Calendar.getInstance().getTime().getTime());
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. This fits in an int, so the product cannot
        // overflow before it is compared with the Long. A fetch runs when at least a day has
        // passed since APPUPDATETIME, or when the difference is zero or negative. APPUPDATETIME is
        // written only when a notice is stored as shown. If the server reports an already seen
        // notice, the key is not touched, so the same check repeats on every launch after the
        // first day.
        if (getapptimeout >= 24 * 60 * 60 * 1000 || getapptimeout <= 0) {

            try {
                getURLData task = new getURLData();
                // execute(...).get() waits here for the download to finish before parsing. Every
                // value read below comes from this one response string.
                String output = task.execute(AppUpdateURL).get();
                // The response is split on "|" (escaped because split takes a regex). At least 13
                // fields are read, indexes 0 to 12. A shorter response throws
                // ArrayIndexOutOfBoundsException at the first missing index. A newword that is not
                // "C", not "F" and not an integer throws NumberFormatException. Both are swallowed
                // by the catch below, and no preference is changed in either case.
                String[] elements = output.split("\\|");

                String MEMOUPDATE = elements[0];
                String newword = elements[1];
                String updatetype = elements[2];
                String noticefrom = elements[3];
                String noticefrom_chn = elements[4];
                String noticefrom_hk = elements[5];
                String noticecontent = elements[6];
                String noticeiconurl = elements[7];
                String noticeadpic1url = elements[8];
                String noticeadpic2url = elements[9];
                String noticeadpic3url = elements[10];
                String currentver = elements[11];
                String lang = elements[12];

                // Field 0 must contain the marker text MEMOUPDATE, and field 12 must not be "35".
                // Any other response is ignored without touching the stored notice.
                if (MEMOUPDATE.contains("MEMOUPDATE") && !lang.equals("35")) {
                    // "C" clears every APPUPDATE key, including APPUPDATETIME. With that key gone,
                    // the timing check above sees a zero difference on the next launch and fetches
                    // again at once. The bell icon is not hidden here. It stays as it was until
                    // the screen is built again and reads APPUPDATEFLAG as false.
                    if (newword.equals("C")) {

                        PE.remove("APPUPDATEFLAG");
                        PE.remove("APPUPDATENUM");
                        PE.remove("APPUPDATENUM_CURRENT");
                        PE.remove("APPUPDATENAMEENG");
                        PE.remove("APPUPDATENAMEJPN");
                        PE.remove("APPUPDATENAMECHN");
                        PE.remove("APPUPDATENAMEHK");
                        PE.remove("APPUPDATEURL");
                        PE.remove("APPUPDATEICON");
                        PE.remove("APPUPDATEIMAGE1");
                        PE.remove("APPUPDATEIMAGE2");
                        PE.remove("APPUPDATEIMAGE3");
                        PE.remove("APPUPDATETIME");
                        PE.commit();
                    } else if (newword.equals("F")) {
                        // "F" forces the notice to show whatever the user has already seen. The
                        // notice number stored is field 11 (currentver), not newword. The stored
                        // fields map as follows: 2 is the English name, 3 the Japanese name, 4 the
                        // CHN name, 5 the HK name, 6 the link opened on tap, 7 the icon, and 8 to
                        // 10 the three pictures.
                        notificationImageView.setVisibility(View.VISIBLE);
                        // Same guard as at startup: a pulse already running is left as it is.
                        if (!sa_notification.hasStarted() || sa_notification.hasEnded()) {
                            notificationImageView.startAnimation(sa_notification);
                        }
                        PE.putBoolean("APPUPDATEFLAG", true);
                        PE.putInt("APPUPDATENUM",
                                Integer.parseInt(currentver));
                        PE.putString("APPUPDATENAMEENG", updatetype);
                        PE.putString("APPUPDATENAMEJPN", noticefrom);
                        PE.putString("APPUPDATENAMECHN", noticefrom_chn);
                        PE.putString("APPUPDATENAMEHK", noticefrom_hk);
                        PE.putString("APPUPDATEURL", noticecontent);
                        PE.putString("APPUPDATEICON", noticeiconurl);
                        PE.putString("APPUPDATEIMAGE1", noticeadpic1url);
                        PE.putString("APPUPDATEIMAGE2", noticeadpic2url);
                        PE.putString("APPUPDATEIMAGE3", noticeadpic3url);
                        PE.putLong("APPUPDATETIME",
                                Calendar.getInstance().getTime().getTime());
                        PE.commit();
                    } else {
                        // A numeric newword is the notice number. The notice stays hidden only
                        // when two things hold: its number is at or below APPUPDATENUM_CURRENT,
                        // the number recorded when the user last opened a notice, and less than 14
                        // days have passed since APPUPDATETIME. 14 * 24 * 60 * 60 * 1000 =
                        // 1,209,600,000 ms, still below the int limit of 2,147,483,647. Example:
                        // notice 5 is stored on day 0 and opened, so CURRENT becomes 5. A fetch on
                        // day 3 that returns 5 hides it. A fetch on day 15 that returns 5 shows it
                        // again and resets APPUPDATETIME to that day.
                        if ((Integer.parseInt(newword) <= settings.getInt("APPUPDATENUM_CURRENT", 0))
                                && getapptimeout < 14 * 24 * 60 * 60 * 1000) {
                            PE.putBoolean("APPUPDATEFLAG", false);
                            PE.commit();
                            notificationImageView.clearAnimation();
                            notificationImageView.setVisibility(View.INVISIBLE);
                        } else {
                            // A newer notice number, or an old one past the 14-day window, is
                            // stored as the current notice. APPUPDATETIME restarts the one-day and
                            // 14-day windows from now.
                            notificationImageView.setVisibility(View.VISIBLE);
                            if (!sa_notification.hasStarted() || sa_notification.hasEnded()) {
                                notificationImageView.startAnimation(sa_notification);
                            }
                            PE.putBoolean("APPUPDATEFLAG", true);
                            PE.putInt("APPUPDATENUM",
                                    Integer.parseInt(newword));
                            PE.putString("APPUPDATENAMEENG", updatetype);
                            PE.putString("APPUPDATENAMEJPN", noticefrom);
                            PE.putString("APPUPDATENAMECHN", noticefrom_chn);
                            PE.putString("APPUPDATENAMEHK", noticefrom_hk);
                            PE.putString("APPUPDATEURL", noticecontent);
                            PE.putString("APPUPDATEICON", noticeiconurl);
                            PE.putString("APPUPDATEIMAGE1", noticeadpic1url);
                            PE.putString("APPUPDATEIMAGE2", noticeadpic2url);
                            PE.putString("APPUPDATEIMAGE3", noticeadpic3url);
                            PE.putLong("APPUPDATETIME",
                                    Calendar.getInstance().getTime().getTime());
                            PE.commit();
                        }
                    }
                }

            } catch (Exception e) {

            }
        }

        // On every start, backgrounds 1 to 4 of each of the 11 tabs are set to true. That is 4 x
        // 11 = 44 keys, for example "BACKGROUNDNUM_" + Suffix.TAB1 + "_1". They are written in one
        // commit after the loop.
        for (int i = 1; i < 5; i++) {
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB1 + "_" + Integer.toString(i),
                    true);
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB2 + "_" + Integer.toString(i),
                    true);
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB3 + "_" + Integer.toString(i),
                    true);
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB4 + "_" + Integer.toString(i),
                    true);
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB5 + "_" + Integer.toString(i),
                    true);
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB6 + "_" + Integer.toString(i),
                    true);
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB7 + "_" + Integer.toString(i),
                    true);
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB8 + "_" + Integer.toString(i),
                    true);
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB9 + "_" + Integer.toString(i),
                    true);
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB10 + "_" + Integer.toString(i),
                    true);
            prefsPE.putBoolean("BACKGROUNDNUM_" + Suffix.TAB11 + "_" + Integer.toString(i),
                    true);
        }
        prefsPE.commit();

        // maxwidth is in dp. It is converted once to pixels here, and every later layout change
        // that uses the widget width reads MaxwidthWidget_int.
        maxwidth = MaxwidthWidget(getApplicationContext(), widgetId);
        if (maxwidth != 0) {
            MaxwidthWidget_int = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, maxwidth, getResources()
                            .getDisplayMetrics());

        }

        // This list holds every item carrying at least one selected tag. An item with several
        // selected tags is added only once, matched by getId(). The inner scan is linear, so
        // building the list costs about (items found) x (list size) comparisons.
        itemListFiltered = new ArrayList<>();
        String tagfilter = settings.getString("tagfilter", "");
        // An empty tagfilter string splits into a single empty entry, so getAllByTag is called
        // once with "".
        List<String> tagfilterlist = Arrays.asList(tagfilter.split(":"));
        for (String tagfiltercell : tagfilterlist) {
            List<Item> newList = itemDAO.getAllByTag("data", tagfiltercell);
            for (Item newitem : newList) {
                boolean checkitemadd = false;
                for (Item listitem : itemListFiltered) {
                    if (listitem.getId() == newitem.getId()) {
                        checkitemadd = true;
                        break;
                    }
                }
                if (!checkitemadd) itemListFiltered.add(newitem);
            }
        }

        backgroundsettingframelayout = findViewById(R.id.backgroundsettingframelayout);
        marginframelayout = findViewById(R.id.marginframelayout);
        textcolorframelayout = findViewById(R.id.textcolorframelayout);

        luckydrawlayout = findViewById(R.id.luckydrawlayout);

        previewBackgroundimageView = findViewById(R.id.previewBackgroundimageView);

        settingimageView = findViewById(R.id.settingimageView);
        refreshrateimageView = findViewById(R.id.refreshrateimageView);
        filterimageView = findViewById(R.id.filterimageView);
        shareimageView = findViewById(R.id.shareimageView);

        previewTexttextView = findViewById(R.id.previewTexttextView);
        previewTexttextView_invisible = findViewById(R.id.previewTexttextView_invisible);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        textcolorimageView = findViewById(R.id.textcolorimageView);

        backgroundsettingimageView = findViewById(R.id.backgroundsettingimageView);

        storeImageView = findViewById(R.id.storeImageView);

        marginimageView = findViewById(R.id.marginimageView);

        memoconfig = findViewById(R.id.memoconfig);

        luckydrawimageView = findViewById(R.id.luckydrawimageView);

        box_iconimageView = findViewById(R.id.box_iconimageView);

        star1imageView = findViewById(R.id.star1imageView);
        star2imageView = findViewById(R.id.star2imageView);
        star3imageView = findViewById(R.id.star3imageView);

        InitalizeStar();

        config_marginimageViewborder = findViewById(R.id.marginimageViewborder);

        refreshTimeTextView = findViewById(R.id.refreshTimeTextView);
        updateNextUpdateTime();

        helpImageView = findViewById(R.id.helpImageView);

        languageImageView = findViewById(R.id.languageImageView);

        backImageView = findViewById(R.id.backImageView);
        forwardImageView = findViewById(R.id.forwardImageView);

        previewBackgroundScrollView = findViewById(R.id.previewBackgroundScrollView);

        // A left swipe on the preview shows the next verse and a right swipe the previous one,
        // matching the forward and back buttons.
        previewBackgroundScrollView.setOnTouchListener(new OnSwipeTouchListener(CatMemoConfig_5x2_v3.this) {
            @Override
            public void onSwipeLeft() {
                nextVerse();
            }

            @Override
            public void onSwipeRight() {
                previousVerse();
            }

        });


        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousVerse();
            }
        });

        forwardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextVerse();
            }
        });

        helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Help receives the widget size 5 and this widget's id, and this screen closes.
                // Any unsaved choices in open dialogs are dropped.
                Intent helpIntent = new Intent(CatMemoConfig_5x2_v3.this, HelpPage.class);
                helpIntent.putExtra("EXTRA_APPWIDGET_SIZE", 5);
                helpIntent.putExtra("EXTRA_APPWIDGET_ID", widgetId);
                startActivity(helpIntent);
                finish();
            }
        });

        shareimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Finish = false;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the preview exactly as shown, including the source line,
                // followed by a blank line and the share_from string.
                sendIntent.putExtra(Intent.EXTRA_TEXT, previewTexttextView.getText().toString()
                        + "\n\n" + getResources().getText(R.string.share_from));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, null));
            }
        });

        filterimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Finish = false;

                String tagfilter = settings.getString("tagfilter", "");

                filterDialog = new Dialog(CatMemoConfig_5x2_v3.this);
                filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                filterDialog.setContentView(R.layout.filter_setting);
                filterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                filterDialog.show();

                filterpositiveimageView = filterDialog.findViewById(R.id.positiveButtonimageView);
                filterselectallimageView = filterDialog.findViewById(R.id.selectAllButtonimageView);
                filterunselectallimageView = filterDialog.findViewById(R.id.unselectAllButtonimageView);
                mExpandableListView = filterDialog.findViewById(R.id.expendlist);
                // Removing the group indicator hides the expand arrow. Whether a group expands is
                // decided by the click listener below.
                mExpandableListView.setGroupIndicator(null);

                initExpandableListData();
                mAdapter = new MyExpandableListViewAdapter(CatMemoConfig_5x2_v3.this, mGroupNameList, mItemNameList);
                mExpandableListView.setAdapter(mAdapter);
                mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        // Groups without a name cannot be expanded.
                        return mGroupNameList.get(groupPosition).isEmpty();
                    }
                });

                filterselectallimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This changes every checkbox state in the adapter at once. The
                        // notifyDataSetChanged that follows is what redraws them.
                        mAdapter.setCheckChanged(true);

                        //must notify data change
                        mAdapter.notifyDataSetChanged();
                    }
                });

                filterunselectallimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapter.setCheckChanged(false);

                        //must notify data change
                        mAdapter.notifyDataSetChanged();
                    }
                });

                filterpositiveimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String tagfilter = "";
                        boolean nofilter = true;
                        // Only checked entries are kept, each written as "key:". The result has
                        // the same form as the default tagfilter, for example "3:7:". When nothing
                        // is checked, nofilter stays true. The error dialog is then shown and the
                        // stored filter is left unchanged.
                        for (Map.Entry<String, Boolean> entry : mAdapter.getcheckBoxStates().entrySet()) {
                            if (entry.getValue()) {
                                tagfilter += entry.getKey() + ":";
                                nofilter = false;
                            }
                        }
                        if (!nofilter) {
                            // rowIdFilterChk stays true only if the verse now shown, TEXTROWID, is
                            // missing from every selected tag. That is the one case where a new
                            // verse is picked below. If it is still covered by the new filter, the
                            // preview and widget keep it.
                            long rowIdCurrent = settings.getLong("TEXTROWID", 0);
                            List<String> tagfilterlist_chk = Arrays.asList(tagfilter.split(":"));
                            boolean rowIdFilterChk = true;
                            for (String tagfiltercell : tagfilterlist_chk) {
                                List<Item> newitemList = itemDAO.getAllByTag("data", tagfiltercell);
                                for (Item newitem : newitemList) {
                                    if (newitem.getId() == rowIdCurrent) {
                                        rowIdFilterChk = false;
                                        break;
                                    }
                                }
                            }

                            // The filter is saved before itemListFiltered is rebuilt, because the
                            // rebuild reads the key back from settings. apply() updates the
                            // in-memory values at once, so the read two lines down already sees
                            // the new string.
                            settings.edit().putString("tagfilter",
                                    tagfilter).apply();
                            filterDialog.dismiss();

                            itemListFiltered = new ArrayList<>();
                            List<String> tagfilterlist = Arrays.asList(settings.getString("tagfilter", "").split(":"));
                            for (String tagfiltercell : tagfilterlist) {
                                List<Item> newList = itemDAO.getAllByTag("data", tagfiltercell);
                                for (Item newitem : newList) {
                                    boolean checkitemadd = false;
                                    for (Item listitem : itemListFiltered) {
                                        if (listitem.getId() == newitem.getId()) {
                                            checkitemadd = true;
                                            break;
                                        }
                                    }
                                    if (!checkitemadd) itemListFiltered.add(newitem);
                                }
                            }

                            // The current verse is not in the new filter: pick a random one from it.
                            if (rowIdFilterChk) {
                                // The random pick uses the same two-step rule as the timed change
                                // further down: a random tag, then a random item in that tag. A
                                // tag with no items makes nextInt(0) throw. The checked tags
                                // therefore each need at least one item.
                                List<String> tagfilterlist_ch = Arrays.asList(settings.getString("tagfilter", "").split(":"));
                                Random randomtag = new Random();
                                int randomtagint = randomtag.nextInt(tagfilterlist_ch.size());

                                String selectedTag = tagfilterlist_ch.get(randomtagint);
                                List<Item> itemListFiltered_ch = new ArrayList<>();
                                itemListFiltered_ch = itemDAO.getAllByTag("data", selectedTag);
                                // The chosen item's id becomes TEXTROWID, and the preview is
                                // filled from a fresh read of that row.
                                int randomIndex = randomtag.nextInt(itemListFiltered_ch.size());
                                long newrowid = itemListFiltered_ch.get(randomIndex).getId();

                                // The new row id is saved before the widget is updated. The widget
                                // update at the end of this branch then shows the same verse as
                                // the preview.
                                settings.edit().putLong("TEXTROWID",
                                        newrowid).apply();
                                item = itemDAO.get("data", newrowid);

                                // language_key selects which translation and source fill the
                                // preview. "ja", "zh_CN", "zh", "ko" and "fr" each use their own
                                // fields. "en_niv" uses the NIV sentence with the English source.
                                // Any other value, including the default "en_kjv", uses the KJV
                                // sentence.
                                if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                                    previewTexttextView.setText(item.getSentence_jp() + "\n" + item.getSource_jp());
                                } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                                    previewTexttextView.setText(item.getSentence_cn() + "\n" + item.getSource_cn());
                                } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                                    previewTexttextView.setText(item.getSentence_zh() + "\n" + item.getSource_zh());
                                } else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                                    previewTexttextView.setText(item.getSentence_ko() + "\n" + item.getSource_ko());
                                } else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                                    previewTexttextView.setText(item.getSentence_fr() + "\n" + item.getSource_fr());
                                } else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                                    previewTexttextView.setText(item.getSentence_en_niv() + "\n" + item.getSource_en());
                                } else {
                                    previewTexttextView.setText(item.getSentence_en_kjv() + "\n" + item.getSource_en());
                                }

                                // INVALID_APPWIDGET_ID means this screen was opened without a
                                // widget id. The widget update is then skipped and only the
                                // preview changes.
                                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                                    CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(CatMemoConfig_5x2_v3.this, AppWidgetManager.getInstance(CatMemoConfig_5x2_v3.this), widgetId);
                                }
                            }

                        } else {
                            // Shown when no tag is checked. The dialog stays open so the selection
                            // can be corrected.
                            final Dialog filtererrdialog = new Dialog(CatMemoConfig_5x2_v3.this);
                            filtererrdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            filtererrdialog.setContentView(R.layout.one_button_dialog);
                            filtererrdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            filtererrdialog.show();

                            ImageView filtererrpositiveimageView =
                                    (ImageView) filtererrdialog.findViewById(R.id.positiveButtonimageView);
                            TextView filtererrmsgtextView =
                                    (TextView) filtererrdialog.findViewById(R.id.onebuttonmsgtextView);

                            filtererrmsgtextView.setText(getResources().getString(R.string.filtererr));

                            filtererrpositiveimageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    filtererrdialog.dismiss();
                                }
                            });

                        }
                    }
                });
            }
        });

        languageImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                languagesDialog = new Dialog(CatMemoConfig_5x2_v3.this);
                languagesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                languagesDialog.setContentView(R.layout.language_setting_dialog);
                languagesDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                RelativeLayout lang1Row = languagesDialog.findViewById(R.id.langRow1);
                RelativeLayout lang2Row = languagesDialog.findViewById(R.id.langRow2);
                RelativeLayout lang3Row = languagesDialog.findViewById(R.id.langRow3);
                RelativeLayout lang4Row = languagesDialog.findViewById(R.id.langRow4);
                RelativeLayout lang5Row = languagesDialog.findViewById(R.id.langRow5);
                RelativeLayout lang6Row = languagesDialog.findViewById(R.id.langRow6);
                RelativeLayout lang7Row = languagesDialog.findViewById(R.id.langRow7);
                TextView langtextView1 = languagesDialog.findViewById(R.id.lang1);
                TextView langtextView2 = languagesDialog.findViewById(R.id.lang2);
                TextView langtextView3 = languagesDialog.findViewById(R.id.lang3);
                TextView langtextView4 = languagesDialog.findViewById(R.id.lang4);
                TextView langtextView5 = languagesDialog.findViewById(R.id.lang5);
                TextView langtextView6 = languagesDialog.findViewById(R.id.lang6);
                TextView langtextView7 = languagesDialog.findViewById(R.id.lang7);

                // Each language row and its text label store the same code in language_key. Both
                // are wired so a tap on either part of the row counts. setUpTextSize receives the
                // same code.
                lang1Row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "en_kjv").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("en_kjv");
                    }
                });

                lang2Row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "en_niv").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("en_niv");
                    }
                });


                lang3Row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "zh").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("zh");
                    }
                });

                lang4Row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "zh_CN").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("zh_CN");
                    }
                });

                lang5Row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "ja").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("ja");
                    }
                });

                lang6Row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "ko").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("ko");
                    }
                });
                lang7Row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "fr").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("fr");
                    }
                });

                langtextView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "en_kjv").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("en_kjv");
                    }
                });


                langtextView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "en_niv").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("en_niv");
                    }
                });

                langtextView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "zh").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("zh");
                    }
                });


                langtextView4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "zh_CN").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("zh_CN");
                    }
                });

                langtextView5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "ja").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("ja");
                    }
                });

                langtextView6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "ko").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("ko");
                    }
                });

                langtextView7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Finish = false;
                        prefs.edit().putString("language_key", "fr").commit();
                        languagesDialog.dismiss();
                        setUpTextSize("fr");
                    }
                });


                languagesDialog.show();
            }
        });

        // Hides the soft keyboard if a view still has focus when the screen is rebuilt.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        previewTexttextView.setTextColor(settings.getInt("TEXTCOLOR", Color.BLACK));

        // ALPHA runs from 0 to 255 as transparency. It is turned into view opacity with (255 -
        // ALPHA) / 255. Example: 0 gives 1.0 (opaque), 51 gives 0.8, and 255 gives 0.0
        // (invisible).
        previewBackgroundimageView.setAlpha((255 - settings.getInt("ALPHA", 0)) / 255.0f);

        // When the scheduled update time has passed, pick a new random verse and schedule the next update.
        Long gettimeout = Calendar.getInstance().getTime().getTime() - settings.getLong("TEXTUPNEXTUPDATETIME",
                Calendar.getInstance().getTime().getTime());
        long rowIdCurrent = settings.getLong("TEXTROWID", 1);
        // gettimeout is the current time minus TEXTUPNEXTUPDATETIME. Zero or more means the
        // scheduled change time has been reached. A new verse is then picked and saved as
        // TEXTROWID before the preview reads it below. Otherwise rowIdCurrent keeps the stored id,
        // or 1 when none is stored.
        if (gettimeout >= 0) {

            // The pick has two steps. First a random tag is chosen, then a random item within that
            // tag, so items are not equally likely. Example: with tag A holding 2 items and tag B
            // holding 100, each A item is picked with probability 1/2 * 1/2 = 1/4, and each B item
            // with 1/2 * 1/100 = 1/200. Both calls to nextInt need a positive bound. If the chosen
            // tag has no items, nextInt(0) throws IllegalArgumentException.
            List<String> tagfilterlist_ch = Arrays.asList(settings.getString("tagfilter", "").split(":"));
            Random random = new Random();
            int randomtagint = random.nextInt(tagfilterlist_ch.size());
            String selectedTag = tagfilterlist_ch.get(randomtagint);
            List<Item> itemListFiltered_ch = new ArrayList<>();
            itemListFiltered_ch = itemDAO.getAllByTag("data", selectedTag);
            int randomIndex = random.nextInt(itemListFiltered_ch.size());
            rowIdCurrent = itemListFiltered_ch.get(randomIndex).getId();

            // The next change time moves forward by exactly one TEXTUPDATERATE from the old
            // scheduled time, not from now. This keeps the time of day fixed. Example: next time
            // 08:00 with a one-day rate gives 08:00 the following day, even if the screen opens at
            // 15:00. After a gap longer than one period, the new value can still be in the past.
            // In that case the next launch picks again and advances one more period.
            long updateStamp = settings.getLong("TEXTUPNEXTUPDATETIME",
                    Calendar.getInstance().getTime().getTime()) + settings.getLong("TEXTUPDATERATE",
                    24 * 60 * 60 * 1 * 1000L);
            settings.edit().putLong("TEXTUPNEXTUPDATETIME",
                    updateStamp).apply();

            settings.edit().putLong("TEXTROWID",
                    rowIdCurrent).apply();

            // This refreshes the label so it shows the time just stored.
            updateNextUpdateTime();

        }


        // The preview always shows the row in rowIdCurrent, either the stored one or the one just
        // picked, in the language from language_key.
        item = itemDAO.get("data", rowIdCurrent);
        if (prefs.getString("language_key", "en_kjv").equals("ja")) {
            previewTexttextView.setText(item.getSentence_jp() + "\n" + item.getSource_jp());
        } else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
            previewTexttextView.setText(item.getSentence_cn() + "\n" + item.getSource_cn());
        } else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
            previewTexttextView.setText(item.getSentence_zh() + "\n" + item.getSource_zh());
        } else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
            previewTexttextView.setText(item.getSentence_ko() + "\n" + item.getSource_ko());
        } else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
            previewTexttextView.setText(item.getSentence_fr() + "\n" + item.getSource_fr());
        } else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
            previewTexttextView.setText(item.getSentence_en_niv() + "\n" + item.getSource_en());
        } else {
            previewTexttextView.setText(item.getSentence_en_kjv() + "\n" + item.getSource_en());
        }

        // The widget is updated after TEXTROWID may have changed above, so it shows the same verse
        // as the preview.
        if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(CatMemoConfig_5x2_v3.this, AppWidgetManager.getInstance(CatMemoConfig_5x2_v3.this), widgetId);
        }

        // MaxwidthWidget returns the widget's width in dp, or 0 when not known. Only a non-zero
        // value caps the preview width in pixels and lets the picture size itself within that cap.
        if (maxwidth != 0) {
            previewBackgroundimageView.setAdjustViewBounds(true);
            previewBackgroundimageView.setMaxWidth(MaxwidthWidget_int);
            previewBackgroundimageView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            previewBackgroundimageView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            previewTexttextView.setTextSize(previewTexttextView.getTextSize()-2);
        }
        // Layout is requested again after the sizes change, so the new widths and heights take
        // effect.
        previewBackgroundimageView.requestLayout();
        previewTexttextView.requestLayout();

        // BACKGROUND 0 is the plain-colour memo. The preview is sized from the 5x2 dimension
        // resources, not from the picture. When the widget reports its own size, that size is
        // applied next.
        if (settings.getInt("BACKGROUND", 1) == 0) {
            previewBackgroundimageView.setAdjustViewBounds(false);
            // getDimension returns pixels. Dividing by density gives dp, truncated to an int, and
            // applyDimension converts back to pixels. Example: a 320 dp width at density 2.0 gives
            // 640 px, then 320, then 640 px. A fractional dp value loses its fraction on the way.
            previewBackgroundimageView.setMaxWidth(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (int) (getResources().getDimension(R.dimen.widget5x2_width)
                                    / getResources().getDisplayMetrics().density
                            ), getResources().getDisplayMetrics()));
            previewBackgroundimageView.getLayoutParams().width =
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (int) (getResources().getDimension(R.dimen.widget5x2_width)
                                    / getResources().getDisplayMetrics().density
                            ), getResources().getDisplayMetrics());
            previewBackgroundimageView.getLayoutParams().height =
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (int) (getResources().getDimension(R.dimen.widget5x2_height)
                                    / getResources().getDisplayMetrics().density
                            ), getResources().getDisplayMetrics());

            // The text area is 2 dp narrower and 4 dp shorter than the background, so the text
            // sits inside the coloured rectangle.
            previewTexttextView.getLayoutParams().width =
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (int) (getResources().getDimension(R.dimen.widget5x2_width)
                                    / getResources().getDisplayMetrics().density
                                    - 2
                            ), getResources().getDisplayMetrics());
            previewTexttextView.getLayoutParams().height =
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            (int) (getResources().getDimension(R.dimen.widget5x2_height)
                                    / getResources().getDisplayMetrics().density
                                    - 4
                            ), getResources().getDisplayMetrics());

            if (maxwidth != 0) {
                previewBackgroundimageView.getLayoutParams().width = MaxwidthWidget_int;
                previewBackgroundimageView.setMaxWidth(MaxwidthWidget_int);
                // Here the 2 is subtracted in pixels, because MaxwidthWidget_int is already in
                // pixels. In the resource-based sizing above, the 2 was in dp.
                previewTexttextView.getLayoutParams().width = MaxwidthWidget_int - 2;
                previewTexttextView_invisible.getLayoutParams().width = MaxwidthWidget_int - 2;
                // A height of 0 leaves the height taken from the dimension resource.
                float maxheight = MaxheightWidget(getApplicationContext(), widgetId);
                if (maxheight != 0) {
                    int maxheight_int = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, maxheight, getResources()
                                    .getDisplayMetrics());
                    previewBackgroundimageView.getLayoutParams().height = maxheight_int;
                    previewTexttextView.setTextSize(previewTexttextView.getTextSize()-2);
                }
            }

            // The image is cleared to transparent so the BACKGROUNDCOLOR fill behind it shows. The
            // default 0xFFFFCF40 has alpha FF, so it is fully opaque.
            previewBackgroundimageView.setImageResource(android.R.color.transparent);
            previewBackgroundimageView.setBackgroundColor(
                    settings.getInt("BACKGROUNDCOLOR",
                            0xFFFFCF40));

            // The margin icon is greyed because the plain-colour memo has no margin options. The
            // margin tap handler shows an explanation in this case.
            marginimageView.setImageResource(R.drawable.margin3_grey);
            config_marginimageViewborder.setBackgroundColor(Color.LTGRAY);
        } else {
            // With a picture background, the view keeps the picture's aspect ratio. The view's own
            // background is made transparent, so the areas the mask cuts away show the screen
            // behind it.
            previewBackgroundimageView.setAdjustViewBounds(true);

            marginimageView.setImageResource(R.drawable.margin3);
            // With a picture background the margin icon is shown in colour with an orange border.
            config_marginimageViewborder.setBackgroundColor(0xFFFF9933);

            previewBackgroundimageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            MaskedDrawablePorterDuffSrcIn maskimg = new MaskedDrawablePorterDuffSrcIn();
            // The picture name is BACKGROUNDID + "_5x2" + BACKGROUNDIDSUFFIX. With defaults this
            // is "background1_5x2_tab1". Pictures and masks are all requested at 320 by 128 so
            // that they line up when the mask is applied.
            maskimg.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                    getResources().getIdentifier(
                            settings.getString("BACKGROUNDID", "background1")
                                    + "_5x2"
                                    + settings.getString("BACKGROUNDIDSUFFIX",
                                    "_tab1"),
                            "drawable",
                            getPackageName()),
                    320,
                    128));
            // The mask follows MARGIN: values 1 to 3 use mask_p1 to mask_p3, and anything else
            // uses mask_p4.
            if (settings.getInt("MARGIN", 1) == 1) {
                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                        getResources().getIdentifier(
                                "mask_p1_5x2",
                                "drawable",
                                getPackageName()),
                        320,
                        128));
            } else if (settings.getInt("MARGIN", 1) == 2) {
                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                        getResources().getIdentifier(
                                "mask_p2_5x2",
                                "drawable",
                                getPackageName()),
                        320,
                        128));
            } else if (settings.getInt("MARGIN", 1) == 3) {
                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                        getResources().getIdentifier(
                                "mask_p3_5x2",
                                "drawable",
                                getPackageName()),
                        320,
                        128));
            } else {
                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                        getResources().getIdentifier(
                                "mask_p4_5x2",
                                "drawable",
                                getPackageName()),
                        320,
                        128));
            }
            previewBackgroundimageView.setImageDrawable(maskimg);

        }

        // BACKCOLOR 1 to 24 selects the app background "app_back<N>". Any other value falls back
        // to app_back1. The settings dialog and its cancel handlers use the same mapping.
        if (settings.getInt("BACKCOLOR", 1) == 1) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back1",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 2) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back2",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 3) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back3",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 4) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back4",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 5) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back5",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 6) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back6",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 7) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back7",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 8) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back8",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 9) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back9",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 10) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back10",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 11) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back11",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 12) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back12",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 13) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back13",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 14) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back14",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 15) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back15",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 16) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back16",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 17) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back17",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 18) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back18",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 19) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back19",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 20) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back20",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 21) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back21",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 22) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back22",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 23) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back23",
                    "drawable",
                    getPackageName()));
        } else if (settings.getInt("BACKCOLOR", 1) == 24) {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back24",
                    "drawable",
                    getPackageName()));
        } else {
            memoconfig.setBackgroundResource(getResources().getIdentifier(
                    "app_back1",
                    "drawable",
                    getPackageName()));
        }

        // The lucky draw image, the box icon and all three stars lead to the same StarClick.
        luckydrawimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarClick();
            }
        });

        box_iconimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarClick();
            }
        });

        star1imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarClick();
            }
        });

        star2imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarClick();
            }
        });

        star3imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarClick();
            }
        });

        refreshrateimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is local and final because the inner picker handlers dismiss it after
                // saving.
                final Dialog refreshrateDialog = new Dialog(CatMemoConfig_5x2_v3.this);
                refreshrateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                refreshrateDialog.setContentView(R.layout.update_rate_dialog);
                refreshrateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                refreshrateDialog.show();

                // Both buttons are fields so that the nested picker dialogs can write their
                // choices into the button text.
                refreshtimeButton = (Button) refreshrateDialog.findViewById(R.id.timeButton);
                refreshfreqButton = (Button) refreshrateDialog.findViewById(R.id.frequencyButton);

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(settings.getLong("TEXTUPNEXTUPDATETIME", Calendar.getInstance().getTime().getTime()));
                // Locale.ENGLISH keeps the digits ASCII and the form "HH:mm", 24-hour. The time
                // picker splits this string on ":", and the save handler cuts it at fixed
                // positions 0 to 2 and 3 to 5. Other locales could produce digits that
                // Integer.parseInt does not accept.
                SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                final String datetostr = df.format(calendar.getTime());
                refreshtimeButton.setText(datetostr);

                // TEXTUPDATEUNIT uses 0 for minutes, 1 for hours and 2 for days. The same indexes
                // are the positions in the unit picker, and the code written on save follows them
                // too.
                final int freqnumdb = settings.getInt("TEXTUPDATENUM", 1);
                final int frequnitdb = settings.getInt("TEXTUPDATEUNIT", 2);
                String frequnitStr = "";
                if (frequnitdb == 0) {
                    frequnitStr = getResources().getString(R.string.minutes);
                } else if (frequnitdb == 1) {
                    frequnitStr = getResources().getString(R.string.hours);
                } else {
                    frequnitStr = getResources().getString(R.string.days);
                }
                // The button text "<number> <unit>" is the only place the pending frequency is
                // kept. The save handler below splits this text on the first space to recover both
                // parts.
                refreshfreqButton.setText(freqnumdb + " " + frequnitStr);

                refreshfreqButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        refreshfreqpickerDialog = new Dialog(CatMemoConfig_5x2_v3.this);
                        refreshfreqpickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        refreshfreqpickerDialog.setContentView(R.layout.freq_picker_dialog);
                        refreshfreqpickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        refreshfreqpickerDialog.show();

                        final NumberPicker freqNumberPicker = (NumberPicker) refreshfreqpickerDialog.findViewById(R.id.numberPicker);
                        // For hours and days the count runs from 1 to 60. The minutes case below
                        // narrows it to 30 to 60.
                        freqNumberPicker.setMinValue(1);
                        freqNumberPicker.setMaxValue(60);
                        freqNumberPicker.setValue(settings.getInt("TEXTUPDATENUM", 1));

                        final NumberPicker freqPicker = (NumberPicker) refreshfreqpickerDialog.findViewById(R.id.Picker);
                        String[] freqvals = {getResources().getString(R.string.minutes),
                                getResources().getString(R.string.hours),
                                getResources().getString(R.string.days)};
                        freqPicker.setMinValue(0);
                        freqPicker.setMaxValue(freqvals.length - 1);
                        freqPicker.setDisplayedValues(freqvals);
                        freqPicker.setValue(settings.getInt("TEXTUPDATEUNIT", 2));

                        // Minutes allow 30 to 60 only.
                        if (freqPicker.getValue() == 0) {
                            freqNumberPicker.setMinValue(30);
                            freqNumberPicker.setMaxValue(60);
                            if (freqNumberPicker.getValue() < 30) {
                                freqNumberPicker.setValue(30);
                            }
                        }

                        freqPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                            @Override
                            public void onValueChange(NumberPicker picker, int i, int i1) {
                                if (i1 == 0) {
                                    freqNumberPicker.setMinValue(30);
                                    freqNumberPicker.setMaxValue(60);
                                    if (freqNumberPicker.getValue() < 30) {
                                        freqNumberPicker.setValue(30);
                                    }
                                } else {
                                    freqNumberPicker.setMinValue(1);
                                    freqNumberPicker.setMaxValue(60);
                                }
                            }
                        });

                        ImageView freqpickerpostive = refreshfreqpickerDialog.findViewById(R.id.positiveButtonimageView);
                        ImageView freqpickernegative = refreshfreqpickerDialog.findViewById(R.id.negativeButtonimageView);

                        freqpickernegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreshfreqpickerDialog.dismiss();
                            }
                        });

                        freqpickerpostive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This only changes the button text. Nothing is saved until the
                                // refresh-rate dialog's own positive button is pressed, and
                                // cancelling that dialog drops the choice.
                                String freqnum = Integer.toString(freqNumberPicker.getValue());
                                String frequnit = "";

                                if (freqPicker.getValue() == 0) {
                                    frequnit = getResources().getString(R.string.minutes);
                                } else if (freqPicker.getValue() == 1) {
                                    frequnit = getResources().getString(R.string.hours);
                                } else {
                                    frequnit = getResources().getString(R.string.days);
                                }

                                refreshfreqButton.setText(freqnum + " " + frequnit);
                                refreshfreqpickerDialog.dismiss();
                            }
                        });
                    }
                });

                refreshtimeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        refreshtimepickerDialog = new Dialog(CatMemoConfig_5x2_v3.this);
                        refreshtimepickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        refreshtimepickerDialog.setContentView(R.layout.time_picker_dialog);
                        refreshtimepickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        refreshtimepickerDialog.show();

                        // The picker starts from datetostr, the time shown when the refresh-rate
                        // dialog opened. It does not start from a time picked since then, so
                        // reopening the picker shows the original time again.
                        String refreshtime = datetostr;
                        String hourstr = refreshtime.split(":")[0];
                        String minstr = refreshtime.split(":")[1];
                        // This strips one leading zero before parsing. Example: "07:05" gives hour
                        // "7" and minute "5".
                        if (hourstr.startsWith("0")) {
                            hourstr = hourstr.substring(1);
                        }

                        if (minstr.startsWith("0")) {
                            minstr = minstr.substring(1);
                        }

                        final NumberPicker numberhourPicker = (NumberPicker) refreshtimepickerDialog.findViewById(R.id.numberPicker);
                        numberhourPicker.setMinValue(0);
                        numberhourPicker.setMaxValue(23);
                        // The hour range 0 to 23 matches the 24-hour "HH" format above.
                        numberhourPicker.setValue(Integer.parseInt(hourstr));
                        numberhourPicker.setFormatter(new NumberPicker.Formatter() {
                            @Override
                            public String format(int value) {
                                // Values are shown with two digits, so 5 shows as "05". This
                                // matches the padding written to the button on confirm.
                                return String.format("%02d", value);
                            }
                        });

                        final NumberPicker numberminPicker = (NumberPicker) refreshtimepickerDialog.findViewById(R.id.Picker);
                        numberminPicker.setMinValue(0);
                        numberminPicker.setMaxValue(59);
                        numberminPicker.setValue(Integer.parseInt(minstr));
                        numberminPicker.setFormatter(new NumberPicker.Formatter() {
                            @Override
                            public String format(int value) {
                                return String.format("%02d", value);
                            }
                        });

                        final ImageView timepickerpostive = refreshtimepickerDialog.findViewById(R.id.positiveButtonimageView);
                        ImageView timepickernegative = refreshtimepickerDialog.findViewById(R.id.negativeButtonimageView);

                        timepickernegative.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreshtimepickerDialog.dismiss();
                            }
                        });

                        timepickerpostive.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String hournum_pk;
                                // Hours and minutes are padded to two digits. The button text
                                // therefore always has the exact form "HH:mm" that the save
                                // handler cuts at fixed positions.
                                if (numberhourPicker.getValue() < 10) {
                                    hournum_pk = "0" + Integer.toString(numberhourPicker.getValue());
                                } else {
                                    hournum_pk = Integer.toString(numberhourPicker.getValue());
                                }
                                String minnum_pk;
                                if (numberminPicker.getValue() < 10) {
                                    minnum_pk = "0" + Integer.toString(numberminPicker.getValue());
                                } else {
                                    minnum_pk = Integer.toString(numberminPicker.getValue());
                                }
                                refreshtimeButton.setText(hournum_pk + ":" + minnum_pk);
                                refreshtimepickerDialog.dismiss();
                            }
                        });
                    }
                });

                ImageView positiveButtonimageView =
                        (ImageView) refreshrateDialog.findViewById(R.id.positiveButtonimageView);
                ImageView negativeButtonimageView =
                        (ImageView) refreshrateDialog.findViewById(R.id.negativeButtonimageView);

                negativeButtonimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshrateDialog.dismiss();
                    }
                });

                positiveButtonimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button texts here are the pending choices from both pickers. This
                        // handler is the only place that saves them.
                        String alarmTimestr = refreshtimeButton.getText().toString();
                        String freqTimestr = refreshfreqButton.getText().toString();
                        String freqnum = freqTimestr.split(" ")[0];
                        String frequnit = freqTimestr.split(" ")[1];
                        int frequnitpk = 0;
                        long freqpk = 60;
                        // The unit word is compared with the same string resources the pickers
                        // used. Any text that matches neither minutes nor hours falls into the
                        // days branch.
                        if (frequnit.equals(getResources().getString(R.string.minutes))) {
                            freqpk = 60;
                            frequnitpk = 0;
                        } else if (frequnit.equals(getResources().getString(R.string.hours))) {
                            freqpk = 60 * 60;
                            frequnitpk = 1;
                        } else {
                            freqpk = 24 * 60 * 60;
                            frequnitpk = 2;
                        }

                        settings.edit().putInt("TEXTUPDATENUM",
                                Integer.parseInt(freqnum)).apply();
                        settings.edit().putInt("TEXTUPDATEUNIT",
                                frequnitpk).apply();
                        // freqpk is a long, so the product is computed in long arithmetic.
                        // Example: 30 minutes gives 60 * 30 * 1000 = 1,800,000 ms. 60 days gives
                        // 86,400 * 60 * 1000 = 5,184,000,000 ms, which is above the int limit and
                        // is why the long matters.
                        settings.edit().putLong("TEXTUPDATERATE",
                                freqpk * Integer.parseInt(freqnum) * 1000L).apply();

                        // Characters 0 to 2 are the hour and 3 to 5 the minute. This relies on the
                        // two-digit "HH:mm" form written by both the date format and the time
                        // picker.
                        String hourstr_pk = refreshtimeButton.getText().toString().substring(0, 2);
                        if (hourstr_pk.startsWith("0")) {
                            hourstr_pk = hourstr_pk.substring(1, 2);
                        }
                        int hournum_pk = Integer.parseInt(hourstr_pk);

                        String minstr_pk = refreshtimeButton.getText().toString().substring(3, 5);
                        if (minstr_pk.startsWith("0")) {
                            minstr_pk = minstr_pk.substring(1, 2);
                        }
                        int minnum_pk = Integer.parseInt(minstr_pk);

                        // The new time is today at the chosen hour and minute. Seconds and
                        // milliseconds are left as the current ones.
                        Date gettime_pk = new Date();
                        Calendar gettimecalendar_pk = Calendar.getInstance();
                        gettimecalendar_pk.setTime(gettime_pk);
                        gettimecalendar_pk.set(Calendar.HOUR_OF_DAY, hournum_pk);
                        gettimecalendar_pk.set(Calendar.MINUTE, minnum_pk);

                        Log.d("Debug", "gettime: " + gettimecalendar_pk.getTime());
                        Log.d("Debug", "gettime timediff: " + (gettimecalendar_pk.getTime().getTime()
                                - Calendar.getInstance().getTime().getTime()));

                        // A time already passed today is scheduled for tomorrow.
                        if (gettimecalendar_pk.getTime().getTime() - Calendar.getInstance().getTime().getTime() < 0) {

                            gettimecalendar_pk.add(Calendar.DATE, 1);
                        }

                        Log.d("Debug", "gettime after add day: " + gettimecalendar_pk.getTime());

                        // The chosen time replaces the next change time directly. The period saved
                        // above only takes effect once this time has passed and the next step is
                        // computed from it.
                        settings.edit().putLong("TEXTUPNEXTUPDATETIME",
                                gettimecalendar_pk.getTime().getTime()).apply();

                        // Refreshes the label with the time just saved.
                        updateNextUpdateTime();

                        refreshrateDialog.dismiss();
                    }
                });
            }
        });

        marginimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With BACKGROUND 0 the memo uses a plain colour, not a picture, and no mask
                // applies. The margin dialog is replaced by an explanation. The greyed margin icon
                // set during startup matches this.
                if (settings.getInt("BACKGROUND", 1) == 0) {

                    final Dialog nomarginexpdialog = new Dialog(CatMemoConfig_5x2_v3.this);
                    nomarginexpdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    nomarginexpdialog.setContentView(R.layout.one_button_dialog);
                    nomarginexpdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    nomarginexpdialog.show();

                    ImageView nomarginpositiveimageView =
                            (ImageView) nomarginexpdialog.findViewById(R.id.positiveButtonimageView);
                    TextView nomarginonebuttonmsgtextView =
                            (TextView) nomarginexpdialog.findViewById(R.id.onebuttonmsgtextView);

                    nomarginonebuttonmsgtextView.setText(getResources().getString(R.string.nomargin));

                    nomarginpositiveimageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nomarginexpdialog.dismiss();
                        }
                    });
                } else {
                    margindialog = new Dialog(CatMemoConfig_5x2_v3.this);
                    margindialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    margindialog.setContentView(R.layout.margin_setting_5x2_v3);
                    margindialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    btn_set_margin = margindialog.findViewById(R.id.btn_set_margin);
                    btn_quit_margin = margindialog.findViewById(R.id.btn_quit_margin);
                    margin_previewBackgroundimageView = margindialog.findViewById(R.id.margin_previewBackgroundimageView);
                    margin_previewTexttextView = margindialog.findViewById(R.id.margin_previewTexttextView);

                    for (i = 1; i < 5; i++) {
                        margindialogimageView[i - 1] =
                                (ImageView) margindialog.findViewById(getResources().getIdentifier(
                                        "margin" + i + "imageView",
                                        "id",
                                        getPackageName()));
                    }
                    // Option 1 shows the background picture with no mask. Options 2 to 4 show the
                    // same picture cut by mask_p2, mask_p3 and mask_p4. The picture name is built
                    // from the BACKGROUND number, for example "background3_5x2_tab1". The preview
                    // below instead uses the BACKGROUNDID string.
                    margindialogimageView[0].setImageBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "background" + settings.getInt("BACKGROUND", 1)
                                            + "_" + "5x2"
                                            + settings.getString("BACKGROUNDIDSUFFIX",
                                            "_tab1"),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));

                    MaskedDrawablePorterDuffSrcIn maskimg2 = new MaskedDrawablePorterDuffSrcIn();
                    maskimg2.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "background" + settings.getInt("BACKGROUND", 1)
                                            + "_" + "5x2"
                                            + settings.getString("BACKGROUNDIDSUFFIX",
                                            "_tab1"),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    maskimg2.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "mask_p2_5x2",
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    margindialogimageView[1].setImageDrawable(maskimg2);

                    MaskedDrawablePorterDuffSrcIn maskimg3 = new MaskedDrawablePorterDuffSrcIn();
                    maskimg3.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "background" + settings.getInt("BACKGROUND", 1)
                                            + "_" + "5x2"
                                            + settings.getString("BACKGROUNDIDSUFFIX",
                                            "_tab1"),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    maskimg3.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "mask_p3_5x2",
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    margindialogimageView[2].setImageDrawable(maskimg3);

                    MaskedDrawablePorterDuffSrcIn maskimg4 = new MaskedDrawablePorterDuffSrcIn();
                    maskimg4.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "background" + settings.getInt("BACKGROUND", 1)
                                            + "_" + "5x2"
                                            + settings.getString("BACKGROUNDIDSUFFIX",
                                            "_tab1"),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    maskimg4.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "mask_p4_5x2",
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    margindialogimageView[3].setImageDrawable(maskimg4);

                    for (j = 1; j < 5; j++) {
                        marginimageViewborder[j - 1] =
                                (ImageView) margindialog.findViewById(getResources().getIdentifier(
                                        "margin" + j + "imageViewborder",
                                        "id",
                                        getPackageName()));
                    }

                    for (k = 1; k < 5; k++) {
                        marginimageViewborder[k - 1].setVisibility(View.INVISIBLE);
                    }

                    // MARGIN is expected to be 1 to 4. It is used directly as an index minus one
                    // into the four border views.
                    chosen_margin = settings.getInt("MARGIN", 1);
                    marginimageViewborder[chosen_margin - 1].setVisibility(View.VISIBLE);

                    // The margin preview copies the main preview's text and colour, so only the
                    // mask differs between them.
                    margin_previewTexttextView.setText(previewTexttextView.getText());
                    margin_previewTexttextView.setTextColor(settings.getInt("TEXTCOLOR", Color.BLACK));
                    if (maxwidth != 0) {
                        margin_previewBackgroundimageView.setAdjustViewBounds(true);
                        margin_previewBackgroundimageView.setMaxWidth(MaxwidthWidget_int);
                        margin_previewBackgroundimageView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        margin_previewBackgroundimageView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        margin_previewTexttextView.setTextSize(margin_previewTexttextView.getTextSize()-2);
                    }
                    margin_previewBackgroundimageView.requestLayout();
                    margin_previewTexttextView.requestLayout();

                    // The same ALPHA to opacity mapping as the main preview: (255 - ALPHA) / 255.
                    margin_previewBackgroundimageView.setAlpha((255 - settings.getInt("ALPHA", 0)) / 255.0f);
                    MaskedDrawablePorterDuffSrcIn maskimg = new MaskedDrawablePorterDuffSrcIn();
                    maskimg.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    settings.getString("BACKGROUNDID", "background1")
                                            + "_5x2"
                                            + settings.getString("BACKGROUNDIDSUFFIX",
                                            "_tab1"),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));

                    if (settings.getInt("MARGIN", 1) == 1) {
                        maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                getResources().getIdentifier(
                                        "mask_p1_5x2",
                                        "drawable",
                                        getPackageName()),
                                320,
                                128));
                        margin_previewBackgroundimageView.setImageDrawable(maskimg);
                    } else if (settings.getInt("MARGIN", 1) == 2) {
                        maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                getResources().getIdentifier(
                                        "mask_p2_5x2",
                                        "drawable",
                                        getPackageName()),
                                320,
                                128));
                        margin_previewBackgroundimageView.setImageDrawable(maskimg);
                    } else if (settings.getInt("MARGIN", 1) == 3) {
                        maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                getResources().getIdentifier(
                                        "mask_p3_5x2",
                                        "drawable",
                                        getPackageName()),
                                320,
                                128));
                        margin_previewBackgroundimageView.setImageDrawable(maskimg);
                    } else {
                        maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                getResources().getIdentifier(
                                        "mask_p4_5x2",
                                        "drawable",
                                        getPackageName()),
                                320,
                                128));
                        margin_previewBackgroundimageView.setImageDrawable(maskimg);
                    }

                    // The dialog is shown before the option handlers are attached. Their views
                    // exist from setContentView, so taps work as soon as the handlers are set.
                    margindialog.show();

                    // The loop counter j is a field, so it is already 5 when any click arrives.
                    // Each handler therefore works out its margin and border from the id of the
                    // clicked view, not from the loop index.
                    for (j = 1; j < 5; j++) {
                        margindialogimageView[j - 1].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                for (k = 1; k < 5; k++) {
                                    marginimageViewborder[k - 1].setVisibility(View.INVISIBLE);
                                }
                                margindialog.findViewById(getResources().getIdentifier(
                                        getResources().getResourceEntryName(v.getId()) + "border",
                                        "id",
                                        getPackageName())).setVisibility(View.VISIBLE);
                                // The margin number is taken from the id name "margin<N>imageView".
                                String marginidname = getResources().getResourceEntryName(v.getId());
                                // Example: the id name "margin3imageView" splits on "imageView" to
                                // give "margin3", then on "margin" to give "3". The ids in
                                // margin_setting_5x2_v3 must keep the "margin<N>imageView" and
                                // "margin<N>imageViewborder" naming for this parsing and the
                                // border lookup above to work.
                                marginidname = marginidname.split("imageView")[0];
                                marginidname = marginidname.split("margin")[1].trim();
                                // chosen_margin is only pending here. It is saved to MARGIN only
                                // when btn_set_margin is pressed. Leaving with btn_quit_margin
                                // keeps the stored margin.
                                chosen_margin = Integer.parseInt(marginidname);

                                MaskedDrawablePorterDuffSrcIn maskimg = new MaskedDrawablePorterDuffSrcIn();
                                maskimg.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                                        getResources().getIdentifier(
                                                settings.getString("BACKGROUNDID", "background1")
                                                        + "_5x2"
                                                        + settings.getString("BACKGROUNDIDSUFFIX",
                                                        "_tab1"),
                                                "drawable",
                                                getPackageName()),
                                        320,
                                        128));

                                // Only 1 to 4 can come from the id parsing. Any other number
                                // leaves the preview as it was.
                                if (chosen_margin == 1) {
                                    maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                            getResources().getIdentifier(
                                                    "mask_p1_5x2",
                                                    "drawable",
                                                    getPackageName()),
                                            320,
                                            128));
                                    margin_previewBackgroundimageView.setImageDrawable(maskimg);
                                } else if (chosen_margin == 2) {
                                    maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                            getResources().getIdentifier(
                                                    "mask_p2_5x2",
                                                    "drawable",
                                                    getPackageName()),
                                            320,
                                            128));
                                    margin_previewBackgroundimageView.setImageDrawable(maskimg);
                                } else if (chosen_margin == 3) {
                                    maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                            getResources().getIdentifier(
                                                    "mask_p3_5x2",
                                                    "drawable",
                                                    getPackageName()),
                                            320,
                                            128));
                                    margin_previewBackgroundimageView.setImageDrawable(maskimg);
                                } else if (chosen_margin == 4) {
                                    maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                            getResources().getIdentifier(
                                                    "mask_p4_5x2",
                                                    "drawable",
                                                    getPackageName()),
                                            320,
                                            128));
                                    margin_previewBackgroundimageView.setImageDrawable(maskimg);
                                }
                            }
                        });
                    }

                    btn_set_margin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // PE is an editor of settings. After commit() the MARGIN read just
                            // below returns chosen_margin, so the main preview gets the newly
                            // chosen mask.
                            PE.putInt("MARGIN", chosen_margin);
                            PE.commit();

                            MaskedDrawablePorterDuffSrcIn maskimg = new MaskedDrawablePorterDuffSrcIn();
                            maskimg.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                                    getResources().getIdentifier(
                                            settings.getString("BACKGROUNDID", "background1")
                                                    + "_5x2"
                                                    + settings.getString("BACKGROUNDIDSUFFIX",
                                                    "_tab1"),
                                            "drawable",
                                            getPackageName()),
                                    320,
                                    128));

                            // MARGIN 1 to 3 select mask_p1 to mask_p3. Any other value uses
                            // mask_p4. The same mapping is repeated wherever a mask is built in
                            // this screen.
                            if (settings.getInt("MARGIN", 1) == 1) {
                                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                        getResources().getIdentifier(
                                                "mask_p1_5x2",
                                                "drawable",
                                                getPackageName()),
                                        320,
                                        128));
                            } else if (settings.getInt("MARGIN", 1) == 2) {
                                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                        getResources().getIdentifier(
                                                "mask_p2_5x2",
                                                "drawable",
                                                getPackageName()),
                                        320,
                                        128));
                            } else if (settings.getInt("MARGIN", 1) == 3) {
                                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                        getResources().getIdentifier(
                                                "mask_p3_5x2",
                                                "drawable",
                                                getPackageName()),
                                        320,
                                        128));
                            } else {
                                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                        getResources().getIdentifier(
                                                "mask_p4_5x2",
                                                "drawable",
                                                getPackageName()),
                                        320,
                                        128));
                            }

                            // Only the mask changes when the margin is saved. The picture and the
                            // widget refresh use the stored BACKGROUNDID.
                            previewBackgroundimageView.setImageDrawable(maskimg);

                            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                                CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(CatMemoConfig_5x2_v3.this, AppWidgetManager.getInstance(CatMemoConfig_5x2_v3.this), widgetId);
                            }
                            // Confirms the save, then closes the margin dialog.
                            Toast.makeText(getApplicationContext(), getString(R.string.savedmessage), Toast.LENGTH_LONG).show();
                            margindialog.dismiss();
                        }
                    });

                    btn_quit_margin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            margindialog.dismiss();
                        }
                    });
                }
            }
        });

        storeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Finish = false;
                // The store button starts the purchase flow from this activity as BillingProvider.
                onPurchaseButtonClicked();

            }
        });

        backgroundsettingimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the background settings with all four arguments empty (0, 0, "", "").
                showBackgroundsetting(0, 0, "", "");

            }
        });

        textcolorimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The colour picker opens on the saved text colour, black when none is stored.
                int colorSettings = settings.getInt("TEXTCOLOR",
                        Color.BLACK);
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(CatMemoConfig_5x2_v3.this, colorSettings,
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {

                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {

                            }

                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {

                                // A colour is saved only on OK. Cancel leaves both the preview and
                                // the stored colour unchanged.
                                PE.putInt("TEXTCOLOR",
                                        color);
                                previewTexttextView.setTextColor(color);
                                PE.commit();

                                // The widget picks up the new text colour only through this
                                // update. Without a valid widget id, only the preview changes.
                                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                                    CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(CatMemoConfig_5x2_v3.this, AppWidgetManager.getInstance(CatMemoConfig_5x2_v3.this), widgetId);
                                }
                                Toast.makeText(getApplicationContext(), getString(R.string.savedmessage), Toast.LENGTH_LONG).show();
                            }
                        });

                dialog.show();

            }
        });

        settingimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cancel listener covers closing the dialog by the back key or a touch outside
                // it. It puts back the app background that was set when the dialog opened,
                // prev_backcolor, because each swatch tap changes the live background before
                // anything is saved.
                previewBackgroundimagedialog = new Dialog(CatMemoConfig_5x2_v3.this);

                // Cancelling restores the background that was set before the dialog opened.
                previewBackgroundimagedialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (prev_backcolor == 2) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back2",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 3) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back3",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 4) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back4",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 5) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back5",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 6) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back6",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 7) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back7",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 8) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back8",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 9) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back9",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 10) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back10",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 11) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back11",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 12) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back12",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 13) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back13",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 14) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back14",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 15) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back15",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 16) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back16",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 17) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back17",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 18) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back18",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 19) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back19",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 20) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back20",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 21) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back21",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 22) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back22",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 23) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back23",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 24) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back24",
                                    "drawable",
                                    getPackageName()));
                        } else {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back1",
                                    "drawable",
                                    getPackageName()));
                        }
                    }
                });

                previewBackgroundimagedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                previewBackgroundimagedialog.setContentView(R.layout.app_setting_dialog_v3);
                previewBackgroundimagedialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                backtextview = (TextView) previewBackgroundimagedialog.findViewById(R.id.backtextview);
                cancelimageViewtextView = (TextView) previewBackgroundimagedialog.findViewById(R.id.cancelimageViewtextView);
                savetextView = (TextView) previewBackgroundimagedialog.findViewById(R.id.savetextView);

                backcolor1 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor1);
                backcolor2 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor2);
                backcolor3 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor3);
                backcolor4 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor4);
                backcolor5 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor5);
                backcolor6 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor6);
                backcolor7 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor7);
                backcolor8 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor8);
                backcolor9 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor9);
                backcolor10 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor10);
                backcolor11 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor11);
                backcolor12 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor12);
                backcolor13 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor13);
                backcolor14 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor14);
                backcolor15 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor15);
                backcolor16 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor16);
                backcolor17 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor17);
                backcolor18 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor18);
                backcolor19 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor19);
                backcolor20 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor20);
                backcolor21 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor21);
                backcolor22 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor22);
                backcolor23 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor23);
                backcolor24 = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor24);
                backcolor1border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor1border);
                backcolor2border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor2border);
                backcolor3border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor3border);
                backcolor4border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor4border);
                backcolor5border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor5border);
                backcolor6border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor6border);
                backcolor7border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor7border);
                backcolor8border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor8border);
                backcolor9border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor9border);
                backcolor10border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor10border);
                backcolor11border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor11border);
                backcolor12border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor12border);
                backcolor13border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor13border);
                backcolor14border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor14border);
                backcolor15border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor15border);
                backcolor16border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor16border);
                backcolor17border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor17border);
                backcolor18border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor18border);
                backcolor19border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor19border);
                backcolor20border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor20border);
                backcolor21border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor21border);
                backcolor22border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor22border);
                backcolor23border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor23border);
                backcolor24border = (ImageView) previewBackgroundimagedialog.findViewById(R.id.backcolor24border);

                // Thumbnails are requested at 40 by 40. Names follow the "app_back<N>_s" pattern,
                // and getIdentifier returns 0 for a name that does not exist in the package.
                loadBitmap(getResources().getIdentifier("app_back1_s", "drawable", getPackageName()), backcolor1, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back2_s", "drawable", getPackageName()), backcolor2, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back3_s", "drawable", getPackageName()), backcolor3, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back4_s", "drawable", getPackageName()), backcolor4, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back5_s", "drawable", getPackageName()), backcolor5, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back6_s", "drawable", getPackageName()), backcolor6, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back7_s", "drawable", getPackageName()), backcolor7, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back8_s", "drawable", getPackageName()), backcolor8, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back9_s", "drawable", getPackageName()), backcolor9, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back10_s", "drawable", getPackageName()), backcolor10, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back11_s", "drawable", getPackageName()), backcolor11, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back12_s", "drawable", getPackageName()), backcolor12, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back13_s", "drawable", getPackageName()), backcolor13, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back14_s", "drawable", getPackageName()), backcolor14, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back15_s", "drawable", getPackageName()), backcolor15, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back16_s", "drawable", getPackageName()), backcolor16, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back17_s", "drawable", getPackageName()), backcolor17, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back18_s", "drawable", getPackageName()), backcolor18, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back19_s", "drawable", getPackageName()), backcolor19, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back20_s", "drawable", getPackageName()), backcolor20, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back21_s", "drawable", getPackageName()), backcolor21, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back22_s", "drawable", getPackageName()), backcolor22, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back23_s", "drawable", getPackageName()), backcolor23, 40, 40);
                loadBitmap(getResources().getIdentifier("app_back24_s", "drawable", getPackageName()), backcolor24, 40, 40);

                // prefs is pointed at the "PREF_PREFS" file here. The language and star counters
                // elsewhere in this screen read the same field.
                prefs = CatMemoConfig_5x2_v3.this.getSharedPreferences("PREF_PREFS", MODE_PRIVATE);

                previewBackgroundimagedialog.show();

                // Starting backcolor_chosen from the stored value means Save without tapping a
                // swatch writes back the current choice unchanged.
                backcolor_chosen = settings.getInt("BACKCOLOR", 1);
                backcolor1border.setVisibility(View.INVISIBLE);
                backcolor2border.setVisibility(View.INVISIBLE);
                backcolor3border.setVisibility(View.INVISIBLE);
                backcolor4border.setVisibility(View.INVISIBLE);
                backcolor5border.setVisibility(View.INVISIBLE);
                backcolor6border.setVisibility(View.INVISIBLE);
                backcolor7border.setVisibility(View.INVISIBLE);
                backcolor8border.setVisibility(View.INVISIBLE);
                backcolor9border.setVisibility(View.INVISIBLE);
                backcolor10border.setVisibility(View.INVISIBLE);
                backcolor11border.setVisibility(View.INVISIBLE);
                backcolor12border.setVisibility(View.INVISIBLE);
                backcolor13border.setVisibility(View.INVISIBLE);
                backcolor14border.setVisibility(View.INVISIBLE);
                backcolor15border.setVisibility(View.INVISIBLE);
                backcolor16border.setVisibility(View.INVISIBLE);
                backcolor17border.setVisibility(View.INVISIBLE);
                backcolor18border.setVisibility(View.INVISIBLE);
                backcolor19border.setVisibility(View.INVISIBLE);
                backcolor20border.setVisibility(View.INVISIBLE);
                backcolor21border.setVisibility(View.INVISIBLE);
                backcolor22border.setVisibility(View.INVISIBLE);
                backcolor23border.setVisibility(View.INVISIBLE);
                backcolor24border.setVisibility(View.INVISIBLE);

                // BACKCOLOR 1 to 24 marks the matching swatch and records prev_backcolor for the
                // restore on cancel. Any other value is treated as 1, matching the fallback to
                // app_back1 used during startup.
                if (settings.getInt("BACKCOLOR", 1) == 1) {
                    backcolor1border.setVisibility(View.VISIBLE);
                    prev_backcolor = 1;
                } else if (settings.getInt("BACKCOLOR", 1) == 2) {
                    backcolor2border.setVisibility(View.VISIBLE);
                    prev_backcolor = 2;
                } else if (settings.getInt("BACKCOLOR", 1) == 3) {
                    backcolor3border.setVisibility(View.VISIBLE);
                    prev_backcolor = 3;
                } else if (settings.getInt("BACKCOLOR", 1) == 4) {
                    backcolor4border.setVisibility(View.VISIBLE);
                    prev_backcolor = 4;
                } else if (settings.getInt("BACKCOLOR", 1) == 5) {
                    backcolor5border.setVisibility(View.VISIBLE);
                    prev_backcolor = 5;
                } else if (settings.getInt("BACKCOLOR", 1) == 6) {
                    backcolor6border.setVisibility(View.VISIBLE);
                    prev_backcolor = 6;
                } else if (settings.getInt("BACKCOLOR", 1) == 7) {
                    backcolor7border.setVisibility(View.VISIBLE);
                    prev_backcolor = 7;
                } else if (settings.getInt("BACKCOLOR", 1) == 8) {
                    backcolor8border.setVisibility(View.VISIBLE);
                    prev_backcolor = 8;
                } else if (settings.getInt("BACKCOLOR", 1) == 9) {
                    backcolor9border.setVisibility(View.VISIBLE);
                    prev_backcolor = 9;
                } else if (settings.getInt("BACKCOLOR", 1) == 10) {
                    backcolor10border.setVisibility(View.VISIBLE);
                    prev_backcolor = 10;
                } else if (settings.getInt("BACKCOLOR", 1) == 11) {
                    backcolor11border.setVisibility(View.VISIBLE);
                    prev_backcolor = 11;
                } else if (settings.getInt("BACKCOLOR", 1) == 12) {
                    backcolor12border.setVisibility(View.VISIBLE);
                    prev_backcolor = 12;
                } else if (settings.getInt("BACKCOLOR", 1) == 13) {
                    backcolor13border.setVisibility(View.VISIBLE);
                    prev_backcolor = 13;
                } else if (settings.getInt("BACKCOLOR", 1) == 14) {
                    backcolor14border.setVisibility(View.VISIBLE);
                    prev_backcolor = 14;
                } else if (settings.getInt("BACKCOLOR", 1) == 15) {
                    backcolor15border.setVisibility(View.VISIBLE);
                    prev_backcolor = 15;
                } else if (settings.getInt("BACKCOLOR", 1) == 16) {
                    backcolor16border.setVisibility(View.VISIBLE);
                    prev_backcolor = 16;
                } else if (settings.getInt("BACKCOLOR", 1) == 17) {
                    backcolor17border.setVisibility(View.VISIBLE);
                    prev_backcolor = 17;
                } else if (settings.getInt("BACKCOLOR", 1) == 18) {
                    backcolor18border.setVisibility(View.VISIBLE);
                    prev_backcolor = 18;
                } else if (settings.getInt("BACKCOLOR", 1) == 19) {
                    backcolor19border.setVisibility(View.VISIBLE);
                    prev_backcolor = 19;
                } else if (settings.getInt("BACKCOLOR", 1) == 20) {
                    backcolor20border.setVisibility(View.VISIBLE);
                    prev_backcolor = 20;
                } else if (settings.getInt("BACKCOLOR", 1) == 21) {
                    backcolor21border.setVisibility(View.VISIBLE);
                    prev_backcolor = 21;
                } else if (settings.getInt("BACKCOLOR", 1) == 22) {
                    backcolor22border.setVisibility(View.VISIBLE);
                    prev_backcolor = 22;
                } else if (settings.getInt("BACKCOLOR", 1) == 23) {
                    backcolor23border.setVisibility(View.VISIBLE);
                    prev_backcolor = 23;
                } else if (settings.getInt("BACKCOLOR", 1) == 24) {
                    backcolor24border.setVisibility(View.VISIBLE);
                    prev_backcolor = 24;
                } else {
                    backcolor1border.setVisibility(View.VISIBLE);
                    prev_backcolor = 1;
                }

                // Each swatch shows only its own border and applies app_back<N> to the screen
                // right away as a preview. It also stores N in backcolor_chosen. Swatches 2 to 24
                // below repeat this with their own number.
                backcolor1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.VISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back1",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 1;
                    }
                });

                backcolor2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.VISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back2",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 2;
                    }
                });
                backcolor3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.VISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back3",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 3;
                    }
                });
                backcolor4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.VISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back4",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 4;
                    }
                });
                backcolor5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.VISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back5",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 5;
                    }
                });
                backcolor6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.VISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back6",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 6;
                    }
                });
                backcolor7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.VISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back7",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 7;
                    }
                });
                backcolor8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.VISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back8",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 8;
                    }
                });
                backcolor9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.VISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back9",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 9;
                    }
                });
                backcolor10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.VISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back10",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 10;
                    }
                });
                backcolor11.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.VISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back11",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 11;
                    }
                });
                backcolor12.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.VISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back12",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 12;
                    }
                });
                backcolor13.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.VISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back13",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 13;
                    }
                });
                backcolor14.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.VISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back14",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 14;
                    }
                });
                backcolor15.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.VISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back15",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 15;
                    }
                });
                backcolor16.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.VISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back16",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 16;
                    }
                });
                backcolor17.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.VISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back17",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 17;
                    }
                });
                backcolor18.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.VISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back18",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 18;
                    }
                });
                backcolor19.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.VISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back19",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 19;
                    }
                });
                backcolor20.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.VISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back20",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 20;
                    }
                });
                backcolor21.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.VISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back21",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 21;
                    }
                });
                backcolor22.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.VISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back22",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 22;
                    }
                });
                backcolor23.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.VISIBLE);
                        backcolor24border.setVisibility(View.INVISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back23",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 23;
                    }
                });
                backcolor24.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        backcolor1border.setVisibility(View.INVISIBLE);
                        backcolor2border.setVisibility(View.INVISIBLE);
                        backcolor3border.setVisibility(View.INVISIBLE);
                        backcolor4border.setVisibility(View.INVISIBLE);
                        backcolor5border.setVisibility(View.INVISIBLE);
                        backcolor6border.setVisibility(View.INVISIBLE);
                        backcolor7border.setVisibility(View.INVISIBLE);
                        backcolor8border.setVisibility(View.INVISIBLE);
                        backcolor9border.setVisibility(View.INVISIBLE);
                        backcolor10border.setVisibility(View.INVISIBLE);
                        backcolor11border.setVisibility(View.INVISIBLE);
                        backcolor12border.setVisibility(View.INVISIBLE);
                        backcolor13border.setVisibility(View.INVISIBLE);
                        backcolor14border.setVisibility(View.INVISIBLE);
                        backcolor15border.setVisibility(View.INVISIBLE);
                        backcolor16border.setVisibility(View.INVISIBLE);
                        backcolor17border.setVisibility(View.INVISIBLE);
                        backcolor18border.setVisibility(View.INVISIBLE);
                        backcolor19border.setVisibility(View.INVISIBLE);
                        backcolor20border.setVisibility(View.INVISIBLE);
                        backcolor21border.setVisibility(View.INVISIBLE);
                        backcolor22border.setVisibility(View.INVISIBLE);
                        backcolor23border.setVisibility(View.INVISIBLE);
                        backcolor24border.setVisibility(View.VISIBLE);

                        memoconfig.setBackgroundResource(getResources().getIdentifier(
                                "app_back24",
                                "drawable",
                                getPackageName()));
                        backcolor_chosen = 24;
                    }
                });

                cancelimageView = (ImageView) previewBackgroundimagedialog.findViewById(R.id.cancelimageView);
                cancelimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss() does not call the OnCancelListener. The Cancel button
                        // therefore repeats the same restore itself before dismissing.
                        if (prev_backcolor == 2) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back2",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 3) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back3",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 4) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back4",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 5) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back5",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 6) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back6",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 7) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back7",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 8) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back8",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 9) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back9",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 10) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back10",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 11) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back11",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 12) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back12",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 13) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back13",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 14) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back14",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 15) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back15",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 16) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back16",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 17) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back17",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 18) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back18",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 19) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back19",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 20) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back20",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 21) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back21",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 22) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back22",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 23) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back23",
                                    "drawable",
                                    getPackageName()));
                        } else if (prev_backcolor == 24) {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back24",
                                    "drawable",
                                    getPackageName()));
                        } else {
                            memoconfig.setBackgroundResource(getResources().getIdentifier(
                                    "app_back1",
                                    "drawable",
                                    getPackageName()));
                        }

                        // Closes the dialog only after the previous background has been put back.
                        previewBackgroundimagedialog.dismiss();
                    }
                });

                saveimageView = (ImageView) previewBackgroundimagedialog.findViewById(R.id.saveimageView);
                saveimageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this button saves the app background. prev_backcolor is not updated
                        // here, because it is read again from BACKCOLOR each time the dialog
                        // opens.
                        PE.putInt("BACKCOLOR",
                                backcolor_chosen);
                        PE.commit();
                        // Confirms the save, then closes the dialog. Dismissing it does not
                        // trigger the cancel restore.
                        Toast.makeText(getApplicationContext(), getString(R.string.savedmessage), Toast.LENGTH_LONG).show();
                        previewBackgroundimagedialog.dismiss();
                    }
                });
            }
        });
    }
}
