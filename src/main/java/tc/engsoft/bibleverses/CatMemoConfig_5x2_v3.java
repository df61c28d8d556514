package tc.engsoft.bibleverses;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import tc.engsoft.bibleverses.billing.BillingManager;
import tc.engsoft.bibleverses.billing.BillingProvider;
import tc.engsoft.bibleverses.skulist.AcquireFragment;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.UiThread;
import com.android.billingclient.api.BillingClient;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;
import androidx.annotation.NonNull;
import com.arkadygamza.maskingbitmaps.MaskedDrawablePorterDuffSrcIn;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import yuku.ambilwarna.AmbilWarnaDialog;
import android.util.Base64;
import android.view.WindowManager;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import android.view.animation.RotateAnimation;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import android.view.ViewTreeObserver;
import android.os.AsyncTask;
import android.os.Environment;
import com.jakewharton.disklrucache.DiskLruCache;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Activity that holds the widget settings screen state and also serves as the BillingProvider.
 * Most fields stay null or default until views and dialogs are bound to them.
 *
 * This activity runs the lucky-draw dialog. The dialog awards one unowned background from a random
 * tab and keeps ownership in SharedPreferences under BACKGROUNDNUM_<suffix>_<n> keys.
 *
 * Configuration screen for the 5x2 widget. It previews verses, measures a text size per row, and
 * refreshes the widget only when widgetId is valid.
 */
public class CatMemoConfig_5x2_v3 extends AppCompatActivity implements BillingProvider {

	/** static final **/
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
	private static final String DISK_CACHE_SUBDIR = "thumbnails";

	private static final int KEY_LENGTH = 256;
	private static final int ITERATION_COUNT = 1000;
	private static final int PKCS5_SALT_LENGTH = 32;
	private static final String PBKDF2_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final String DIALOG_TAG = "dialog";
	private static final String DELIMITER = "]";
	/**
	 * One SecureRandom shared by every instance, created once when the class loads.
	 */
	private static final SecureRandom random = new SecureRandom();

	private String TAG = "CatMemoConfig_5x2";
	/** variables **/
	/** EXTRA_APPWIDGET_SIZE: 2, 3 or 4 (CatMemoConfig_s_v3), 5 (5x2), 6 (4x1, CatMemoConfig_v3). */
	int widgetSize;
	int widgetId, hour, minute, year, month, day,
			headcolor_chosen = 1, prev_headcolor = 1,
			/**
			 * Swatch picked in the app background dialog, 1 to 24. It is saved to BACKCOLOR only by the
			 * Save button.
			 */
			backcolor_chosen = 1,
			/**
			 * BACKCOLOR as it was when the background dialog opened. Cancel and back restore the screen to
			 * it.
			 */
			prev_backcolor = 1,
			MaxwidthWidget_int, chosen_background, chosen_caticon,
			/**
			 * Pending margin in the margin dialog, 1 to 4. It is written to MARGIN only by btn_set_margin.
			 */
			chosen_margin,
			/**
			 * i, j and k are fields shared by the margin dialog loops. A click handler never sees a useful
			 * loop value in them.
			 */
			i, j, k, m;
	TextView textCounttextView, price, title, description, datetextView,
			timetextView, vibratetextView, noteTextView, taptoview, backtextview,
			headertextview, passwordhintEditText, password2EditText,
			WidgetDeletedMsgTextView, passwordmsgtextView, passwordhinttextView,
			fullversiontextview, refreshTimeTextView, lockmsgtextView,
			wrongpasswordhinttextView, btn_set_alarmtextView,
			btn_set_caticontextView;
	String password, passwordHint, ran_num_background_suffix, ran_num_cat_suffix,
			selectedLang;
	int ran_num_background, ran_num_cat;
	float maxwidth = 0;
	boolean AdType1_True;
	int passwordCorrect = 0, Lock = 0;
	private final int REQ_CODE_SPEECH_INPUT = 100;

	SharedPreferences settings;
	private SharedPreferences prefs;
	SharedPreferences.Editor PE, prefsPE;
	Button datebutton, timebutton, state_button, refreshtimeButton,
			refreshfreqButton;
	ImageView headercolor1, headercolor2, headercolor3, headercolor4,
			headercolor5, headercolor1border, headercolor2border,
			headercolor3border, headercolor4border, headercolor5border,
			headercolor6, headercolor7, headercolor8, headercolor9,
			headercolor6border, headercolor7border, headercolor8border,
			headercolor9border, headercolor10, headercolor11, headercolor12,
			headercolor13, headercolor10border, headercolor11border,
			headercolor12border, headercolor13border, headercolor14,
			headercolor14border, fullversionimageview; // header color
	ImageView btn_help, backcolor1, backcolor2, backcolor3, backcolor4,
			backcolor5, backcolor6, backcolor7, backcolor8, backcolor9,
			backcolor10, backcolor11, backcolor12, backcolor13, backcolor14,
			backcolor15, backcolor16, backcolor17, backcolor18, backcolor19,
			backcolor20, backcolor21, backcolor22, backcolor23, backcolor24,
			backcolor1border, backcolor2border, backcolor3border,
			backcolor4border, backcolor5border, backcolor6border,
			backcolor7border, backcolor8border, backcolor9border,
			backcolor10border, backcolor11border, backcolor12border,
			backcolor13border, backcolor14border, backcolor15border,
			backcolor16border, backcolor17border, backcolor18border,
			backcolor19border, backcolor20border, backcolor21border,
			backcolor22border, backcolor23border, backcolor24border; // background color
	ImageView boximageView, backgroundsettingimageView,
			backgroundpic_previewFrontimageView,
			backgroundpic_previewBackgroundimageView, cancelimageView,
			box_iconimageView;
	ImageView speechimageView, storeImageView, caticonimageView,
			helpImageView, fingerimageView, translateImageView,
			languageImageView, textsizeyesimageView, textsizenoimageView,
			saveimageView, settingimageView, forwardImageView, backImageView,
			textsizeimageView, shareimageView, deleteTextimageView,
			saveTextimageView, shareTextimageView, passwordimageView,
			lock_fingerimageView, lock_fingerimageView2,
			luckydraw_lock_fingerimageView2,
			notificationImageView, applistimageView;
	ImageView alarmimageView, starnumimageView, refreshrateimageView,
			filterimageView, margin_previewFrontimageView,
			margin_previewBackgroundimageView,
			luckydrawleftimageView, luckydrawcloseimageView,
			luckydrawrightimageView;
	ImageView infoOKimageView, btn_quit_caticon,
			btn_quit_backgroundpic, btn_quit_applist, notifiicationIcon,
			notification_Cancel, notification_Ok, lockluckydrawimageView,
			lockimageView, locknegativeimageView,
			lockpositiveimageView, notification_nonetworkOK, lockstoreimageView,
			rewardednegativeimageView2, rewardedpositiveimageView2,
			notificationP2_Ok;
	ImageView infoimageView, drawresultViewbackground,
			drawresultViewborder, maxmsgimageView, luckydrawimageView,
			drawresult_fingerimageView, config_marginimageViewborder;
	ImageView btn_quit_margin, btn_set_backgroundpic, btn_set_caticon,
			btn_set_margin, delmsgnoimageView, delmsgyesimageView,
			drawresultimageView, filterpositiveimageView,
			filterselectallimageView, filterunselectallimageView,
			marginimageView, passwordInputnegativeimageView,
			passwordInputpositiveimageView, textcolorimageView,
			wrongpasswordimageView;
	TextView rewardedtextView, rewardedtextView2,
			caticon_previewTexttextViewNoCat, caticon_previewTexttextView2NoCat,
			margin_previewTexttextViewNoCat, margin_previewTexttextView2NoCat,
			previewTexttextViewNoCat, previewTexttextView2NoCat,
			margin_previewTexttextView2, previewTexttextView_invisible,
			luckydraw_result, notificationAppName, notificationContent,
			savetextView, margin_previewTexttextView,
			backgroundpic_previewTexttextView, cancelimageViewtextView,
			caticon_previewTexttextView, caticon_previewTexttextView2,
			previewTexttextView, previewTexttextView2,
			textsizepreviewTexttextViewNoCat, textsizepreviewTexttextView2NoCat,
			textsizepreviewTexttextView, textsizepreviewTexttextView2;

	ImageView previewBackgroundimageView, previewFrontMaskimageView;

	RelativeLayout luckydrawlayout, lockluckydrawlayout;
	LinearLayout memoconfig, skuLinartLayout;

	ProgressBar progressbar;
	ScrollView previewBackgroundScrollView;
	FrameLayout luckydrawleftframelayout, luckydrawcloseframelayout,
			luckydrawrightframelayout, caticonframelayout,
			backgroundsettingframelayout, btn_update_alarmframelayout,
			textcolorframelayout, marginframelayout, drawresultframelayout, textsizeframelayout;
	private ExpandableListView mExpandableListView;
	private MyExpandableListViewAdapter mAdapter;
	private List<String> mGroupNameList;
	private List<List<String>> mItemNameList;
	NumberPicker mNumberPicker;
	NumberPicker mPicker;
	CheckBox alarmsoundCheckBox, alarmvibrateCheckBox;
	ToggleButton alarmtoggleButton;
	EditText passwordEditText;
	Spinner spinner;
	SeekBar textsizeseekBar;
	Vibrator vibrator;
	ImageView btnSetAlarm, btnQuitAlarm, btnUpdateAlarm, lockstar1imageView,
			lockstar2imageView, lockstar3imageView, star1imageView,
			star2imageView, star3imageView,
			caticon_previewFrontimageView, caticon_previewBackgroundimageView,
			caticon_previewlockimageView, previewFrontimageView,
			infoapp1imageview, infoapp1fullimageview,
			d_lockluckydrawimageView,
			textsizeFrontimageView, textsizeBackgroundimageView, infofingerimageview,
			infoapp2imageview, infoapp2fullimageview, infoapp3imageview,
			infoapp3fullimageview, infoapp4imageview, infoapp4fullimageview,
			infoapp5imageview, infoapp5fullimageview, infoapp6imageview,
			infoapp6fullimageview, infoapp7imageview, infoapp7fullimageview,
			infoapp8imageview, infoapp8fullimageview, infoapp9imageview,
			infoapp9fullimageview, infoapp10imageview, infoapp10fullimageview,
			rewardedImageView, rewardedpositiveimageView, rewardednegativeimageView,
			rewardedImageView2, notificationAppImage1,
			notificationAppImage2, notificationAppImage3;


