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

/**
 * Activity that holds the widget settings screen state and also serves as the BillingProvider.
 * Most fields stay null or default until views and dialogs are bound to them.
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
	int widgetId, hour, minute, year, month, day,
			headcolor_chosen = 1, prev_headcolor = 1, backcolor_chosen = 1,
			prev_backcolor = 1,
			MaxwidthWidget_int, chosen_background, chosen_caticon,
			chosen_margin, i, j, k, m;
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
			lockImageView, marginimageView, passwordInputnegativeimageView,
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
			previewBackgroundimagedialog, processingDialog, delmsgdialog,
			passwordInputDialog, wrongpasswordDialog,
			textSizedialog, lockDialog, starnumdialog, languagesDialog,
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
	final ScaleAnimation sa_d_luckydrawfinger = new ScaleAnimation(1f, 1.2f, 1f,
			1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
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

}
