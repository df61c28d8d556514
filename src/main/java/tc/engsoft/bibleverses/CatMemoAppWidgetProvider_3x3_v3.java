/*
 * Shows a verse on a home-screen widget and redraws it about once a second from a repeating alarm.
 * onEnabled starts the alarm and onDisabled cancels it. Each tick reaches onReceive, which calls
 * updateAppWidget for every widget of the receiving class at that class's size(). updateAppWidget
 * fills in missing settings, picks a new random verse once TEXTUPNEXTUPDATETIME has passed, sets
 * the text size for the chosen language, and draws either a solid color or a masked picture as the
 * background. For a locked picture tab it reads an unlock marker through decrypt. The static
 * settings, prefs, item and itemDAO fields are reassigned on every call and are shared by every
 * size this class and its subclasses draw.
 */
package tc.engsoft.bibleverses;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.arkadygamza.maskingbitmaps.MaskedDrawablePorterDuffSrcIn;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Draws the 3x3 verse widget, with its text from ItemDAO and its background either a solid color
 * or a masked image, and redraws it on a repeating alarm. Its subclasses draw the 2x2, 4x4 and 4x1
 * widgets the same way, each at its own size.
 */
public class CatMemoAppWidgetProvider_3x3_v3 extends AppWidgetProvider {

    static String AppUpdateURL="http://app-updates.example/2018/07/recent-updates2.html";

    /**
     * The alarm's broadcast action. createClockTickIntent sends it and onReceive matches it, so
     * both must keep using this same field for the alarm to cause redraws.
     */
    public static String CATMEMO_WIDGET_UPDATE = "tc.engsoft.bibleverses.CATMEMO_WIDGET_UPDATE";

    /**
     * Action put on the configure-screen intents. It is static, so every size drawn through this
     * class uses the same action.
     */
    public static String CATMEMO_WIDGET_CLICK="tc.engsoft.bibleverses.CATMEMO_WIDGET_CLICK_3X3V3";

    /**
     * Handles to the PREF_SETTINGS and PREF_PREFS files. updateAppWidget reassigns them on every
     * call before reading them.
     */
    static SharedPreferences settings,prefs;

    /**
     * Holds the verse row last loaded by updateAppWidget. It is replaced on every call, so it
     * carries no state from one redraw to the next.
     */
    private static Item item;
    private static ItemDAO itemDAO;

    /**
     * Key-derivation algorithm used by deriveKey. Markers stored earlier can only be decrypted
     * while this and the other derivation settings stay unchanged.
     */
    private static final String PBKDF2_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";

    /**
     * Number of random salt bytes that encrypt creates and places in the first field of its
     * output.
     */
    private static final int PKCS5_SALT_LENGTH = 32;

    /**
     * Transformation used by both encrypt and decrypt. Both must use the same one, or stored
     * markers fail to decrypt.
     */
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * Length in bits of the derived AES key (256 bits, which is 32 bytes).
     */
    private static final int KEY_LENGTH = 256;

    /**
     * PBKDF2 round count. Changing it changes the key derived from the same password and salt, so
     * markers written earlier would no longer decrypt.
     */
    private static final int ITERATION_COUNT = 1000;

    /**
     * Separator between the Base64 fields. It is not a Base64 character, so splitting on it cannot
     * cut a field. encrypt writes the literal "]" in its format string, so the two must change
     * together.
     */
    private static final String DELIMITER = "]";

    /**
     * One generator shared by generateSalt and generateIv.
     */
    private static final SecureRandom random = new SecureRandom();


    /**
     * super.onReceive runs first so that the standard widget broadcasts still reach onUpdate,
     * onEnabled, onDisabled and onDeleted. Only the alarm's action is handled here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (CATMEMO_WIDGET_UPDATE.equals(intent.getAction())) {
            // getClass() gives the runtime class, so a subclass that receives the tick looks up
            // only its own widget IDs.
            ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for(int appWidgetId : appWidgetIds){
                // size() dispatches to a subclass override, so each widget is drawn with its own
                // layout and its own text-size keys.
                updateAppWidget(context,appWidgetManager,appWidgetId,size());
            }
        }
    }

    /**
     * The size code this provider draws, as EXTRA_APPWIDGET_SIZE carries it: 2, 3 and 4 for the
     * square widgets, 6 for the 4x1 one. Subclasses return theirs.
     */
    int size() {
        return 3;
    }