	/** Dialog **/
	Dialog maxmsgdialog, reminderSettingDialog, notificationP2dialog,
			alarmsettingdialog, refreshRateDialog, refreshtimepickerDialog,
			margindialog, passwordDialog, caticonsettingdialog, infodialog,
			filterDialog, backgroundpicsettingdialog,
			lockdialog,
			appBackgroundDialog, processingDialog, delmsgdialog,
			passwordInputDialog, wrongpasswordDialog,
			textSizedialog, starnumdialog, languagesDialog,
			notificationdialog, refreshfreqpickerDialog,
			rewardeddialog, rewardeddialog2, applistimagedialog;
	ImageView lockbox_iconimageView;
	ImageView d_lockstar1imageView, d_lockstar2imageView,
			d_lockstar3imageView, d_lockbox_iconimageView;
	ImageView d_lock_fingerimageView;

	// check box
    CheckBox vibrationCheckBox2;

	/** String **/
	String AppUpdateURL = "http://updates.example/2018/07/recent-updates2.html";

	/** Arrays **/
	ImageView[] catimageView = new ImageView[75],
			catimageViewborder = new ImageView[75],
			backgroundimageView = new ImageView[58],
			backgroundimageViewborder = new ImageView[58],
			/**
			 * Index N - 1 holds the option view for margin N, from 1 to 4.
			 */
			margindialogimageView = new ImageView[4],
			marginimageViewborder = new ImageView[4];

	/** ScaleAnimation **/
	final ScaleAnimation sa_notification = new ScaleAnimation(1f, 1.2f, 1f,
			1.2f, Animation.RELATIVE_TO_SELF, 0.2f,
			Animation.RELATIVE_TO_SELF, 0.2f);
	/**
	 * Pivot 0.5/0.5 scales the view about its centre, up to 130% on both axes.
	 */
	final ScaleAnimation sa_lockfinger = new ScaleAnimation(1f, 1.3f, 1f,
			1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * Each pulsing finger gets its own ScaleAnimation so that hasStarted and hasEnded track one
	 * view each. All three scale from 1.0 to 1.2 about the view's centre.
	 */
	final ScaleAnimation sa_d_luckydrawfinger = new ScaleAnimation(1f, 1.2f, 1f,
			1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * Grows the view to 120% around its own centre. The two rewarded icons below use the same
	 * scale but pivot at 20% of their width and height.
	 */
	final ScaleAnimation sa_luckydrawfinger = new ScaleAnimation(1f, 1.2f, 1f,
			1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
	final ScaleAnimation sa_luckydrawfinger2 = new ScaleAnimation(1f, 1.2f, 1f,
			1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * Pivot 0.2 anchors growth near the top-left: a 100px-wide view scaled to 1.2 moves its left
	 * edge 4px left and its right edge 16px right.
	 */
	final ScaleAnimation sa_rewarded = new ScaleAnimation(1f, 1.2f, 1f,
			1.2f, Animation.RELATIVE_TO_SELF, 0.2f,
			Animation.RELATIVE_TO_SELF, 0.2f);
	final ScaleAnimation sa_rewarded2 = new ScaleAnimation(1f, 1.2f, 1f,
			1.2f, Animation.RELATIVE_TO_SELF, 0.2f,
			Animation.RELATIVE_TO_SELF, 0.2f);

	/** Item **/
	private ItemDAO itemDAO;
	private Item item;
    List<Item> itemList;
    List<Item> itemListFiltered;
    long note_id;

	/** AdMob **/
	public static LocaleManager localeManager;
	AdView mAdView;
	private InterstitialAd interstitial;
	// Ads
	private RewardedAd rewardedAd;
	/**
	 * Both requests are built once, when the activity object is created, and can be reused for
	 * every load.
	 */
	AdRequest adRequest = new AdRequest.Builder().build();
	AdRequest interstitial_adRequest = new AdRequest.Builder().build();
	int AdType = 1;
	boolean Finish = true;

    /** Translate Animation **/
    final TranslateAnimation sa_shake = new TranslateAnimation(-11, 11, 1, 1);

	/** Date and time picker callbacks **/
	private DatePickerDialog.OnDateSetListener datePickerListener;
	private TimePickerDialog.OnTimeSetListener timePickerListener;

    /** Billing Manager for In-App Purchases **/
	private BillingManager mBillingManager;
	private AcquireFragment mAcquireFragment;
	private MainViewController mViewController;


	/** DiskLruImageCache **/
	private DiskLruImageCache mDiskLruCache;
	/**
	 * Final, so every thread synchronizes on the same monitor when touching the disk cache fields.
	 */
	private final Object mDiskCacheLock = new Object();
	private boolean mDiskCacheStarting = true;

	/**
	 * Only stores the picker callbacks here. They read datebutton and timebutton when they fire,
	 * not now, so those buttons must be assigned before either picker can report a value.
	 */
	public CatMemoConfig_5x2_v3() {
		super();

		// Runs on the UI thread when the user confirms a date in the date picker dialog.
		datePickerListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				year = selectedYear;
				// Kept zero-based as DatePicker gives it (January is 0), matching Calendar.MONTH.
				month = selectedMonth;
				day = selectedDay;

				// Starts from the current instant; the time-of-day fields keep their current
				// values, which the date-only format ignores.
				Calendar calendar = Calendar.getInstance();
				// Uses the default locale, so digits follow the device locale.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

				// All three fields are set before getTime(), and Calendar defers recomputation
				// until then. If the current day is 31, setting a shorter month first does not
				// roll the result into the next month.
				calendar.set(Calendar.YEAR, selectedYear);
				// No +1 here: Calendar.MONTH is also zero-based, and the "MM" pattern adds one
				// when printing, so month 0 shows as "01".
				calendar.set(Calendar.MONTH, selectedMonth);
				calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
				// Always a "yyyy/MM/dd" string; single-digit months and days are zero-padded.
				String text = dateFormat.format(calendar.getTime());
				datebutton.setText(text);

				// Drops the activity-managed dialog with id 1, so the next showDialog(1) builds a
				// fresh one through onCreateDialog instead of reusing this instance. The id must
				// match the one the date picker was shown under.
				removeDialog(1);
			}
		};

		// Runs when the user confirms a time in the time picker dialog.
		timePickerListener = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int selectedHour,
					int selectedMinute) {
				// selectedHour is 0–23 whatever the picker's 12/24-hour display, which is why it
				// goes into HOUR_OF_DAY rather than HOUR.
				hour = selectedHour;
				minute = selectedMinute;

				// show the chosen time on the time button
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
				calendar.set(Calendar.MINUTE, selectedMinute);
				// "HH" is 24-hour and zero-padded: hour 9, minute 5 prints "09:05", and hour 21
				// prints "21:05", regardless of the device's 12/24-hour setting.
				SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
				String text = timeFormat.format(calendar.getTime());
				timebutton.setText(text);

				// Same as for the date picker: removes managed dialog id 2, so the time picker is
				// rebuilt on its next showDialog(2).
				removeDialog(2);
			}
		};

	}

    @Override
    protected void attachBaseContext(Context newBase) {

        prefs = newBase.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
        prefsPE = prefs.edit();

        String language = prefs.getString("language_key", "none");

        String defaultLocale = Locale.getDefault().toString();
        String[] langPack = defaultLocale.split("_");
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
		// widgetId stays invalid and widgetSize 5 when the intent has no extras.
		widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		widgetSize = 5;
		if (extras != null) {


			widgetId = extras.getInt("EXTRA_APPWIDGET_ID");
			widgetSize = extras.getInt("EXTRA_APPWIDGET_SIZE", 5);

		}

		settings = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);


		itemDAO =  new ItemDAO(getApplicationContext());
		item = new Item();

		int latest_data_ver = settings.getInt("DATA_LATEST_VER", 0);
		Resources res = getResources();




		if (latest_data_ver<ItemDAO.DATA_LATEST_VER){


			final int id_data = res.getIdentifier("create_table_data", "raw", getPackageName());

			final int id_tag = res.getIdentifier("create_table_tag", "raw", getPackageName());


			final Context ctx = getApplicationContext();
			try {
				// Create the data and tag tables from the raw SQL resources


				initDB(ctx, id_data);
				initDB(ctx, id_tag);
				settings.edit().putInt("DATA_LATEST_VER",ItemDAO.DATA_LATEST_VER).apply();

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

		if (appBackgroundDialog != null && appBackgroundDialog.isShowing()) {
			appBackgroundDialog.dismiss();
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
		float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}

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

        // With REVERSE the icon pulses forward and back, one second each
        // way, until clearAnimation() is called when the reward is earned.
        sa_rewarded.setDuration(1000);
        sa_rewarded.setRepeatCount(Animation.INFINITE);
        sa_rewarded.setRepeatMode(Animation.REVERSE);

        sa_rewarded2.setDuration(1000);
        sa_rewarded2.setRepeatCount(Animation.INFINITE);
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
        sa_notification.setRepeatCount(Animation.INFINITE);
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
                // get(...) waits here at most 3 seconds for the download before parsing, so a
                // stalled network cannot freeze the screen. A time-out is swallowed by the catch
                // below, like any failure. Every value read below comes from this one response string.
                String output = task.execute(AppUpdateURL).get(3, TimeUnit.SECONDS);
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

                // Help receives this widget's size and id, and this screen closes.
                // Any unsaved choices in open dialogs are dropped.
                Intent helpIntent = new Intent(CatMemoConfig_5x2_v3.this, HelpPage.class);
                helpIntent.putExtra("EXTRA_APPWIDGET_SIZE", widgetSize);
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
                                List<Item> itemListFiltered_ch = itemDAO.getAllByTag("data", selectedTag);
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
                                    updateWidget();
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
            List<Item> itemListFiltered_ch = itemDAO.getAllByTag("data", selectedTag);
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
            updateWidget();
        }

        // MaxwidthWidget returns the widget's width in dp, or 0 when not known. Only a non-zero
        // value caps the preview width in pixels and lets the picture size itself within that cap.
        if (maxwidth != 0) {
            previewBackgroundimageView.setAdjustViewBounds(true);
            previewBackgroundimageView.setMaxWidth(MaxwidthWidget_int);
            previewBackgroundimageView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            previewBackgroundimageView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            previewTexttextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, previewTexttextView.getTextSize()-2);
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
                    previewTexttextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, previewTexttextView.getTextSize()-2);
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
            // The picture name is BACKGROUNDID + sizeString() + BACKGROUNDIDSUFFIX. With defaults this
            // is "background1_5x2_tab1" on the 5x2 widget. Pictures and masks are all requested at 320 by 128 so
            // that they line up when the mask is applied.
            maskimg.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                    getResources().getIdentifier(
                            settings.getString("BACKGROUNDID", "background1")
                                    + sizeString()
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
                                "mask_p1" + sizeString(),
                                "drawable",
                                getPackageName()),
                        320,
                        128));
            } else if (settings.getInt("MARGIN", 1) == 2) {
                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                        getResources().getIdentifier(
                                "mask_p2" + sizeString(),
                                "drawable",
                                getPackageName()),
                        320,
                        128));
            } else if (settings.getInt("MARGIN", 1) == 3) {
                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                        getResources().getIdentifier(
                                "mask_p3" + sizeString(),
                                "drawable",
                                getPackageName()),
                        320,
                        128));
            } else {
                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                        getResources().getIdentifier(
                                "mask_p4" + sizeString(),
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
                // saving; the field keeps it too, so onDestroy can dismiss it.
                final Dialog refreshrateDialog = refreshRateDialog = new Dialog(CatMemoConfig_5x2_v3.this);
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
                            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                                if (newVal == 0) {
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
                        String hourstr = datetostr.split(":")[0];
                        String minstr = datetostr.split(":")[1];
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
                    // from the BACKGROUND number, for example "background3_5x2_tab1" on the 5x2 widget. The preview
                    // below instead uses the BACKGROUNDID string.
                    margindialogimageView[0].setImageBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "background" + settings.getInt("BACKGROUND", 1)
                                            + sizeString()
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
                                            + sizeString()
                                            + settings.getString("BACKGROUNDIDSUFFIX",
                                            "_tab1"),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    maskimg2.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "mask_p2" + sizeString(),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    margindialogimageView[1].setImageDrawable(maskimg2);

                    MaskedDrawablePorterDuffSrcIn maskimg3 = new MaskedDrawablePorterDuffSrcIn();
                    maskimg3.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "background" + settings.getInt("BACKGROUND", 1)
                                            + sizeString()
                                            + settings.getString("BACKGROUNDIDSUFFIX",
                                            "_tab1"),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    maskimg3.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "mask_p3" + sizeString(),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    margindialogimageView[2].setImageDrawable(maskimg3);

                    MaskedDrawablePorterDuffSrcIn maskimg4 = new MaskedDrawablePorterDuffSrcIn();
                    maskimg4.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "background" + settings.getInt("BACKGROUND", 1)
                                            + sizeString()
                                            + settings.getString("BACKGROUNDIDSUFFIX",
                                            "_tab1"),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));
                    maskimg4.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    "mask_p4" + sizeString(),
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
                        margin_previewTexttextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, margin_previewTexttextView.getTextSize()-2);
                    }
                    margin_previewBackgroundimageView.requestLayout();
                    margin_previewTexttextView.requestLayout();

                    // The same ALPHA to opacity mapping as the main preview: (255 - ALPHA) / 255.
                    margin_previewBackgroundimageView.setAlpha((255 - settings.getInt("ALPHA", 0)) / 255.0f);
                    MaskedDrawablePorterDuffSrcIn maskimg = new MaskedDrawablePorterDuffSrcIn();
                    maskimg.setPictureBitmap(decodeSampledBitmapFromResource(getResources(),
                            getResources().getIdentifier(
                                    settings.getString("BACKGROUNDID", "background1")
                                            + sizeString()
                                            + settings.getString("BACKGROUNDIDSUFFIX",
                                            "_tab1"),
                                    "drawable",
                                    getPackageName()),
                            320,
                            128));

                    if (settings.getInt("MARGIN", 1) == 1) {
                        maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                getResources().getIdentifier(
                                        "mask_p1" + sizeString(),
                                        "drawable",
                                        getPackageName()),
                                320,
                                128));
                        margin_previewBackgroundimageView.setImageDrawable(maskimg);
                    } else if (settings.getInt("MARGIN", 1) == 2) {
                        maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                getResources().getIdentifier(
                                        "mask_p2" + sizeString(),
                                        "drawable",
                                        getPackageName()),
                                320,
                                128));
                        margin_previewBackgroundimageView.setImageDrawable(maskimg);
                    } else if (settings.getInt("MARGIN", 1) == 3) {
                        maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                getResources().getIdentifier(
                                        "mask_p3" + sizeString(),
                                        "drawable",
                                        getPackageName()),
                                320,
                                128));
                        margin_previewBackgroundimageView.setImageDrawable(maskimg);
                    } else {
                        maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                getResources().getIdentifier(
                                        "mask_p4" + sizeString(),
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
                                                        + sizeString()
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
                                                    "mask_p1" + sizeString(),
                                                    "drawable",
                                                    getPackageName()),
                                            320,
                                            128));
                                    margin_previewBackgroundimageView.setImageDrawable(maskimg);
                                } else if (chosen_margin == 2) {
                                    maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                            getResources().getIdentifier(
                                                    "mask_p2" + sizeString(),
                                                    "drawable",
                                                    getPackageName()),
                                            320,
                                            128));
                                    margin_previewBackgroundimageView.setImageDrawable(maskimg);
                                } else if (chosen_margin == 3) {
                                    maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                            getResources().getIdentifier(
                                                    "mask_p3" + sizeString(),
                                                    "drawable",
                                                    getPackageName()),
                                            320,
                                            128));
                                    margin_previewBackgroundimageView.setImageDrawable(maskimg);
                                } else if (chosen_margin == 4) {
                                    maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                            getResources().getIdentifier(
                                                    "mask_p4" + sizeString(),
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
                                                    + sizeString()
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
                                                "mask_p1" + sizeString(),
                                                "drawable",
                                                getPackageName()),
                                        320,
                                        128));
                            } else if (settings.getInt("MARGIN", 1) == 2) {
                                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                        getResources().getIdentifier(
                                                "mask_p2" + sizeString(),
                                                "drawable",
                                                getPackageName()),
                                        320,
                                        128));
                            } else if (settings.getInt("MARGIN", 1) == 3) {
                                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                        getResources().getIdentifier(
                                                "mask_p3" + sizeString(),
                                                "drawable",
                                                getPackageName()),
                                        320,
                                        128));
                            } else {
                                maskimg.setMaskBitmap(decodeSampledBitmapFromResource(getResources(),
                                        getResources().getIdentifier(
                                                "mask_p4" + sizeString(),
                                                "drawable",
                                                getPackageName()),
                                        320,
                                        128));
                            }

                            // Only the mask changes when the margin is saved. The picture and the
                            // widget refresh use the stored BACKGROUNDID.
                            previewBackgroundimageView.setImageDrawable(maskimg);

                            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                                updateWidget();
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
                                    updateWidget();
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
                appBackgroundDialog = new Dialog(CatMemoConfig_5x2_v3.this);

                appBackgroundDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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

                appBackgroundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                appBackgroundDialog.setContentView(R.layout.app_setting_dialog_v3);
                appBackgroundDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                backtextview = (TextView) appBackgroundDialog.findViewById(R.id.backtextview);
                cancelimageViewtextView = (TextView) appBackgroundDialog.findViewById(R.id.cancelimageViewtextView);
                savetextView = (TextView) appBackgroundDialog.findViewById(R.id.savetextView);

                backcolor1 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor1);
                backcolor2 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor2);
                backcolor3 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor3);
                backcolor4 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor4);
                backcolor5 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor5);
                backcolor6 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor6);
                backcolor7 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor7);
                backcolor8 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor8);
                backcolor9 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor9);
                backcolor10 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor10);
                backcolor11 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor11);
                backcolor12 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor12);
                backcolor13 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor13);
                backcolor14 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor14);
                backcolor15 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor15);
                backcolor16 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor16);
                backcolor17 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor17);
                backcolor18 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor18);
                backcolor19 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor19);
                backcolor20 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor20);
                backcolor21 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor21);
                backcolor22 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor22);
                backcolor23 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor23);
                backcolor24 = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor24);
                backcolor1border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor1border);
                backcolor2border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor2border);
                backcolor3border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor3border);
                backcolor4border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor4border);
                backcolor5border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor5border);
                backcolor6border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor6border);
                backcolor7border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor7border);
                backcolor8border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor8border);
                backcolor9border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor9border);
                backcolor10border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor10border);
                backcolor11border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor11border);
                backcolor12border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor12border);
                backcolor13border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor13border);
                backcolor14border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor14border);
                backcolor15border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor15border);
                backcolor16border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor16border);
                backcolor17border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor17border);
                backcolor18border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor18border);
                backcolor19border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor19border);
                backcolor20border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor20border);
                backcolor21border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor21border);
                backcolor22border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor22border);
                backcolor23border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor23border);
                backcolor24border = (ImageView) appBackgroundDialog.findViewById(R.id.backcolor24border);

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

                appBackgroundDialog.show();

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

                cancelimageView = (ImageView) appBackgroundDialog.findViewById(R.id.cancelimageView);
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
                        appBackgroundDialog.dismiss();
                    }
                });

                saveimageView = (ImageView) appBackgroundDialog.findViewById(R.id.saveimageView);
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
                        appBackgroundDialog.dismiss();
                    }
                });
            }
        });
    }

	public static String encrypt(final String plainText, final String password) {
		final byte[] salt = generateSalt();
		final SecretKey key = deriveKey(password, salt);
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			final byte[] iv = generateIv(cipher.getBlockSize());
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

			final byte[] cipherText = cipher.doFinal(plainText.getBytes("UTF-8"));
			// The salt and IV are random on every call, so the same text and password give a
			// different result each time. Both are stored so that decrypt can rebuild the key.
			// With 16-byte AES blocks, a 5-byte UTF-8 text becomes 16 cipher bytes and a 16-byte
			// text becomes 32.
			return salt != null ? String.format("%s%s%s%s%s", toBase64(salt), "]", toBase64(iv), "]", toBase64(cipherText))
					: String.format("%s%s%s", toBase64(iv), "]", toBase64(cipherText));
		} catch (final GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static String decrypt(final String encryptedText, final String password) {
		// Expects exactly the three-part salt]iv]ciphertext form that encrypt writes. The split is
		// unambiguous because ']' is never a Base64 character.
		final String[] strings = encryptedText.split("]");
		if (strings.length != 3) {
			throw new IllegalArgumentException("Invalid encypted text format");
		}
		final byte[] salt = fromBase64(strings[0]);
		final byte[] iv = fromBase64(strings[1]);
		final byte[] cipherBytes = fromBase64(strings[2]);
		final SecretKey key = deriveKey(password, salt);

		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// A wrong password or altered bytes usually fails the padding check in doFinal and
			// comes back as a RuntimeException.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
			final byte[] plaintext = cipher.doFinal(cipherBytes);
			final String plainrStr = new String(plaintext, "UTF-8");

			return plainrStr;
		} catch (final GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] generateSalt() {
		final byte[] b = new byte[32];
		random.nextBytes(b);
		return b;
	}

	/**
	 * The length comes from cipher.getBlockSize(), which is 16 for AES CBC.
	 */
	private static byte[] generateIv(final int length) {
		final byte[] b = new byte[length];
		random.nextBytes(b);
		return b;
	}

	private static SecretKey deriveKey(final String password, final byte[] salt) {
		try {
			// PBKDF2 with HMAC-SHA1, 1000 iterations, 256 bits gives a 32-byte AES-256 key.
			// Changing any of these, or the algorithm name, makes text that is already stored
			// impossible to decrypt.
			final KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
			final byte[] b = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			return new SecretKeySpec(b, "AES");
		} catch (final GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * NO_WRAP keeps line breaks out of the joined string. fromBase64 must use the same flag.
	 */
	private static String toBase64(final byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	private static byte[] fromBase64(final String base64) {
		return Base64.decode(base64, Base64.NO_WRAP);
	}

	public final static String md5(final String string)
	{
		try
		{
			final MessageDigest md = MessageDigest.getInstance("MD5");

			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently on other devices.
			md.update(string.getBytes());

			final byte messageDigest[] = md.digest();

			final StringBuilder hexString = new StringBuilder();

			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				// Each byte is padded to two hex digits, for example 0x0A becomes "0a", so the
				// result is always 32 characters. If MD5 is unavailable, the method returns "".
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}

			return hexString.toString();

		} catch (final NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}


	/**
	 * STARNUM runs from 0 to 3. At 0 the user is offered an ad to earn a star. Above 0 one star is
	 * spent and LuckyDraw runs. Any other value does nothing.
	 */
	private void StarClick() {

			int starnum = prefs.getInt("STARNUM", 0);
			if (starnum == 0) {

				star1imageView.setVisibility(View.INVISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);

				starnumdialog = new Dialog(this);
				starnumdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				// The ad offer is shown only when the reward icon is visible and AdType1_True is
				// set. Otherwise an information dialog is shown.
				if (rewardedImageView.getVisibility() == View.VISIBLE && AdType1_True) {

					starnumdialog.setContentView(R.layout.two_button_dialog);
					starnumdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					ImageView positiveButtonimageView = (ImageView) starnumdialog.findViewById(R.id.positiveButtonimageView);
					ImageView negativeButtonimageView = (ImageView) starnumdialog.findViewById(R.id.negativeButtonimageView);

					TextView negativeButtontextView = (TextView) starnumdialog.findViewById(R.id.negativeButtontextView);
					TextView positiveButtontextView = (TextView) starnumdialog.findViewById(R.id.positiveButtontextView);


					TextView msgtextView = (TextView) starnumdialog.findViewById(R.id.twobuttonmsgtextView);

					msgtextView.setText(getResources().getString(R.string.starnummsgtextViewads));
					positiveButtontextView.setText(getResources().getString(R.string.starnummsgpositive));
					negativeButtontextView.setText(getResources().getString(R.string.starnummsgnegative));


					positiveButtonimageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Show the ad if it's ready.

							Finish = false;
							// If the ad has not loaded yet, the click does nothing and the dialog
							// stays open.
							if (rewardedAd.isLoaded()) {

								RewardedAdCallback adCallback = new RewardedAdCallback() {
									@Override
									public void onRewardedAdOpened() {
										// Ad opened.
										starnumdialog.dismiss();
									}

									@Override
									public void onRewardedAdClosed() {
										// Ad closed.
										rewardedAd = createAndLoadRewardedAd();
										starnumdialog.dismiss();
									}

									@Override
									public void onUserEarnedReward(@NonNull RewardItem reward) {
										// User earned reward.

										final Dialog dialog = new Dialog(CatMemoConfig_5x2_v3.this);
										dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

										dialog.setContentView(R.layout.one_button_dialog);
										dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
										dialog.show();

										final ImageView positiveButtonimageView = (ImageView) dialog.findViewById(R.id.positiveButtonimageView);

										TextView msgtextView = (TextView) dialog.findViewById(R.id.onebuttonmsgtextView);

										// The count is read again here instead of reusing starnum,
										// because it may have changed while the ad played. At 3 it
										// stays at 3, but REWARDTIME is still updated.
										int currentStarnum = prefs.getInt("STARNUM", 0);
										if (currentStarnum == 0){
											// commit writes synchronously, so the new count is
											// saved before the stars are redrawn.
											prefsPE.putInt("STARNUM", 1);
											prefsPE.commit();

											star1imageView.setVisibility(View.VISIBLE);
											star2imageView.setVisibility(View.INVISIBLE);
											star3imageView.setVisibility(View.INVISIBLE);
										}else if (currentStarnum == 1) {
											prefsPE.putInt("STARNUM", 2);
											prefsPE.commit();

											star1imageView.setVisibility(View.VISIBLE);
											star2imageView.setVisibility(View.VISIBLE);
											star3imageView.setVisibility(View.INVISIBLE);
										}else if (currentStarnum == 2) {
											prefsPE.putInt("STARNUM", 3);
											prefsPE.commit();

											star1imageView.setVisibility(View.VISIBLE);
											star2imageView.setVisibility(View.VISIBLE);
											star3imageView.setVisibility(View.VISIBLE);
										}

										// Record the time of this reward.
										final Calendar c1 = Calendar.getInstance();
										Date d = c1.getTime();
										long t = d.getTime();
										prefsPE.putLong("REWARDTIME", t);
										prefsPE.commit();

										msgtextView.setText(getResources().getString(R.string.completereward));
										rewardedImageView.clearAnimation();
										rewardedImageView.setVisibility(View.INVISIBLE);
										starnumdialog.dismiss();

										positiveButtonimageView.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});

									}

									@Override
									public void onRewardedAdFailedToShow(int errorCode) {
										// Ad failed to display.
										starnumdialog.dismiss();
									}
								};

								rewardedAd.show(CatMemoConfig_5x2_v3.this, adCallback);
							}
						}
					});

					negativeButtonimageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							starnumdialog.dismiss();
						}
					});

				} else {
					starnumdialog.setContentView(R.layout.dialog_starnum0);
					starnumdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					starnumimageView = (ImageView) starnumdialog.findViewById(R.id.starnumimageView);

					starnumimageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							starnumdialog.dismiss();
						}
					});
				}
				starnumdialog.show();

			} else if (starnum == 1) {

				prefsPE.putInt("STARNUM", 0);
				prefsPE.commit();
				star1imageView.setVisibility(View.INVISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);

				// A fresh ad is loaded so that a new offer is ready once the stars run out.
				rewardedAd = createAndLoadRewardedAd();
				LuckyDraw();

			} else if (starnum == 2) {

				prefsPE.putInt("STARNUM", 1);
				prefsPE.commit();
				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);

				rewardedAd = createAndLoadRewardedAd();
				LuckyDraw();

			} else if (starnum == 3) {

				prefsPE.putInt("STARNUM", 2);
				Calendar c2 = Calendar.getInstance();
				Date d2 =  c2.getTime();
				long t2 = d2.getTime();
				// STARTIME is recorded only when dropping from the full count of 3.
				prefsPE.putLong("STARTIME", t2);
				prefsPE.commit();
				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);

				rewardedAd = createAndLoadRewardedAd();
				LuckyDraw();

			}
		
	}

    /**
     * Builds and shows the lucky-draw dialog and plays the box wobble. The draw, the prefs writes
     * and the choice of screen all happen when the last wobble leg ends.
     */
    private void LuckyDraw(){
        starnumdialog = new Dialog(this);
        // The title feature must be requested before setContentView. Requesting a window feature
        // after content is added throws.
        starnumdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        starnumdialog.setContentView(R.layout.luckydraw_dialog);
        // The dialog spans the full screen width, and its height follows the content.
        starnumdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        starnumdialog.show();

        // These ids are looked up in the dialog's own view, so each must exist in
        // luckydraw_dialog. A missing id gives null and fails at the first use below.
        luckydrawcloseimageView =  starnumdialog.findViewById(R.id.luckydrawcloseimageView);
        luckydrawleftimageView =  starnumdialog.findViewById(R.id.luckydrawleftimageView);
        luckydrawrightimageView =  starnumdialog.findViewById(R.id.luckydrawrightimageView);
        boximageView =  starnumdialog.findViewById(R.id.boximageView);
        luckydraw_result = starnumdialog.findViewById(R.id.luckydraw_result);
        drawresultimageView = starnumdialog.findViewById(R.id.drawresultimageView);
        drawresultViewborder = starnumdialog.findViewById(R.id.drawresultViewborder);
        drawresultViewbackground = starnumdialog.findViewById(R.id.drawresultViewbackground);
        drawresultframelayout = starnumdialog.findViewById(R.id.drawresultframelayout);

        lockluckydrawlayout = starnumdialog.findViewById(R.id.lockluckydrawlayout);
        luckydrawcloseframelayout = starnumdialog.findViewById(R.id.luckydrawcloseframelayout);
        luckydrawleftframelayout = starnumdialog.findViewById(R.id.luckydrawleftframelayout);
        luckydrawrightframelayout = starnumdialog.findViewById(R.id.luckydrawrightframelayout);
        skuLinartLayout = starnumdialog.findViewById(R.id.skuLinartLayout);

        luckydraw_lock_fingerimageView2 = starnumdialog.findViewById(R.id.lock_fingerimageView2);

        taptoview = starnumdialog.findViewById(R.id.taptoview);
        drawresult_fingerimageView = starnumdialog.findViewById(R.id.drawresult_fingerimageView);
        d_lockluckydrawimageView = starnumdialog.findViewById(R.id.d_lockluckydrawimageView);
        d_lockbox_iconimageView = starnumdialog.findViewById(R.id.d_lockbox_iconimageView);
        d_lockstar1imageView = starnumdialog.findViewById(R.id.d_lockstar1imageView);
        d_lockstar2imageView = starnumdialog.findViewById(R.id.d_lockstar2imageView);
        d_lockstar3imageView = starnumdialog.findViewById(R.id.d_lockstar3imageView);
        d_lock_fingerimageView = starnumdialog.findViewById(R.id.d_lock_fingerimageView);

        // Everything tied to the result starts hidden, and the outcome of the box animation
        // decides what is revealed.
        luckydrawcloseframelayout.setVisibility(View.INVISIBLE);
        luckydrawleftframelayout.setVisibility(View.INVISIBLE);
        luckydrawrightframelayout.setVisibility(View.INVISIBLE);
        drawresultimageView.setVisibility(View.INVISIBLE);
        drawresultViewborder.setVisibility(View.INVISIBLE);
        drawresultViewbackground.setVisibility(View.INVISIBLE);
        taptoview.setVisibility(View.INVISIBLE);
        drawresult_fingerimageView.setVisibility(View.INVISIBLE);





        // The box wobbles from 0 to +10 degrees (250 ms), then +10 to -10 (500 ms), then -10 back
        // to 0 (250 ms), for 1 s in all, turning about its centre.
        RotateAnimation ra = new RotateAnimation(0, 10, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(250);

        final RotateAnimation ra2 = new RotateAnimation(10, -10, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra2.setDuration(500);

        final RotateAnimation ra3 = new RotateAnimation(-10, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra3.setDuration(250);

        // The result frame grows from nothing to full size about its centre over 500 ms.
        final ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(500);



        // Each listener starts the next leg when the previous one ends. ra's listener is attached
        // after startAnimation, which works because the animation only runs from the next drawn
        // frame.
        boximageView.startAnimation(ra);
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boximageView.startAnimation(ra2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ra2.setAnimationListener(new Animation.AnimationListener() {
                @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boximageView.startAnimation(ra3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ra3.setAnimationListener(new Animation.AnimationListener() {
            // One Random serves every roll made in this listener.
            Random r = new Random();
                @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                    // The box shows its open image first, and the outcome is then decided.
                    boximageView.setImageResource(R.drawable.box_icon_open);


                    // If every background is already owned, no draw takes place: only the "got
                    // all" text and the close button are shown.
                    if(checkIfGotAllBackground() ){

                        luckydraw_result.setVisibility(View.VISIBLE);
                        luckydraw_result.setText(getString(R.string.luckydraw_gotALL));

                        // Finish is cleared whenever an ad is loaded, even if the show check then
                        // declines to show it.
                        if (interstitial.isLoaded()) {
                            Finish = false;
                            if (checkIfshowInterstitialAds()) {
                                interstitial.show();
                            }
                        }
                        luckydrawcloseframelayout.setVisibility(View.VISIBLE);
                        luckydrawleftframelayout.setVisibility(View.INVISIBLE);
                        luckydrawrightframelayout.setVisibility(View.INVISIBLE);
                        return;
                    }
                    else{
                        // A draw is tried on half of the opens, or always while FIRSTRUN is still
                        // 1; an unset key counts as a first run. FIRSTRUN is cleared right away,
                        // so the forced pass happens once only.
                        if(r.nextInt(2) ==0 || prefs.getInt("FIRSTRUN",1) == 1 ) {
                            prefsPE.putInt("FIRSTRUN",0);
                            prefsPE.commit();

                            // 1 when a new background was drawn
                            int i;
                            // 8 of 10 values (0..7) pass, so a later run reaches the tab pick 0.5
                            // × 0.8 = 40% of the time, and the first run 80% of the time.
                            if (r.nextInt(10) <= 7 && !checkIfGotAllBackground()) {
                                int onPurchased;
                                String mysuffix;
                                int sum;
                                String tabfilenum;
                                String value;
                                // The pick is 0..10, so each of the eleven tabs has a 1/11 chance.
                                // Value 10 falls to the final else, which is tab 11.
                                int randommy = new Random().nextInt(11);
                                if(randommy==0){
                                    if(isTab1Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    mysuffix= Suffix.TAB1.getSuffix();
                                    // The size is stored as text and parsed. A non-numeric value
                                    // throws NumberFormatException, and it must be at least 2 for
                                    // the draw below.
                                    sum=Integer.parseInt(Suffix.TAB1SIZE.getSuffix());
                                    tabfilenum= Suffix.TAB1FILE.getSuffix();
                                    value = getString(R.string.luckydraw_background1);
                                }
                                else if(randommy==1){
                                    if(isTab2Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB2FILE.getSuffix();
                                    mysuffix= Suffix.TAB2.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB2SIZE.getSuffix());
                                    value = getString(R.string.luckydraw_background2);
                                }
                                else if(randommy==2){
                                    if(isTab3Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB3FILE.getSuffix();
                                    mysuffix= Suffix.TAB3.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB3SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background3);
                                }
                                else if(randommy==3){
                                    if(isTab4Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB4FILE.getSuffix();
                                    mysuffix= Suffix.TAB4.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB4SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background4);
                                }
                                else if(randommy==4){
                                    if(isTab5Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB5FILE.getSuffix();
                                    mysuffix= Suffix.TAB5.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB5SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background5);
                                }
                                else if(randommy==5){
                                    if(isTab6Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB6FILE.getSuffix();
                                    mysuffix= Suffix.TAB6.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB6SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background6);
                                }
                                else if(randommy==6){
                                    if(isTab7Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB7FILE.getSuffix();
                                    mysuffix= Suffix.TAB7.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB7SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background7);
                                }
                                else if(randommy==7){
                                    if(isTab8Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB8FILE.getSuffix();
                                    mysuffix= Suffix.TAB8.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB8SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background8);
                                }
                                else if(randommy==8){
                                    if(isTab9Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB9FILE.getSuffix();
                                    mysuffix= Suffix.TAB9.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB9SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background9);
                                }
                                else if(randommy==9){
                                    if(isTab10Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB10FILE.getSuffix();
                                    mysuffix= Suffix.TAB10.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB10SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background10);
                                }
                                else{
                                    if(isTab11Purchased()==1){
                                        onPurchased=1;
                                    }
                                    else{
                                        onPurchased=0;
                                    }
                                    tabfilenum= Suffix.TAB11FILE.getSuffix();
                                    mysuffix= Suffix.TAB11.getSuffix();
                                    sum=Integer.parseInt(Suffix.TAB11SIZE.getSuffix());
                                    value=getString(R.string.luckydraw_background11);
                                }

                                // The file number is kept in a field because the click listener
                                // below reads it after this method has returned.
                                ran_num_background_suffix = tabfilenum;

                                // A tab already bought is never drawn from. i stays 0, and the
                                // outcome below becomes the "got all" or the lose screen.
                                if(onPurchased==0){
                                    int sumlimit = sum + 1;
                                    // draw starts at 2; background1 is skipped
                                    ran_num_background = r.nextInt(sum-1)+2;
                                    i = 0;
                                    // The loop runs sum times over only sum-1 slots, so every slot
                                    // is checked at least once. With sum=10 and a start of 7, it
                                    // checks 7, 8, 9, 10, wraps to 2, then 3..6, and 7 again last.
                                    // It stops at the first slot not yet owned.
                                    for (int n = 0; n < sum; n++) {
                                        if (prefs.getBoolean("BACKGROUNDNUM_"+mysuffix+"_"+Integer.toString(ran_num_background), false)==true) {
                                            ran_num_background++;
                                            // Past sum the search wraps back to 2, never to 1, so
                                            // the skipped first background stays out of the draw.
                                            if (ran_num_background <= 1 || ran_num_background >= sumlimit)
                                                ran_num_background = 2;
                                        } else {
                                            drawresultimageView.setImageResource(getResources().getIdentifier("background" + Integer.toString(ran_num_background) + "_s"+tabfilenum, "drawable", getPackageName()));
                                            // The ownership flag under BACKGROUNDNUM_<suffix>_<n>
                                            // is only staged here. It is written together with the
                                            // _NEW flag by the single commit below, so both land
                                            // or neither does.
                                            prefsPE.putBoolean("BACKGROUNDNUM_" + mysuffix + "_" + Integer.toString(ran_num_background), true);
                                            luckydraw_result.setVisibility(View.VISIBLE);
                                            drawresultimageView.setVisibility(View.VISIBLE);
                                            drawresultViewborder.setVisibility(View.VISIBLE);
                                            drawresultViewbackground.setVisibility(View.VISIBLE);
                                            taptoview.setVisibility(View.VISIBLE);
                                            drawresult_fingerimageView.setVisibility(View.VISIBLE);

                                            skuLinartLayout.setVisibility(View.GONE);

                                            lockluckydrawlayout.setVisibility(View.INVISIBLE);
                                            d_lockluckydrawimageView.setVisibility(View.GONE);
                                            d_lockbox_iconimageView.setVisibility(View.GONE);
                                            d_lockstar1imageView.setVisibility(View.GONE);
                                            d_lockstar2imageView.setVisibility(View.GONE);
                                            d_lockstar3imageView.setVisibility(View.GONE);
                                            d_lock_fingerimageView.setVisibility(View.GONE);

                                            // The pulse lasts 1 s each way and repeats in reverse
                                            // forever: 1.0 to 1.2 to 1.0 every 2 s.
                                            sa_luckydrawfinger2.setDuration(1000);
                                            sa_luckydrawfinger2.setRepeatCount(Animation.INFINITE);
                                            sa_luckydrawfinger2.setRepeatMode(Animation.REVERSE);
                                            drawresult_fingerimageView.setAnimation(sa_luckydrawfinger2);
                                            // The finger pulse is a field reused across dialogs.
                                            // It is restarted only when it is not already running,
                                            // so an ongoing pulse does not jump back to its start.
                                            if(sa_luckydrawfinger2.hasStarted() == false || sa_luckydrawfinger2.hasEnded() == true){
                                                drawresult_fingerimageView.startAnimation(sa_luckydrawfinger2);
                                            }
                                            luckydraw_result.setText(value);

                                            // The _NEW flag marks the background as freshly won,
                                            // kept apart from the ownership key.
                                            prefsPE.putBoolean("BACKGROUNDNUM_" + mysuffix + "_" + Integer.toString(ran_num_background) + "_NEW", true);
                                            prefsPE.commit();

                                            drawresultViewbackground.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The listener reads the fields ran_num_background
                                                    // and ran_num_background_suffix when the tap
                                                    // happens, not when the draw happens, so any later
                                                    // change to them changes what this tap opens.
                                                    showBackgroundsetting(1,ran_num_background,"background"+ran_num_background,ran_num_background_suffix);
                                                    starnumdialog.dismiss();
                                                }
                                            });
                                            // i=1 tells the check below that a new background was
                                            // won, and break stops the search at the slot just
                                            // taken.
                                            i = 1;
                                            break;
                                        }
                                    }

                                    // This is reached only when every slot 2..sum of the chosen
                                    // tab is already owned.
                                    if (i == 0) {
                                        prefsPE.putInt("GOTALLBACKGROUND", 1);
                                        prefsPE.commit();
                                    }
                                }
                                else
                                    i=0;
                            }
                            else
                                i = 0;

                            // Every path above assigns the local i before this point, which Java's
                            // definite-assignment rule requires. This local shadows the field i,
                            // so the field is never touched here.
                            if (i == 1) {
                                drawresultframelayout.setVisibility(View.VISIBLE);
                                drawresultframelayout.startAnimation(sa);

                                // With stars left, the left and right buttons are offered and the
                                // right one leads to StarClick. With none, only close is shown.
                                if(prefs.getInt("STARNUM",0)>0) {
                                    luckydrawcloseframelayout.setVisibility(View.INVISIBLE);
                                    luckydrawleftframelayout.setVisibility(View.VISIBLE);
                                    luckydrawrightframelayout.setVisibility(View.VISIBLE);
                                }
                                else{
                                    luckydrawcloseframelayout.setVisibility(View.VISIBLE);
                                    luckydrawleftframelayout.setVisibility(View.INVISIBLE);
                                    luckydrawrightframelayout.setVisibility(View.INVISIBLE);
                                }

                                return;

                            }
                            else if(checkIfGotAllBackground()){
                                // Here the GOTALL flag is set. It is a separate key from the
                                // GOTALLBACKGROUND written above.
                                prefsPE.putInt("GOTALL",1);
                                prefsPE.commit();

                                luckydraw_result.setVisibility(View.VISIBLE);
                                drawresultimageView.setVisibility(View.VISIBLE);
                                drawresultViewborder.setVisibility(View.VISIBLE);
                                drawresultViewbackground.setVisibility(View.VISIBLE);
                                taptoview.setVisibility(View.VISIBLE);
                                drawresult_fingerimageView.setVisibility(View.VISIBLE);

                                skuLinartLayout.setVisibility(View.GONE);

                                lockluckydrawlayout.setVisibility(View.INVISIBLE);
                                d_lockluckydrawimageView.setVisibility(View.GONE);
                                d_lockbox_iconimageView.setVisibility(View.GONE);
                                d_lockstar1imageView.setVisibility(View.GONE);
                                d_lockstar2imageView.setVisibility(View.GONE);
                                d_lockstar3imageView.setVisibility(View.GONE);
                                d_lock_fingerimageView.setVisibility(View.GONE);

                                luckydraw_result.setText(getString(R.string.luckydraw_gotALL));

                                if (interstitial.isLoaded()) {
                                    Finish = false;
                                    if (checkIfshowInterstitialAds()) {
                                        interstitial.show();
                                    }
                                }
                                luckydrawcloseframelayout.setVisibility(View.VISIBLE);
                                luckydrawleftframelayout.setVisibility(View.INVISIBLE);
                                luckydrawrightframelayout.setVisibility(View.INVISIBLE);
                            }
                            else {
                                luckydraw_result.setVisibility(View.VISIBLE);
                                luckydraw_result.setText(getString(R.string.luckydraw_lose));

                                skuLinartLayout.setVisibility(View.VISIBLE);
                                initskuLinartLayout();

                                drawresultimageView.setVisibility(View.GONE);
                                drawresultViewborder.setVisibility(View.GONE);
                                drawresultViewbackground.setVisibility(View.GONE);
                                taptoview.setVisibility(View.GONE);
                                drawresult_fingerimageView.setVisibility(View.GONE);

                                lockluckydrawlayout.setVisibility(View.VISIBLE);
                                d_lockluckydrawimageView.setVisibility(View.VISIBLE);
                                d_lockbox_iconimageView.setVisibility(View.VISIBLE);
                                d_lockstar1imageView.setVisibility(View.VISIBLE);
                                d_lockstar2imageView.setVisibility(View.VISIBLE);
                                d_lockstar3imageView.setVisibility(View.VISIBLE);
                                d_lock_fingerimageView.setVisibility(View.VISIBLE);

                                sa_d_luckydrawfinger.setDuration(1000);
                                sa_d_luckydrawfinger.setRepeatCount(Animation.INFINITE);
                                sa_d_luckydrawfinger.setRepeatMode(Animation.REVERSE);
                                d_lock_fingerimageView.setAnimation(sa_d_luckydrawfinger);
                                // Same guard as for the result finger: a running pulse is left as
                                // it is rather than restarted.
                                if(sa_d_luckydrawfinger.hasStarted() == false || sa_d_luckydrawfinger.hasEnded() == true){
                                    d_lock_fingerimageView.startAnimation(sa_d_luckydrawfinger);
                                }

                                sa_luckydrawfinger.setDuration(1000);
                                sa_luckydrawfinger.setRepeatCount(Animation.INFINITE);
                                sa_luckydrawfinger.setRepeatMode(Animation.REVERSE);
                                luckydraw_lock_fingerimageView2.setAnimation(sa_luckydrawfinger);
                                // Same guard for the second lock finger, which has its own
                                // animation instance.
                                if(sa_luckydrawfinger.hasStarted() == false || sa_luckydrawfinger.hasEnded() == true){
                                    luckydraw_lock_fingerimageView2.startAnimation(sa_luckydrawfinger);
                                }

                                starnumdialog.show();
                                if (interstitial.isLoaded()) {
                                    Finish = false;
                                    if (checkIfshowInterstitialAds()) {
                                        interstitial.show();
                                    }
                                }

                                // Every part of the lock overlay dismisses the dialog before
                                // StarClick runs, so the dialog is gone first.
                                d_lockluckydrawimageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starnumdialog.dismiss();
                                        StarClick();
                                    }
                                });

                                d_lockbox_iconimageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starnumdialog.dismiss();
                                        StarClick();
                                    }
                                });

                                d_lockstar1imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starnumdialog.dismiss();
                                        StarClick();
                                    }
                                });

                                d_lockstar2imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starnumdialog.dismiss();
                                        StarClick();
                                    }
                                });

                                d_lockstar3imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        starnumdialog.dismiss();
                                        StarClick();
                                    }
                                });

                                luckydrawcloseframelayout.setVisibility(View.VISIBLE);
                                luckydrawleftframelayout.setVisibility(View.INVISIBLE);
                                luckydrawrightframelayout.setVisibility(View.INVISIBLE);
                            }
                        }
                        else{
                            luckydraw_result.setVisibility(View.VISIBLE);
                            luckydraw_result.setText(getString(R.string.luckydraw_lose));
                            skuLinartLayout.setVisibility(View.VISIBLE);
                            initskuLinartLayout();
                            drawresultimageView.setVisibility(View.GONE);
                            drawresultViewborder.setVisibility(View.GONE);
                            drawresultViewbackground.setVisibility(View.GONE);
                            taptoview.setVisibility(View.GONE);
                            drawresult_fingerimageView.setVisibility(View.GONE);

                            lockluckydrawlayout.setVisibility(View.VISIBLE);
                            d_lockluckydrawimageView.setVisibility(View.VISIBLE);
                            d_lockbox_iconimageView.setVisibility(View.VISIBLE);
                            d_lockstar1imageView.setVisibility(View.VISIBLE);
                            d_lockstar2imageView.setVisibility(View.VISIBLE);
                            d_lockstar3imageView.setVisibility(View.VISIBLE);
                            d_lock_fingerimageView.setVisibility(View.VISIBLE);

                            sa_d_luckydrawfinger.setDuration(1000);
                            sa_d_luckydrawfinger.setRepeatCount(Animation.INFINITE);
                            sa_d_luckydrawfinger.setRepeatMode(Animation.REVERSE);
                            d_lock_fingerimageView.setAnimation(sa_d_luckydrawfinger);
                            if(sa_d_luckydrawfinger.hasStarted() == false || sa_d_luckydrawfinger.hasEnded() == true){
                                d_lock_fingerimageView.startAnimation(sa_d_luckydrawfinger);
                            }

                            sa_luckydrawfinger.setDuration(1000);
                            sa_luckydrawfinger.setRepeatCount(Animation.INFINITE);
                            sa_luckydrawfinger.setRepeatMode(Animation.REVERSE);
                            luckydraw_lock_fingerimageView2.setAnimation(sa_luckydrawfinger);
                            if(sa_luckydrawfinger.hasStarted() == false || sa_luckydrawfinger.hasEnded() == true){
                                luckydraw_lock_fingerimageView2.startAnimation(sa_luckydrawfinger);
                            }

                            starnumdialog.show();

                            if (interstitial.isLoaded()) {
                                Finish = false;
                                if (checkIfshowInterstitialAds()) {
                                    interstitial.show();
                                }
                            }

                            d_lockluckydrawimageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    starnumdialog.dismiss();
                                    StarClick();
                                }
                            });

                            d_lockbox_iconimageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    starnumdialog.dismiss();
                                    StarClick();
                                }
                            });

                            d_lockstar1imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    starnumdialog.dismiss();
                                    StarClick();
                                }
                            });

                            d_lockstar2imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    starnumdialog.dismiss();
                                    StarClick();
                                }
                            });

                            d_lockstar3imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    starnumdialog.dismiss();
                                    StarClick();
                                }
                            });

                            luckydrawcloseframelayout.setVisibility(View.VISIBLE);
                            luckydrawleftframelayout.setVisibility(View.INVISIBLE);
                            luckydrawrightframelayout.setVisibility(View.INVISIBLE);
                        }
                    }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        luckydrawcloseimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starnumdialog.dismiss();
            }
        });

        luckydrawleftimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starnumdialog.dismiss();
            }
        });

        // Only the right button goes on to StarClick. Close and left just dismiss the dialog.
        luckydrawrightimageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starnumdialog.dismiss();
                StarClick();
            }
        });
    }

	/**
	 * Refills one star for every 6 minutes (360000 ms) since STARTIME, up to 3. For example, 1
	 * star and 13 minutes elapsed reach the 12-minute branch and become 3. A missing STARTIME
	 * defaults to now, so the elapsed time is about 0 and the stored count is shown unchanged.
	 */
	private void InitalizeStar(){

		Long tsLong = Calendar.getInstance().getTime().getTime() - prefs.getLong("STARTIME", Calendar.getInstance().getTime().getTime());
		// 18 minutes or more always gives 3 stars. STARTIME is removed only when the count is
		// full.
		if(tsLong >= 1080000){
			prefsPE.putInt("STARNUM", 3);
			prefsPE.remove("STARTIME");
			prefsPE.commit();

			star1imageView.setVisibility(View.VISIBLE);
			star2imageView.setVisibility(View.VISIBLE);
			star3imageView.setVisibility(View.VISIBLE);
		}else if(tsLong >= 720000){

			if(prefs.getInt("STARNUM", 0) >= 1){

				prefsPE.putInt("STARNUM", 3);
				prefsPE.remove("STARTIME");
				prefsPE.commit();

				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.VISIBLE);
			}else{
				prefsPE.putInt("STARNUM", 2);
				// When still short of 3, the clock restarts at now, so time past the last 6-minute
				// step is not carried over.
				prefsPE.putLong("STARTIME", Calendar.getInstance().getTime().getTime());
				prefsPE.commit();

				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}
		}else if(tsLong >= 360000){

			if(prefs.getInt("STARNUM", 0) >= 2){

				prefsPE.putInt("STARNUM", 3);
				prefsPE.remove("STARTIME");
				prefsPE.commit();

				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.VISIBLE);

			}else if(prefs.getInt("STARNUM", 0) >= 1){

				prefsPE.putInt("STARNUM", 2);
				prefsPE.putLong("STARTIME", Calendar.getInstance().getTime().getTime());
				prefsPE.commit();

				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}else{

				prefsPE.putInt("STARNUM", 1);
				prefsPE.putLong("STARTIME", Calendar.getInstance().getTime().getTime());
				prefsPE.commit();

				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}
		}else{

			// FIRSTRUN defaults to 1, so a fresh install shows 3 stars. This method never changes
			// FIRSTRUN.
			if(prefs.getInt("FIRSTRUN", 1) == 1){

				prefsPE.putInt("STARNUM", 3);
				prefsPE.commit();
			}

			if(prefs.getInt("STARNUM", 0) == 3){
				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.VISIBLE);
			}else if(prefs.getInt("STARNUM", 0) == 2){
				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.VISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}else if(prefs.getInt("STARNUM", 0) == 1){
				star1imageView.setVisibility(View.VISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}else{
				star1imageView.setVisibility(View.INVISIBLE);
				star2imageView.setVisibility(View.INVISIBLE);
				star3imageView.setVisibility(View.INVISIBLE);
			}
		}
	}

	void initskuLinartLayout(){
		// The dialog must already be inflated with lockstoreimageView, or this lookup yields no
		// view.
		ImageView sellskuImageView = (ImageView) starnumdialog.findViewById(R.id.lockstoreimageView);

		luckydraw_lock_fingerimageView2.setVisibility(View.VISIBLE);
		luckydraw_lock_fingerimageView2.setAnimation(sa_luckydrawfinger);
		// Starts the pulse only if it is not already running, so repeated calls do not restart it
		// midway.
		if(!sa_luckydrawfinger.hasStarted() || sa_luckydrawfinger.hasEnded()){
			luckydraw_lock_fingerimageView2.startAnimation(sa_luckydrawfinger);
		}

		sellskuImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				starnumdialog.dismiss();
				// Cleared before starting the purchase flow so the purchase result does not close
				// this screen.
				Finish = false;
				onPurchaseButtonClicked();
			}

		});
	}

	private void checkIfshowAds(){
		boolean showAds = true;

		// 86400000 ms is 24 hours since the no-ads reward. A missing REWARD2TIME gives about 0,
		// and a clock set back gives a negative value. Neither counts as inside the window, so ads
		// show in both cases.
		Long tsLong2 = Calendar.getInstance().getTime().getTime() - prefs.getLong("REWARD2TIME", Calendar.getInstance().getTime().getTime());

		if(isPremiumPurchased()==1){
			showAds = false;
		}else if(tsLong2 < 86400000 && tsLong2 > 0){
			showAds = false;
		}

		if(showAds){
			mAdView.loadAd(adRequest);
			mAdView.setVisibility(View.VISIBLE);

			// The interstitial is loaded only when ads are shown.
			interstitial.loadAd(interstitial_adRequest);

		}else{
			mAdView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses the same rule as checkIfshowAds. Both must change together, or the banner and
	 * interstitial will disagree.
	 */
	private boolean checkIfshowInterstitialAds(){
		boolean showAds = true;

		Long tsLong2 = Calendar.getInstance().getTime().getTime() - prefs.getLong("REWARD2TIME", Calendar.getInstance().getTime().getTime());

		if(isPremiumPurchased()==1){
			showAds = false;
		}else if(tsLong2 < 86400000 && tsLong2 > 0){
			showAds = false;
		}

		return showAds;
	}

	// Redraws the widget with its size's provider, as SlidingTabActivity.applySelectedBackground does.
	void updateWidget(){
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
		if (widgetSize == 2) {
			CatMemoAppWidgetProvider_2x2_v3.updateAppWidget(this, appWidgetManager, widgetId);
		} else if (widgetSize == 3) {
			CatMemoAppWidgetProvider_3x3_v3.updateAppWidget(this, appWidgetManager, widgetId);
		} else if (widgetSize == 4) {
			CatMemoAppWidgetProvider_4x4_v3.updateAppWidget(this, appWidgetManager, widgetId);
		} else if (widgetSize == 5) {
			CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(this, appWidgetManager, widgetId);
		} else {
			CatMemoAppWidgetProvider_v3.updateAppWidget(this, appWidgetManager, widgetId);
		}
	}

	// The size part of the picture and mask names: "_5x2" for 5, "" for 6 (4x1), "_s" for 2, 3 and 4.
	String sizeString(){
		return widgetSize == 5 ? "_5x2" : widgetSize == 6 ? "" : "_s";
	}

	void showBackgroundsetting(int fromluckydraw, int backgroundid, String luckydrawbackground, String luckydrawsuffix){
		Intent i = new Intent(this, SlidingTabActivity.class);
		i.putExtra("EXTRA_SETTINGTYPE", 0);
		i.putExtra("EXTRA_TEXT", previewTexttextView.getText());
		i.putExtra("EXTRA_TEXTCOLOR", settings.getInt("TEXTCOLOR", Color.BLACK));
		i.putExtra("EXTRA_CHOSENBACKGROUND", settings.getInt("BACKGROUND", 1));
		i.putExtra("EXTRA_APPWIDGET_ID", widgetId);
		i.putExtra("EXTRA_MARGIN", settings.getInt("MARGIN", 1));
		i.putExtra("EXTRA_BACKGROUNDID", settings.getString("BACKGROUNDID", "background1"));
		i.putExtra("EXTRA_BACKGROUNDIDSUFFIX", settings.getString("BACKGROUNDIDSUFFIX", "_tab1"));
		i.putExtra("EXTRA_APPWIDGET_SIZE", widgetSize);
		i.putExtra("EXTRA_CHOSENBACKGROUNDCOLOR", settings.getInt("BACKGROUNDCOLOR", 0xFFffcf40));
		i.putExtra("EXTRA_FROMLUCKYDRAW", fromluckydraw);
		i.putExtra("EXTRA_LUCKYDRAWBACKGROUNDID", backgroundid);
		i.putExtra("EXTRA_LUCKYDRAWBACKGROUND", luckydrawbackground);
		i.putExtra("EXTRA_LUCKYDRAWSUFFIX", luckydrawsuffix);
		startActivity(i);
		// This screen closes once the settings screen is launched.
		finish();
	}

	public RewardedAd createAndLoadRewardedAd() {
		RewardedAd rewardedAd = new RewardedAd(this, getResources().getString(R.string.rewarded_ad_unit_id));
		RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
		    @Override
		    public void onRewardedAdLoaded() {
		        // Ad successfully loaded.

		    	Long tsLong1 = Calendar.getInstance().getTime().getTime() - prefs.getLong("REWARDTIME", Calendar.getInstance().getTime().getTime());
				Long tsLong2 = Calendar.getInstance().getTime().getTime() - prefs.getLong("REWARD2TIME", Calendar.getInstance().getTime().getTime());

				boolean showRewared = false, showRewared2 = false;

				// The star reward (type 1) is offered only below 3 stars and at least 60 seconds
				// after REWARDTIME. The no-ads reward (type 2) needs 24 hours since REWARD2TIME
				// and no premium purchase. When both apply, AdType ends as 2 because it is
				// assigned last.
				if(prefs.getInt("STARNUM", 3) < 3){
					if(tsLong1 < 60000 && tsLong1 > 0){
						showRewared = false;
					}else{
						AdType = 1;
						showRewared = true;
					}

					if(tsLong2 < 86400000 && tsLong2 > 0){
						showRewared2 = false;
					}else{
						if(isPremiumPurchased()==0){
							AdType = 2;
							showRewared2 = true;
						}else{
							showRewared2 = false;
						}
					}
				}else{
					if(tsLong2 < 86400000 && tsLong2 > 0){
						showRewared2 = false;
					}else{
						if(isPremiumPurchased()==0){
							AdType = 2;
							showRewared2 = true;
						}else{
							showRewared2 = false;
						}
					}
				}

				if(showRewared){
					// Records whether the star offer is visible, separately from AdType.
					AdType1_True = true;
					rewardedImageView.setImageResource(R.drawable.rewardstar);
					rewardedImageView.setVisibility(View.VISIBLE);
					if(!sa_rewarded.hasStarted() || sa_rewarded.hasEnded()){
						rewardedImageView.startAnimation(sa_rewarded);
					}

				}else{
					AdType1_True = false;
					rewardedImageView.setVisibility(View.INVISIBLE);
				}

				if(showRewared2){
					rewardedImageView2.setImageResource(R.drawable.rewardnoads);
					rewardedImageView2.setVisibility(View.VISIBLE);
					if(!sa_rewarded2.hasStarted() || sa_rewarded2.hasEnded()){
						rewardedImageView2.startAnimation(sa_rewarded2);
					}
				}else{
					rewardedImageView2.setVisibility(View.INVISIBLE);
				}
		    }

		    // On failure both reward icons keep whatever visibility they had.
		    @Override
		    public void onRewardedAdFailedToLoad(int errorCode) {
		        // Ad failed to load.

		    }
		};
		rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);

		return rewardedAd;
	}

	/**
	 * A tab counts as complete if it was purchased or every numbered background 1..size is
	 * unlocked. Later tabs are skipped once one is incomplete.
	 */
	boolean checkIfGotAllBackground(){
		boolean foundalllock = true;

		//TAB1
		if(isTab1Purchased()!=1){
			for(int i=0; i<Integer.parseInt(Suffix.TAB1SIZE.getSuffix()); i++){
				if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB1.getSuffix() + "_" + Integer.toString(i+1), false)){
					foundalllock = false;
				}
			}
		}

		//TAB2
		if(foundalllock){
			if(isTab2Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB2SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB2.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB3
		if(foundalllock){
			if(isTab3Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB3SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB3.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB4
		if(foundalllock){
			if(isTab4Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB4SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB4.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB5
		if(foundalllock){
			if(isTab5Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB5SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB5.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB6
		if(foundalllock){
			if(isTab6Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB6SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB6.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB7
		if(foundalllock){
			if(isTab7Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB7SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB7.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB8
		if(foundalllock){
			if(isTab8Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB8SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB8.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB9
		if(foundalllock){
			if(isTab9Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB9SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB9.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB10
		if(foundalllock){
			if(isTab10Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB10SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB10.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		//TAB11
		if(foundalllock){
			if(isTab11Purchased()!=1){
				for(int i=0; i<Integer.parseInt(Suffix.TAB11SIZE.getSuffix()); i++){
					if(!prefs.getBoolean("BACKGROUNDNUM_"+ Suffix.TAB11.getSuffix() + "_" + Integer.toString(i+1), false)){
						foundalllock = false;
					}
				}
			}
		}

		// every background owned: unlock the bonus set
		if(foundalllock){
			// Bonus backgrounds 1 to 10 are only queued on prefsPE. Nothing here commits them, so
			// the caller must commit.
			for(int i=1; i<11; i++){
				prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.BONUS + "_" + Integer.toString(i), true);
			}
		}

		return foundalllock;
	}

	void unlockall(){

		// Unlocks indices 1 to 40 on every tab. The writes are queued on prefsPE and not committed
		// here.
		for(int i=1; i<41; i++){
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB1 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB2 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB3 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB4 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB5 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB6 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB7 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB8 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB9 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB10 + "_" + Integer.toString(i), true);
			prefsPE.putBoolean("BACKGROUNDNUM_"+ Suffix.TAB11 + "_" + Integer.toString(i), true);
		}
	}

	/**
	 * Each line of the raw resource is executed as one complete SQL statement, in file order.
	 */
	public void initDB(Context context, int id) throws IOException {
		InputStream is = context.getResources().openRawResource(id);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));

		// Reading stops at the end of the resource.
		for (String sql; (sql = br.readLine()) != null;) {
		    itemDAO.execSQL(sql);
		}

		br.close();
	}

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
        // The cells of this widget's keys, e.g. TEXTSIZE_3x3_JA401, as its provider reads them.
        final String cells = widgetSize == 5 ? "5x2" : CatMemoAppWidgetProvider_3x3_v3.cells(widgetSize);
        boolean setup_done = false;
        if (language.equals("ja")){
            // 0f is the default when the key is absent. Any non-zero stored value counts as
            // already set up.
            float setup_data = settings.getFloat("TEXTSIZE_" + cells + "_JA401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else if (language.equals("zh_CN")){
            float setup_data = settings.getFloat("TEXTSIZE_" + cells + "_CN401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else if (language.equals("zh")){
            float setup_data = settings.getFloat("TEXTSIZE_" + cells + "_ZH401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else if (language.equals("ko")){
            float setup_data = settings.getFloat("TEXTSIZE_" + cells + "_KO401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else if (language.equals("fr")) {
            float setup_data = settings.getFloat("TEXTSIZE_" + cells + "_FR401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else if (language.equals("en_niv")) {
            float setup_data = settings.getFloat("TEXTSIZE_" + cells + "_EN_NIV401", 0f);
            if (setup_data != 0f) {
                setup_done = true;
            }
        } else {//en_kjv
            float setup_data = settings.getFloat("TEXTSIZE_" + cells + "_EN_KJV401", 0f);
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
                updateWidget();
            }
            // Sizes already exist, so the activity is rebuilt right away, with nothing to measure.
            recreate();
            return;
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
                            settings.edit().putFloat("TEXTSIZE_" + cells + "_JA_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else if (language.equals("zh_CN")) {
                            settings.edit().putFloat("TEXTSIZE_" + cells + "_CN_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else if (language.equals("zh")) {
                            settings.edit().putFloat("TEXTSIZE_" + cells + "_ZH_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else if (language.equals("ko")) {
                            settings.edit().putFloat("TEXTSIZE_" + cells + "_KO_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else if (language.equals("fr")) {
                            settings.edit().putFloat("TEXTSIZE_" + cells + "_FR_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else if (language.equals("en_niv")) {
                            settings.edit().putFloat("TEXTSIZE_" + cells + "_EN_NIV_TMP" + m, currentScaledTextsize_invisible).apply();
                        } else {//en_kjv
                            settings.edit().putFloat("TEXTSIZE_" + cells + "_EN_KJV_TMP" + m, currentScaledTextsize_invisible).apply();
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
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                previewTexttextView_invisible.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }else{
                                previewTexttextView_invisible.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                                updateWidget();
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
                    updateWidget();
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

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
                Long currentId = settings.getLong("TEXTROWID",1);

                int itemindex = 0;
                for (int t = 0; t < itemListFiltered.size(); t++) {
                    if (itemListFiltered.get(t).getId() == currentId) {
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
                    updateWidget();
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
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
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

                // DISK_CACHE_SIZE is 10 MB. PNG is lossless, so the quality value 70
                // has no effect on the output.
                mDiskLruCache = new DiskLruImageCache(context,
                        DISK_CACHE_SUBDIR,
                        DISK_CACHE_SIZE,
                        Bitmap.CompressFormat.PNG,
                        70);
                // A cache that failed to open is dropped, so the null checks of its callers skip it.
                if (mDiskLruCache.mDiskCache == null)
                    mDiskLruCache = null;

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
            InputStream instream = null;

            try {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(new HttpGet(params[0]));
                HttpEntity entity = response.getEntity();
                instream = entity.getContent();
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
                // A read error skips the close above, so the connection is released here.
                try {
                    if (instream != null)
                        instream.close();
                } catch (IOException ignored) {
                }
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
            boolean compressed;
            try {
                out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
                compressed = bitmap.compress(mCompressFormat, mCompressQuality, out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
            // This is the compress result; put aborts the edit when it is false.
            return compressed;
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