    /** The cells as the layouts, the text-size keys and the click schemes name them, e.g. "4x1". */
    static String cells(int size) {
        // Examples: 6 gives "4x1" and 3 gives "3x3". onUpdate upper-cases the result for the click
        // URI scheme, giving "4X1".
        return size == 6 ? "4x1" : size + "x" + size;
    }

    /**
     * Any size other than 2, 4 or 6 gets the 3x3 layout. For example, 5 or 0 falls through to
     * widget3x3_v3.
     */
    static int layout(int size) {
        return size == 2 ? R.layout.widget2x2_v3 : size == 4 ? R.layout.widget4x4_v3 : size == 6 ? R.layout.widget4x1_v3 : R.layout.widget3x3_v3;
    }

    /**
     * Uses the same size mapping as layout() and returns the root view that receives the click.
     * The two must stay paired, or the click would target a view that is missing from the layout.
     */
    static int root(int size) {
        return size == 2 ? R.id.widget2x2relativelayout : size == 4 ? R.id.widget4x4relativelayout : size == 6 ? R.id.widget4x1relativelayout : R.id.widget3x3relativelayout;
    }

    /**
     * The intent carries only the action, and request code 0 is used, so every call returns a
     * PendingIntent equal to the earlier one. That equality is what lets onDisabled cancel the
     * alarm that onEnabled set.
     */
    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(CATMEMO_WIDGET_UPDATE);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs after the last widget of this provider is removed. Cancelling with an equal
        // PendingIntent stops the repeating ticks.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createClockTickIntent(context);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The first tick comes one second from now and repeats every 1000 ms. RTC does not wake
        // the device, so ticks only arrive while it is awake. Each tick redraws every widget, but
        // the verse changes only when its scheduled time has passed.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createClockTickIntent(context);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000,
                1000, pendingIntent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget first gets a views object that holds only its click handler, and is then
        // fully drawn.
        for(int appWidgetId : appWidgetIds) {

            // The 4x1 size (6) opens CatMemoConfig_v3 and the square sizes open
            // CatMemoConfig_s_v3. updateAppWidget makes the same choice.
            Intent intent = new Intent(context, size() == 6 ? CatMemoConfig_v3.class : CatMemoConfig_s_v3.class);
            intent.setAction(CATMEMO_WIDGET_CLICK);
            // The extras use these literal key strings rather than the AppWidgetManager constants,
            // so the configure screens have to read the same keys.
            intent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
            intent.putExtra("EXTRA_APPWIDGET_SIZE",size());
            intent.setData(Uri.withAppendedPath(Uri.parse("ENGSOFTBIBLEVERSES" + cells(size()).toUpperCase() + "V3" + "://widget/id/"), String.valueOf(appWidgetId)));

            PendingIntent tmpIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            RemoteViews views = new RemoteViews(context.getPackageName(), layout(size()));
            views.setOnClickPendingIntent(root(size()), tmpIntent);

            // updateAppWidget below builds the full views again and sets the same click intent, so
            // this first push carries only the click handler.
            appWidgetManager.updateAppWidget(appWidgetId, views);

            updateAppWidget(context, appWidgetManager, appWidgetId, size());

        }

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Always draws the 3x3 size, whatever provider class calls it.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId) {
        updateAppWidget(context, appWidgetManager, appWidgetId, 3);
    }

    /**
     * Works in this order: store defaults for missing settings, build the click intent, pick a
     * verse if one is due, size the text, choose the background, cap the width, then push all of
     * it in one updateAppWidget call. Every update passes through here, whether it comes from
     * onUpdate or from the alarm.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, int size) {

        // The text-size keys follow the size as the configure screens write them, e.g.
        // "TEXTSIZE_4x1_JA401", and the pictures and masks as the background picker names them:
        // "_s" for the square sizes, no size part for the 4x1.
        String textsizekey = "TEXTSIZE_" + cells(size) + "_";
        String sizestring = size == 6 ? "" : "_s";

        // Builds the same intent as onUpdate, with the same class choice, extras and data URI. The
        // two must stay in step so that the click behaves the same whichever path drew the widget
        // last.
        Intent configIntent = new Intent(context, size == 6 ? CatMemoConfig_v3.class : CatMemoConfig_s_v3.class);
        configIntent.setAction(CATMEMO_WIDGET_CLICK);
        configIntent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
        configIntent.putExtra("EXTRA_APPWIDGET_SIZE",size);
        configIntent.setData(Uri.withAppendedPath(Uri.parse("ENGSOFTBIBLEVERSES" + cells(size).toUpperCase() + "V3" + "://widget/id/"), String.valueOf(appWidgetId)));

        item=new Item();
        itemDAO=new ItemDAO(context);

        // Row shown when no new verse is due. It is overwritten below by the stored TEXTROWID.
        long tmpROW=1;

        settings = context.getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);

        // Used only by the fallback-background branch, to reset the stored background to the
        // default.
        SharedPreferences.Editor editor = settings.edit();

        prefs = context.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);

        List<Item> myRandList = new ArrayList<>();
        List<String> Tags;

        // Each empty branch below stores a default only when the key is missing. A value already
        // saved is never overwritten here.
        if (settings.contains("TEXTUPDATETIME")){

        }else {
            Calendar mcurrentTime = Calendar.getInstance();
            long date = mcurrentTime.getTime().getTime();
            settings.edit().putLong("TEXTUPDATETIME", date).apply();
        }
        if (settings.contains("TEXTUPDATERATE")){

        }else {
            // The default rate is one day (86,400,000 ms). This value is later added to
            // TEXTUPNEXTUPDATETIME each time a verse is picked.
            settings.edit().putLong("TEXTUPDATERATE", DateUtils.DAY_IN_MILLIS).apply();
        }
        if (settings.contains("TEXTUPDATENUM")){

        }else {
            settings.edit().putInt("TEXTUPDATENUM", 1).apply();
        }
        if (settings.contains("TEXTUPDATEUNIT")){

        }else {
            settings.edit().putInt("TEXTUPDATEUNIT", 2).apply();
        }


        if (settings.contains("TEXTUPNEXTUPDATETIME")){

        }else {
            // The first scheduled time is one day from now. Until then tsLong is negative, so a
            // fresh install shows the stored row (default 1) for a day.
            Calendar mcurrentTime1 = Calendar.getInstance();
            mcurrentTime1.add(Calendar.DAY_OF_MONTH, 1);
            long date1 = mcurrentTime1.getTime().getTime();
            settings.edit().putLong("TEXTUPNEXTUPDATETIME", date1).apply();
        }
        if (settings.contains("tagfilter")){

        }else {
            // default filter enables tags 0..29
            String storagestring="";

            int j;
            // Stores one index per tag, each followed by ":", as in "0:1:2:". The trailing ":"
            // yields no empty element later, because String.split drops trailing empty strings.
            for (j=0 ; j < ItemDAO.TAG_NUM_ROW; j++  ) {
                storagestring += Integer.toString(j);
                storagestring += ":";
            }

            settings.edit().putString("tagfilter", storagestring).commit();
        }

        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews views = new RemoteViews(context.getPackageName(), layout(size));
        views.setOnClickPendingIntent(root(size), configPendingIntent);
        // Milliseconds since the scheduled change time. The value is zero or more once a change is
        // due. Example: scheduled 08:00 and now 09:30 gives 5,400,000, so a new verse is picked.
        Long tsLong = (Calendar.getInstance().getTime().getTime() - settings.getLong("TEXTUPNEXTUPDATETIME", Calendar.getInstance().getTime().getTime()));

        // When nothing is due, the verse shown is the last stored pick, so every tick repeats it.
        tmpROW = settings.getLong("TEXTROWID",1);

        // Both text views get the same color, because the background mode decides below which one
        // is visible.
        views.setTextColor(R.id.TexttextView, settings.getInt("TEXTCOLOR", Color.BLACK));
        views.setTextColor(R.id.TexttextViewColor, settings.getInt("TEXTCOLOR", Color.BLACK));

        // textsizeVacant is the fallback when no size is stored for the verse. Both become 28 on
        // screens wider than 600 scaled units. Example: 1440 px at scaledDensity 3.5 gives about
        // 411, so they stay at 14.
        float textsize=14;
        float textsizeVacant=14;
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final double screenWidth = displayMetrics.widthPixels / displayMetrics.scaledDensity;
        if(screenWidth>600) {
            textsize = 28;
            textsizeVacant = 28;
        }

        // Placeholder text. It stays in place, with the default size, unless the stored data
        // version matches ItemDAO.DATA_LATEST_VER.
        String mytext = context.getResources().getString(R.string.row1);
        if (settings.getInt("DATA_LATEST_VER",0)==ItemDAO.DATA_LATEST_VER){
            // pick a new random verse once the scheduled update time has passed
            if ( (tsLong >= 0) ) {

                // A tag is chosen uniformly from the filter, then a row uniformly from that tag. A
                // verse in a small tag is therefore more likely than one in a large tag.
                // Random.nextInt needs a positive bound, so an empty tag list from the DAO throws
                // IllegalArgumentException.
                Tags = Arrays.asList(settings.getString("tagfilter", "").split(":"));

                Random myRand = new Random();
                String myTag = Tags.get(myRand.nextInt(Tags.size()));
                myRandList=itemDAO.getAllByTag("data", myTag);
                int myInt = myRand.nextInt(myRandList.size());

                // Stored as TEXTROWID below, so the following ticks show this same verse until the
                // next due time.
                tmpROW = myRandList.get(myInt).getId();

                // The next change time advances from the previous scheduled time, not from now.
                // After several missed periods it can still be in the past, so the next update
                // picks again. Example: scheduled 08:00 plus one day gives 08:00 the next day.
                long mills=settings.getLong("TEXTUPNEXTUPDATETIME", Calendar.getInstance().getTime().getTime())+settings.getLong("TEXTUPDATERATE", DateUtils.DAY_IN_MILLIS);

                settings.edit().putLong("TEXTUPNEXTUPDATETIME", mills).apply();
                settings.edit().putLong("TEXTROWID", tmpROW).apply();



            }

            // Loads either the verse just picked or the one stored earlier, and uses its ID in the
            // size keys below.
            item=itemDAO.get("data",tmpROW);

            // language_key comes from PREF_PREFS, with en_kjv as the default. In each branch, if
            // the "<lang>401" size key is 0 or missing, the per-verse size is read from
            // "<lang>_TMP<id>", otherwise from "<lang><id>". Example: size 3, language ja, verse
            // 57 and JA401 missing give the key "TEXTSIZE_3x3_JA_TMP57".
            if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                if (settings.getFloat(textsizekey+"JA401",0)==0) {
                    textsize = settings.getFloat(textsizekey+"JA_TMP"+item.getId(), textsizeVacant);
                }else{
                    textsize = settings.getFloat(textsizekey+"JA"+item.getId(), textsizeVacant);
                }
                mytext = item.getSentence_jp() + "\n" + item.getSource_jp();
            }else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                if (settings.getFloat(textsizekey+"CN401",0)==0) {
                    textsize = settings.getFloat(textsizekey+"CN_TMP"+item.getId(), textsizeVacant);
                }else{
                    textsize = settings.getFloat(textsizekey+"CN"+item.getId(), textsizeVacant);
                }
                mytext = item.getSentence_cn() + "\n" + item.getSource_cn();
            }else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                if (settings.getFloat(textsizekey+"ZH401",0)==0) {
                    textsize = settings.getFloat(textsizekey+"ZH_TMP"+item.getId(), textsizeVacant);
                }else{
                    textsize = settings.getFloat(textsizekey+"ZH"+item.getId(), textsizeVacant);
                }
                mytext = item.getSentence_zh() + "\n" + item.getSource_zh();
            }else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                if (settings.getFloat(textsizekey+"KO401",0)==0) {
                    textsize = settings.getFloat(textsizekey+"KO_TMP"+item.getId(), textsizeVacant);
                }else{
                    textsize = settings.getFloat(textsizekey+"KO"+item.getId(), textsizeVacant);
                }
                mytext = item.getSentence_ko() + "\n" + item.getSource_ko();
            }else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                if (settings.getFloat(textsizekey+"FR401",0)==0) {
                    textsize = settings.getFloat(textsizekey+"FR_TMP"+item.getId(), textsizeVacant);
                }else{
                    textsize = settings.getFloat(textsizekey+"FR"+item.getId(), textsizeVacant);
                }
                mytext = item.getSentence_fr() + "\n" + item.getSource_fr();
            }else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                if (settings.getFloat(textsizekey+"EN_NIV401",0)==0) {
                    textsize = settings.getFloat(textsizekey+"EN_NIV_TMP"+item.getId(), textsizeVacant);
                }else{
                    textsize = settings.getFloat(textsizekey+"EN_NIV"+item.getId(), textsizeVacant);
                }
                // NIV text is paired with the English source field, the same field the KJV branch
                // uses.
                mytext = item.getSentence_en_niv() + "\n" + item.getSource_en();
            }else{
                // Any language value not matched above, including unknown ones, gets the KJV text
                // and KJV size keys.
                if (settings.getFloat(textsizekey+"EN_KJV401",0)==0) {
                    textsize = settings.getFloat(textsizekey+"EN_KJV_TMP"+item.getId(), textsizeVacant);
                }else{
                    textsize = settings.getFloat(textsizekey+"EN_KJV"+item.getId(), textsizeVacant);
                }
                mytext = item.getSentence_en_kjv() + "\n" + item.getSource_en();
            }
        }


        // TexttextViewColor always gets the full textsize, while TexttextView is made smaller. On
        // wide screens it is 4 sp smaller for zh, zh_CN and ko, and 3 sp smaller otherwise. On
        // narrow screens it is 1 sp smaller for ja, ko and fr, and 2 sp smaller otherwise.
        // Example: narrow en_kjv at 14 gives 12 and 14.
        if ( screenWidth > 600 ) {
            if(prefs.getString("language_key", "en_kjv").equals("zh")){
                views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, textsize - 4);
                views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, textsize);
            }else if(prefs.getString("language_key", "en_kjv").equals("zh_CN")){
                views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, textsize - 4);
                views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, textsize);
            }else if (prefs.getString("language_key", "en_kjv").equals("en_kjv")) {
                views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, textsize - 3);
                views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, textsize);
            }else if(prefs.getString("language_key", "en_kjv").equals("ko")){
                views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, textsize - 4);
                views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, textsize);
            }else{
                views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, textsize - 3);
                views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, textsize);
            }
        }else if(prefs.getString("language_key", "en_kjv").equals("ja")){
            views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, textsize - 1);
            views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, textsize);
        }else if(prefs.getString("language_key", "en_kjv").equals("ko")){
            views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, textsize - 1);
            views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, textsize);
        }else if(prefs.getString("language_key", "en_kjv").equals("fr")){
            views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, textsize - 1);
            views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, textsize);
        }else{
            views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, textsize - 2);
            views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, textsize);
        }

        views.setTextViewText(R.id.TexttextView, mytext);
        views.setTextViewText(R.id.TexttextViewColor, mytext);

        // Both views are hidden first, then exactly one is shown. BACKGROUND 0 (solid color) shows
        // TexttextViewColor, and any other value shows TexttextView.
        views.setViewVisibility(R.id.TexttextViewColor,View.INVISIBLE);
        views.setViewVisibility(R.id.TexttextView,View.INVISIBLE);
        if (settings.getInt("BACKGROUND",1) == 0){
            views.setViewVisibility(R.id.TexttextViewColor,View.VISIBLE);
        }else{
            views.setViewVisibility(R.id.TexttextView,View.VISIBLE);
        }

        // Turns the stored tab suffix into the part used in the BACKGROUNDNUM_ unlock flag key. A
        // suffix that is not in the map gives null, which string concatenation writes as "null",
        // so its flag reads false.
        Map<String, String> BackgroundnumHash = new HashMap<String, String>();
        BackgroundnumHash.put("_tab1", Suffix.TAB1.getSuffix());
        BackgroundnumHash.put("_tab2", Suffix.TAB2.getSuffix());
        BackgroundnumHash.put("_tab3", Suffix.TAB3.getSuffix());
        BackgroundnumHash.put("_tab4", Suffix.TAB4.getSuffix());
        BackgroundnumHash.put("_tab5", Suffix.TAB5.getSuffix());
        BackgroundnumHash.put("_tab6", Suffix.TAB6.getSuffix());
        BackgroundnumHash.put("_tab7", Suffix.TAB7.getSuffix());
        BackgroundnumHash.put("_tab8", Suffix.TAB8.getSuffix());
        BackgroundnumHash.put("_tab9", Suffix.TAB9.getSuffix());
        BackgroundnumHash.put("_tab10", Suffix.TAB10.getSuffix());
        BackgroundnumHash.put("_tab11", Suffix.TAB11.getSuffix());
        BackgroundnumHash.put("_bonus", Suffix.BONUS.getSuffix());

        // ALPHA is stored as transparency, and alpha1 is the resulting opacity fraction. Example:
        // ALPHA 64 gives 191/255, about 0.749, which Math.round turns back into 191 below.
        int alpha=settings.getInt("ALPHA",0);
        float alpha1 = (255 - alpha) / (float) 255;
        Long tmpcolor;
        if (settings.getInt("BACKGROUND",1) == 0){
            int colorVal=settings.getInt("BACKGROUNDCOLOR",0xFFFFCF40);
            // build an ARGB color from the stored alpha and the RGB part of the color, zero-padded to 6 digits
            String AlphaHex=Integer.toHexString(Math.round(alpha1 * 255));
            // For a color whose alpha byte is FF, the subtraction leaves only the RGB part, and
            // the padding below brings it to six digits. Examples: 0xFFFFCF40 gives "ffcf40", and
            // 0xFF0000FF gives "ff", padded to "0000ff".
            String ColorHex=Integer.toHexString(colorVal-0xff000000);
            if (ColorHex.length() == 5){
                ColorHex="0"+ColorHex;
            }else if (ColorHex.length() == 4) {
                ColorHex = "00" + ColorHex;
            }else if (ColorHex.length() == 3) {
                ColorHex = "000" + ColorHex;
            }else if (ColorHex.length() == 2) {
                ColorHex = "0000" + ColorHex;
            }else if (ColorHex.length() == 1) {
                ColorHex = "00000" + ColorHex;
            }
            // Parsed as a long, because eight hex digits above 7fffffff overflow Integer.parseInt.
            // intValue keeps the low 32 bits, which are the ARGB color. Example: alpha 191 gives
            // "bf" plus "ffcf40", which is 0xbfffcf40.
            tmpcolor = Long.parseLong(AlphaHex+ColorHex, 16);

            views.setViewVisibility(R.id.BackgroundimageView,View.INVISIBLE);
            views.setViewVisibility(R.id.BackgroundimageViewColor,View.VISIBLE);
            views.setInt(R.id.BackgroundimageViewColor, "setBackgroundColor", tmpcolor.intValue());
        }else{
            views.setViewVisibility(R.id.BackgroundimageView,View.VISIBLE);
            views.setViewVisibility(R.id.BackgroundimageViewColor,View.INVISIBLE);

            // The picture bitmap and the mask bitmap are both set on this drawable before
            // drawableToBitmap renders it into the image view.
            MaskedDrawablePorterDuffSrcIn maskedDrawable = new MaskedDrawablePorterDuffSrcIn();
            // "background3" splits into "" and "3", so parts[1] is the number. An ID without
            // "background" in it would give only one part, and parts[1] would throw.
            String[] parts= settings.getString("BACKGROUNDID","background1").split("background");
            String backgroundnum = parts[1];
            // a tab counts as purchased when its stored marker decrypts to the expected text
            boolean isPurchased=false;
            // Only the marker for the selected tab is read. An empty or missing marker skips
            // decrypt. decrypt throws if the marker does not have three fields or fails to
            // decrypt, and that ends this update. Suffixes with no branch here, such as _bonus,
            // leave isPurchased false.
            if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab1")) {
                if (!settings.getString("isTab1Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab1Purchased", "");
                    // The marker must be in encrypt's salt]IV]ciphertext form, made with this same
                    // password, for the comparison below to succeed.
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab1!")) {
                        isPurchased=true;
                    }
                }
            }else if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab2")) {
                if (!settings.getString("isTab2Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab2Purchased", "");
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab2!")) {
                        isPurchased = true;
                    }
                }
            }else if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab3")) {
                if (!settings.getString("isTab3Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab3Purchased", "");
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab3!")) {
                        isPurchased = true;
                    }
                }
            }else if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab4")) {
                if (!settings.getString("isTab4Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab4Purchased", "");
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab4!")) {
                        isPurchased = true;
                    }
                }
            }else if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab5")) {
                if (!settings.getString("isTab5Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab5Purchased", "");
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab5!")) {
                        isPurchased = true;
                    }
                }
            }else if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab6")) {
                if (!settings.getString("isTab6Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab6Purchased", "");
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab6!")) {
                        isPurchased = true;
                    }
                }
            }else if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab7")) {
                if (!settings.getString("isTab7Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab7Purchased", "");
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab7!")) {
                        isPurchased = true;
                    }
                }
            }else if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab8")) {
                if (!settings.getString("isTab8Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab8Purchased", "");
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab8!")) {
                        isPurchased = true;
                    }
                }
            }else if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab9")) {
                if (!settings.getString("isTab9Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab9Purchased", "");
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab9!")) {
                        isPurchased = true;
                    }
                }
            }else if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab10")) {
                if (!settings.getString("isTab10Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab10Purchased", "");
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab10!")) {
                        isPurchased = true;
                    }
                }
            }else if (settings.getString("BACKGROUNDIDSUFFIX","_tab1").equals("_tab11")) {
                if (!settings.getString("isTab11Purchased", "").equals("")) {
                    String intermediate = settings.getString("isTab11Purchased", "");
                    String original = decrypt(intermediate, "thisispassword");

                    if (original.equals("You are Tab11!")) {
                        isPurchased = true;
                    }
                }
            }

            // Bonus backgrounds are shown without any unlock check. The drawable name is
            // BACKGROUNDID + sizestring + suffix, e.g. "background3_s_tab2"; getIdentifier returns
            // 0 when no such drawable exists.
            if (settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_bonus")) {
                Bitmap resizedBitmap = decodeSampledBitmapFromResource(
                        context.getResources(),
                        context.getResources().getIdentifier(settings.getString("BACKGROUNDID", "background1") + sizestring + settings.getString("BACKGROUNDIDSUFFIX", "_tab1"), "drawable", context.getPackageName()),
                        320, 320);
                maskedDrawable.setPictureBitmap(resizedBitmap);

                maskedDrawable.setAlpha(Math.round(alpha1 * 255));
            }else if (prefs.getBoolean("BACKGROUNDNUM_"+BackgroundnumHash.get(settings.getString("BACKGROUNDIDSUFFIX", "_tab1"))+"_"+backgroundnum, false) || (isPurchased)) {
                Bitmap resizedBitmap = decodeSampledBitmapFromResource(
                        context.getResources(),
                        context.getResources().getIdentifier(settings.getString("BACKGROUNDID", "background1") + sizestring + settings.getString("BACKGROUNDIDSUFFIX", "_tab1"), "drawable", context.getPackageName()),
                        320, 320);
                maskedDrawable.setPictureBitmap(resizedBitmap);

                maskedDrawable.setAlpha(Math.round(alpha1 * 255));
            } else {
                // background not unlocked: fall back to the default background and store it
                Bitmap resizedBitmap = decodeSampledBitmapFromResource(
                        context.getResources(),
                        context.getResources().getIdentifier("background1" + sizestring + "_tab1", "drawable", context.getPackageName()),
                        320, 320);
                maskedDrawable.setPictureBitmap(resizedBitmap);
                // Stores the default picture so that later updates find an unlocked background.
                // BACKGROUND stays 1, so picture mode is kept.
                editor.putInt("BACKGROUND", 1);
                editor.putString("BACKGROUNDID", "background" + Integer.toString(1));
                editor.putString("BACKGROUNDIDSUFFIX", "_tab1");
                editor.apply();
            }
            // MARGIN values 1 to 3 pick mask_p1 to mask_p3, and any other value picks mask_p4,
            // each followed by sizestring, e.g. mask_p4_s.
            int maskid=settings.getInt("MARGIN",1);
            if (maskid==1){
                Bitmap resizedBitmap_mask01 = decodeSampledBitmapFromResource(
                        context.getResources(),
                        context.getResources().getIdentifier("mask_p1" + sizestring, "drawable", context.getPackageName()),
                        320,320);
                maskedDrawable.setMaskBitmap(resizedBitmap_mask01);
                // Each mask branch renders the masked drawable to a bitmap and gives it to the
                // picture view. That view is the one made visible in picture mode.
                views.setImageViewBitmap(R.id.BackgroundimageView,drawableToBitmap(maskedDrawable));
            }else if (maskid==2){
                Bitmap resizedBitmap_mask = decodeSampledBitmapFromResource(
                        context.getResources(),
                        context.getResources().getIdentifier("mask_p2" + sizestring, "drawable", context.getPackageName()),
                        320,320);
                maskedDrawable.setMaskBitmap(resizedBitmap_mask);
                views.setImageViewBitmap(R.id.BackgroundimageView,drawableToBitmap(maskedDrawable));
            }else if (maskid==3){
                Bitmap resizedBitmap_mask = decodeSampledBitmapFromResource(
                        context.getResources(),
                        context.getResources().getIdentifier("mask_p3" + sizestring, "drawable", context.getPackageName()),
                        320,320);
                maskedDrawable.setMaskBitmap(resizedBitmap_mask);
                views.setImageViewBitmap(R.id.BackgroundimageView,drawableToBitmap(maskedDrawable));
            }else{
                Bitmap resizedBitmap_mask = decodeSampledBitmapFromResource(
                        context.getResources(),
                        context.getResources().getIdentifier("mask_p4" + sizestring, "drawable", context.getPackageName()),
                        320,320);
                maskedDrawable.setMaskBitmap(resizedBitmap_mask);
                views.setImageViewBitmap(R.id.BackgroundimageView,drawableToBitmap(maskedDrawable));
            }
        }


        // The minimum width from MaxwidthWidget is treated as dp and converted to pixels. 0 means
        // no widget info, and then no cap is applied. Example: 180 dp at density 2 gives 360 px.
        Float maxwidth=MaxwidthWidget(context,appWidgetId);
        if (maxwidth!=0){
            int widthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxwidth,context.getResources().getDisplayMetrics());
            views.setInt(R.id.BackgroundimageView, "setMaxWidth", widthInPx);
            views.setBoolean(R.id.BackgroundimageView,"setAdjustViewBounds",true);
            views.setInt(R.id.BackgroundimageViewColor, "setMaxWidth", widthInPx);
            views.setBoolean(R.id.BackgroundimageViewColor,"setAdjustViewBounds",true);
        }

        // The one push of everything set above. It replaces the views that onUpdate pushed for the
        // click alone.
        appWidgetManager.updateAppWidget(appWidgetId, views);


    }

    /**
     * Returns the host-reported OPTION_APPWIDGET_MIN_WIDTH when that value is positive, and
     * otherwise the provider info's minWidth. Returns 0 when the manager has no info for the ID.
     */
    private static float MaxwidthWidget(Context context,int appWidgetId) {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);

        if (appWidgetInfo != null) {

            int minWidth=appWidgetInfo.minWidth;
            Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);

            if (options != null && options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {
                minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            }
            return minWidth;
        }

        return 0;
    }

    /**
     * Doubles the factor while both the half height and the half width, divided by it, still
     * exceed the request. The result is the largest power of two that keeps the decoded image at
     * least as large as requested. Example: 1280x960 with 320x320 requested gives 2, so it decodes
     * at 640x480.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes twice. The first pass, with inJustDecodeBounds, reads only the dimensions that
     * calculateInSampleSize needs. The second pass decodes the pixels at the reduced size, which
     * keeps large backgrounds from being loaded at full resolution.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


    /**
     * A BitmapDrawable that has a bitmap returns that same bitmap. Any other drawable is drawn
     * onto a new ARGB_8888 bitmap at its intrinsic size, or onto a 1x1 bitmap when either
     * intrinsic dimension is zero or less.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The result is Base64 salt, IV and ciphertext joined by "]", which is the three-field form
     * decrypt expects. The salt and IV are random for each call, so the same text encrypts
     * differently every time. Stored markers can only be compared after decrypting, as
     * updateAppWidget does.
     */
    public static String encrypt(String cleartext, String password) {
        byte[] salt=null;

        salt = generateSalt();
        SecretKey key = deriveKey(password, salt);

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // The IV is one cipher block long, which is 16 bytes for AES.
            byte[] iv = generateIv(cipher.getBlockSize());
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
            byte[] cipherText = cipher.doFinal(cleartext.getBytes("UTF-8"));

            if (salt != null) {
                return String.format("%s]%s]%s",
                        toBase64(salt), toBase64(iv), toBase64(cipherText));
            }

            return String.format("%s]%s", toBase64(iv), toBase64(cipherText));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Reverses encrypt. It takes the salt and IV from the first two fields, rebuilds the key from
     * the password and that salt, and decrypts the third field. A wrong password or altered bytes
     * usually fail padding in doFinal and come out as RuntimeException. A count other than three
     * fields throws IllegalArgumentException.
     */
    public static String decrypt(String ciphertext, String password) {
        String[] fields = ciphertext.split(DELIMITER);
        if (fields.length != 3) {
            throw new IllegalArgumentException("Invalid encypted text format");
        }
        byte[] salt = fromBase64(fields[0]);
        byte[] iv = fromBase64(fields[1]);
        byte[] cipherBytes = fromBase64(fields[2]);
        SecretKey key = deriveKey(password, salt);

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            IvParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, ivParams);
            byte[] plaintext = cipher.doFinal(cipherBytes);
            String plainrStr = new String(plaintext, "UTF-8");

            return plainrStr;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes PKCS5_SALT_LENGTH (32) fresh bytes from the shared SecureRandom.
     */
    private static byte[] generateSalt(){
        byte[] b = new byte[PKCS5_SALT_LENGTH];
        random.nextBytes(b);
        return b;
    }

    private static byte[] generateIv(int length) {
        byte[] b = new byte[length];
        random.nextBytes(b);
        return b;
    }

    /**
     * PBKDF2 with HMAC-SHA1, ITERATION_COUNT rounds and a KEY_LENGTH-bit output, wrapped as an AES
     * key. The same password and salt always give the same key, which is what lets decrypt rebuild
     * encrypt's key from the stored salt.
     */
    private static SecretKey deriveKey(String password, byte[] salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(PBKDF2_DERIVATION_ALGORITHM);
            byte[] key = factory.generateSecret(new PBEKeySpec(
                    password.toCharArray(), salt, ITERATION_COUNT, KEY_LENGTH)
            ).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * NO_WRAP keeps line breaks out of each field. fromBase64 uses the same flag, so the two stay
     * inverses.
     */
    private static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

}
