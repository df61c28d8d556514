/*
 * Drives a 5x2 home-screen widget. The widget shows one verse from the item store in the language
 * chosen in preferences, over either a solid color or a masked image background. A repeating alarm
 * set in onEnabled broadcasts CATMEMO_WIDGET_UPDATE, and both onReceive and onUpdate funnel into
 * updateAppWidget, which rebuilds the whole RemoteViews on every pass. State is shared through two
 * SharedPreferences files: "PREF_SETTINGS" holds the schedule, current row, colors, background and
 * text sizes, and "PREF_PREFS" holds the language and background unlock flags. Some image
 * backgrounds are unlocked by a stored string that decrypt, using a PBKDF2-derived AES key, must
 * turn back into a fixed per-tab phrase.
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
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.arkadygamza.maskingbitmaps.MaskedDrawablePorterDuffSrcIn;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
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
 * Implementation of App Widget functionality.
 */
public class CatMemoAppWidgetProvider_5x2_v3 extends AppWidgetProvider {
    /**
     * Action placed on the tap intent that opens CatMemoConfig_5x2_v3 for a given widget id.
     */
    public static String CATMEMO_WIDGET_CLICK = "tc.engsoft.bibleverses.CATMEMO_WIDGET_CLICK_5X2V3";
    /**
     * Action carried by the alarm broadcast; onReceive redraws every instance of this provider
     * when it sees it.
     */
    public static String CATMEMO_WIDGET_UPDATE = "tc.engsoft.bibleverses.CATMEMO_WIDGET_UPDATE";
    /**
     * Reassigned at the start of every updateAppWidget call, so its value is whatever the most
     * recent redraw loaded, shared by all widget instances.
     */
    static SharedPreferences settings;
    static SharedPreferences prefs;
    /**
     * Like the preferences fields, item and itemDAO are replaced on each redraw rather than kept
     * between calls.
     */
    private static Item item;
    private static ItemDAO itemDAO;
    static String AppUpdateURL = "http://appupdates.example/2018/07/recent-updates2.html";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the framework's own actions still reach onUpdate,
        // onEnabled and onDisabled; only the custom update action is handled below.
        super.onReceive(context, intent);
        if (CATMEMO_WIDGET_UPDATE.equals(intent.getAction())) {
            // Ids are looked up for this provider class, so one alarm tick redraws every placed
            // 5x2 widget, not just one.
            ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int widgetId : appWidgetIds) {
                updateAppWidget(context, appWidgetManager, widgetId);
            }
        }
    }
    /**
     * Uses the same action, request code 0 and FLAG_UPDATE_CURRENT on every call, so the
     * PendingIntent built in onDisabled matches the one built in onEnabled, which is what lets
     * cancel find the alarm.
     */
    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(CATMEMO_WIDGET_UPDATE);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last instance is removed; cancelling the matching PendingIntent stops the
        // repeating ticks started in onEnabled.
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pending = createClockTickIntent(context);
        alarmManager.cancel(pending);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pending = createClockTickIntent(context);
        // RTC uses wall-clock time without waking the device; the first tick fires one second from
        // now, then every 1000 ms, and each tick redraws, although the verse itself only changes
        // once the stored next-update time has passed.
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() +  1000 , 1000, pending);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id first gets a view with just the click intent, then updateAppWidget rebuilds and
        // pushes the full view for the same id.
        for (int appWidgetId : appWidgetIds) {
            Intent intent = new Intent(context, CatMemoConfig_5x2_v3.class);
            intent.setAction(CATMEMO_WIDGET_CLICK);
            intent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
            intent.setData(Uri.withAppendedPath(Uri.parse("ENGSOFTBIBLEVERSES5X2V3" + "://widget/id/"), String.valueOf(appWidgetId)));
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget5x2_v3);
            views.setOnClickPendingIntent(R.id.widget5x2relativelayout, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }
    /**
     * Rebuilds one widget's RemoteViews from scratch: seeds default settings, picks a new verse
     * when one is due, sizes and colors the text, builds the background and caps its width, then
     * pushes everything in a single updateAppWidget call at the end.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId) {
        Intent intent = new Intent(context, CatMemoConfig_5x2_v3.class);
        intent.setAction(CATMEMO_WIDGET_CLICK);
        intent.putExtra("EXTRA_APPWIDGET_ID", appWidgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse("ENGSOFTBIBLEVERSES5X2V3" + "://widget/id/"), String.valueOf(appWidgetId)));
        item = new Item();
        itemDAO = new ItemDAO(context);
        settings = context.getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE);
        // This editor is only written in the locked-background fallback further down.
        SharedPreferences.Editor editor = settings.edit();
        prefs = context.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
        // First-run defaults: the rate is 1000*60*60*24 = 86,400,000 ms (one day), and the next
        // update is set to this time tomorrow, so a new widget keeps the stored row until then.
        if (!settings.contains("TEXTUPDATETIME")){ settings.edit().putLong("TEXTUPDATETIME", Calendar.getInstance().getTime().getTime()).apply(); }
        if (!settings.contains("TEXTUPDATERATE")) { settings.edit().putLong("TEXTUPDATERATE", 1000*60*60*24).apply(); }
        if (!settings.contains("TEXTUPDATENUM")) { settings.edit().putInt("TEXTUPDATENUM", 1).apply(); }
        if (!settings.contains("TEXTUPDATEUNIT")) { settings.edit().putInt("TEXTUPDATEUNIT", 2).apply(); }
        if (!settings.contains("TEXTUPNEXTUPDATETIME")) { Calendar nextUpdate = Calendar.getInstance();
            nextUpdate.add(Calendar.DAY_OF_MONTH, 1);
            settings.edit().putLong("TEXTUPNEXTUPDATETIME", nextUpdate.getTime().getTime()).apply(); }
        // The default filter lists every tag row; with TAG_NUM_ROW of 3 it becomes "0:1:2:", and
        // split(":") later drops the trailing empty piece, leaving three tags to choose from.
        if (!settings.contains("tagfilter")) {String TagFilterStr = "";
            for (int i = 0; i < ItemDAO.TAG_NUM_ROW; i++)
            {TagFilterStr += Integer.toString(i) + ":";}
            // commit writes synchronously, so the filter exists before it is read below in the
            // same pass.
            settings.edit().putString("tagfilter",TagFilterStr).commit();}
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget5x2_v3);
        views.setOnClickPendingIntent(R.id.widget5x2relativelayout, pendingIntent);
        // Missing keys default to now, making the difference zero, which counts as due.
        Long nextUpdateTime = settings.getLong("TEXTUPNEXTUPDATETIME", Calendar.getInstance().getTime().getTime());
        // A difference of zero or more means the scheduled time has been reached or passed.
        Long diffInMs = Calendar.getInstance().getTime().getTime() - nextUpdateTime;
        // The row currently on display; it defaults to 1 when nothing has been picked yet.
        Long rowId = settings.getLong("TEXTROWID", 1);
        views.setTextColor(R.id.TexttextView, settings.getInt("TEXTCOLOR", Color.BLACK));
        views.setTextColor(R.id.TexttextViewColor, settings.getInt("TEXTCOLOR", Color.BLACK));
        float TextSize;
        float TextSize_tmp;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // widthPixels divided by scaledDensity gives the screen width in scaled units; for
        // example, 1080 px at scaledDensity 3.0 gives 360, so the base text size is 14, while a
        // width above 600 doubles it to 28.
        double screenWidth = dm.widthPixels/dm.scaledDensity;
        if(screenWidth > 600){
             TextSize = 28;
             TextSize_tmp = 28;
        }
        else{
             TextSize = 14;
             TextSize_tmp = 14;
        }
        // Placeholder text, shown unchanged whenever the stored data version does not match
        // ItemDAO.DATA_LATEST_VER.
        String sentence = context.getResources().getString(R.string.row1);
        // The item store is read only when the stored data version equals the current one;
        // otherwise rowId, sentence and TextSize keep the defaults set above.
        if(settings.getInt("DATA_LATEST_VER", 0) == ItemDAO.DATA_LATEST_VER){
            if (diffInMs >= 0 ) {
                // Chooses a tag at random from the filter, then an item at random from that tag's
                // rows; an empty filter entry or a tag with no items makes nextInt receive 0 and
                // throw.
                List<String> tagfilter = Arrays.asList(settings.getString("tagfilter", "").split(":"));
                Random rand = new Random();
                String tagfilterrnd = tagfilter.get(rand.nextInt(tagfilter.size()));
                List<Item> itemlist = new ArrayList<Item>();
                itemlist = itemDAO.getAllByTag("data", tagfilterrnd);
                rowId = itemlist.get(rand.nextInt(itemlist.size())).getId();
                // The next time is advanced by one rate from the previously scheduled time, not
                // from now; for example, a scheduled 09:00 with a one-day rate, reached at
                // 09:00:01, moves to 09:00 the next day, and if the widget was idle several days
                // the new time may still be past, so the next tick picks again.
                long followingUpdateTime = settings.getLong("TEXTUPNEXTUPDATETIME", Calendar.getInstance().getTime().getTime()) + settings.getLong("TEXTUPDATERATE", 1000*60*60*24);
                settings.edit().putLong("TEXTUPNEXTUPDATETIME", followingUpdateTime).apply(); settings.edit().putLong("TEXTROWID", rowId).apply(); }
            // Reloads the item for the stored row on every pass, whether or not a new row was just
            // chosen.
            item = itemDAO.get("data", rowId);
                // Each language reads a per-item text size keyed by item id; when its "401" flag
                // is 0 or absent it reads the "_TMP" key family, otherwise the plain one, and both
                // fall back to the base size. The sentence is the verse text, a newline, and its
                // source.
                if (prefs.getString("language_key", "en_kjv").equals("ja")) {
                if(settings.getFloat("TEXTSIZE_5x2_JA401", 0) == 0){ TextSize = settings.getFloat("TEXTSIZE_5x2_JA_TMP" + item.getId(), TextSize_tmp); }
                else { TextSize = settings.getFloat("TEXTSIZE_5x2_JA" + item.getId(), TextSize_tmp); }
                sentence = item.getSentence_jp()+"\n"+item.getSource_jp(); }
                else if (prefs.getString("language_key", "en_kjv").equals("zh_CN")) {
                if(settings.getFloat("TEXTSIZE_5x2_CN401", 0) == 0){ TextSize = settings.getFloat("TEXTSIZE_5x2_CN_TMP" + item.getId(), TextSize_tmp); }
                else { TextSize = settings.getFloat("TEXTSIZE_5x2_CN" + item.getId(), TextSize_tmp); }
                sentence = item.getSentence_cn()+"\n"+item.getSource_cn(); }
                else if (prefs.getString("language_key", "en_kjv").equals("zh")) {
                if(settings.getFloat("TEXTSIZE_5x2_ZH401", 0) == 0){ TextSize = settings.getFloat("TEXTSIZE_5x2_ZH_TMP" + item.getId(), TextSize_tmp); }
                else { TextSize = settings.getFloat("TEXTSIZE_5x2_ZH" + item.getId(), TextSize_tmp); }
                sentence = item.getSentence_zh()+"\n"+item.getSource_zh(); }
                else if (prefs.getString("language_key", "en_kjv").equals("ko")) {
                if(settings.getFloat("TEXTSIZE_5x2_KO401", 0) == 0){ TextSize = settings.getFloat("TEXTSIZE_5x2_KO_TMP" + item.getId(), TextSize_tmp); }
                else { TextSize = settings.getFloat("TEXTSIZE_5x2_KO" + item.getId(), TextSize_tmp); }
                sentence = item.getSentence_ko()+"\n"+item.getSource_ko(); }
                else if (prefs.getString("language_key", "en_kjv").equals("fr")) {
                if(settings.getFloat("TEXTSIZE_5x2_FR401", 0) == 0){ TextSize = settings.getFloat("TEXTSIZE_5x2_FR_TMP" + item.getId(), TextSize_tmp); }
                else { TextSize = settings.getFloat("TEXTSIZE_5x2_FR" + item.getId(), TextSize_tmp); }
                sentence = item.getSentence_fr()+"\n"+item.getSource_fr(); }
                else if (prefs.getString("language_key", "en_kjv").equals("en_niv")) {
                if(settings.getFloat("TEXTSIZE_5x2_EN_NIV401", 0) == 0){ TextSize = settings.getFloat("TEXTSIZE_5x2_EN_NIV_TMP" + item.getId(), TextSize_tmp); }
                else { TextSize = settings.getFloat("TEXTSIZE_5x2_EN_NIV" + item.getId(), TextSize_tmp); }
                // The NIV text is paired with the shared English source field.
                sentence = item.getSentence_en_niv()+"\n"+item.getSource_en(); }
                else{
                if(settings.getFloat("TEXTSIZE_5x2_EN_KJV401", 0) == 0){ TextSize = settings.getFloat("TEXTSIZE_5x2_EN_KJV_TMP" + item.getId(), TextSize_tmp); }
                else { TextSize = settings.getFloat("TEXTSIZE_5x2_EN_KJV" + item.getId(), TextSize_tmp); }
                sentence = item.getSentence_en_kjv()+"\n"+item.getSource_en(); } }
        // Only one of the two text views is shown, but both get a size. On wide screens the
        // image-background view is shrunk by 3 sp (5 for Korean) and the color view keeps the size
        // (Korean gets 1 less); on narrow screens the image view keeps the size and the color view
        // grows by 2 (French) or 3. For example, a narrow screen with English and no stored size
        // gives 14 and 17.
        if(screenWidth > 600){
            if (prefs.getString("language_key", "en_kjv").equals("fr")) {views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, TextSize-3);}
            else if (prefs.getString("language_key", "en_kjv").equals("ko")) {views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, TextSize-5);}
            else {views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, TextSize-3);}
            if (prefs.getString("language_key", "en_kjv").equals("ko")) {views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, TextSize-1);}
            else {views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, TextSize);}}
        else{
            views.setTextViewTextSize(R.id.TexttextView, TypedValue.COMPLEX_UNIT_SP, TextSize);
            if (prefs.getString("language_key", "en_kjv").equals("fr")) {views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, TextSize+2);}
            else{ views.setTextViewTextSize(R.id.TexttextViewColor, TypedValue.COMPLEX_UNIT_SP, TextSize+3); }}
        // Both views receive the same text and start hidden, so exactly one is revealed by the
        // BACKGROUND check below.
        views.setTextViewText(R.id.TexttextView, sentence);
        views.setTextViewText(R.id.TexttextViewColor, sentence);
        views.setViewVisibility(R.id.TexttextViewColor, View.INVISIBLE);
        views.setViewVisibility(R.id.TexttextView, View.INVISIBLE);
        // BACKGROUND 0 means a solid color, shown with TexttextViewColor; any other value means an
        // image, shown with TexttextView.
        if(settings.getInt("BACKGROUND", 1) == 0) {
            views.setViewVisibility(R.id.TexttextViewColor, View.VISIBLE); }
        else{views.setViewVisibility(R.id.TexttextView, View.VISIBLE);}
        // Maps each background suffix to its Suffix value, which forms part of the unlock key read
        // from PREF_PREFS below.
        Map<String, String> backgroundNumMap = new HashMap<String, String>();
        backgroundNumMap.put("_tab1"     , Suffix.TAB1     .getSuffix());
        backgroundNumMap.put("_tab2"     , Suffix.TAB2     .getSuffix());
        backgroundNumMap.put("_tab3"     , Suffix.TAB3     .getSuffix());
        backgroundNumMap.put("_tab4"     , Suffix.TAB4     .getSuffix());
        backgroundNumMap.put("_tab5"     , Suffix.TAB5     .getSuffix());
        backgroundNumMap.put("_tab6"     , Suffix.TAB6     .getSuffix());
        backgroundNumMap.put("_tab7"     , Suffix.TAB7     .getSuffix());
        backgroundNumMap.put("_tab8"     , Suffix.TAB8     .getSuffix());
        backgroundNumMap.put("_tab9"     , Suffix.TAB9     .getSuffix());
        backgroundNumMap.put("_tab10"    , Suffix.TAB10    .getSuffix());
        backgroundNumMap.put("_tab11"    , Suffix.TAB11     .getSuffix());
        backgroundNumMap.put("_bonus"    , Suffix.BONUS   .getSuffix());
        // ALPHA is stored as transparency from 0 to 255, so it is inverted into an opacity
        // fraction; for example, 0 gives 1.0 (opaque) and 51 gives 204/255 = 0.8.
        float alpha = (255 - settings.getInt("ALPHA", 0)) / (float) 255; //alpha
        if(settings.getInt("BACKGROUND", 1) == 0) {
            int backgroundColor = settings.getInt("BACKGROUNDCOLOR", Color.parseColor("#FFCF40"));
            String alphaHex = Integer.toHexString(Math.round(alpha * 255));
            // Subtracting 0xFF000000 removes the full alpha byte of an opaque color, leaving the
            // RGB part; for the default #FFCF40, 0xFFFFCF40 - 0xFF000000 = 0xFFCF40, giving
            // "ffcf40".
            String solidColorHex = Integer.toHexString(backgroundColor - 0xFF000000);
            // Left-pads the RGB hex to six digits, so 0x00FF00 ("ff00") becomes "00ff00" and the
            // alpha byte lands in the top position.
            if(solidColorHex.length() == 5){ solidColorHex = "0" + solidColorHex; }
            else if(solidColorHex.length() == 4){solidColorHex = "00" + solidColorHex;}
            else if(solidColorHex.length() == 3){solidColorHex = "000" + solidColorHex;}
            else if(solidColorHex.length() == 2){solidColorHex = "0000" + solidColorHex;}
            else if(solidColorHex.length() == 1){solidColorHex = "00000" + solidColorHex;}
            // The alpha hex is prefixed and the whole value parsed as a long, then narrowed to an
            // int ARGB color; with opacity 0.8 the default color becomes "cc" + "ffcf40" =
            // 0xCCFFCF40.
            Long ret = Long.parseLong(alphaHex + solidColorHex, 16);
            views.setViewVisibility(R.id.BackgroundimageView, View.INVISIBLE);
            views.setViewVisibility(R.id.BackgroundimageViewColor, View.VISIBLE);
            views.setInt(R.id.BackgroundimageViewColor, "setBackgroundColor", ret.intValue());
        }else{
            views.setViewVisibility(R.id.BackgroundimageView, View.VISIBLE);
            views.setViewVisibility(R.id.BackgroundimageViewColor, View.INVISIBLE);
            MaskedDrawablePorterDuffSrcIn drawable = new MaskedDrawablePorterDuffSrcIn();
            // BACKGROUNDID has the form "background" plus a number; splitting "background7" gives
            // ["", "7"], so index 1 is the number used in the unlock key.
            String BackgroundId = settings.getString("BACKGROUNDID", "background1").split("background")[1];
            boolean isActivate;
            // For the selected tab, a non-empty stored purchase string is decrypted with the fixed
            // password and compared against that tab's expected phrase; an empty string, or any
            // suffix not listed (including "_bonus"), leaves isActivate false. A malformed stored
            // string makes decrypt throw out of this method.
            if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab1")) {
                if(!settings.getString("isTab1Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab1Purchased", ""), "thisispassword").equals("You are Tab1!");
                }else {
                    isActivate = false;
                }
            }
            else if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab2")) {
                if(!settings.getString("isTab2Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab2Purchased", ""), "thisispassword").equals("You are Tab2!");
                }else {
                    isActivate = false;
                }
            }
            else if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab3")) {
                if(!settings.getString("isTab3Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab3Purchased", ""), "thisispassword").equals("You are Tab3!");
                }else {
                    isActivate = false;
                }
            }
            else if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab4")) {
                if(!settings.getString("isTab4Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab4Purchased", ""), "thisispassword").equals("You are Tab4!");
                }else {
                    isActivate = false;
                }
            }
            else if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab5")) {
                if(!settings.getString("isTab5Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab5Purchased", ""), "thisispassword").equals("You are Tab5!");
                }else {
                    isActivate = false;
                }
            }
            else if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab6")) {
                if(!settings.getString("isTab6Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab6Purchased", ""), "thisispassword").equals("You are Tab6!");
                }else {
                    isActivate = false;
                }
            }
            else if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab7")) {
                if(!settings.getString("isTab7Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab7Purchased", ""), "thisispassword").equals("You are Tab7!");
                }else {
                    isActivate = false;
                }
            }
            else if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab8")) {
                if(!settings.getString("isTab8Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab8Purchased", ""), "thisispassword").equals("You are Tab8!");
                }else {
                    isActivate = false;
                }
            }
            else if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab9")) {
                if(!settings.getString("isTab9Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab9Purchased", ""), "thisispassword").equals("You are Tab9!");
                }else {
                    isActivate = false;
                }
            }
            else if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab10")) {
                if(!settings.getString("isTab10Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab10Purchased", ""), "thisispassword").equals("You are Tab10!");
                }else {
                    isActivate = false;
                }
            }
            else if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_tab11")) {
                if(!settings.getString("isTab11Purchased", "").equals("")) {
                    isActivate = decrypt(settings.getString("isTab11Purchased", ""), "thisispassword").equals("You are Tab11!");
                }else {
                    isActivate = false;
                }
            }
            else { isActivate = false; }
            // The bonus suffix always draws the chosen image, skipping every unlock check.
            if(settings.getString("BACKGROUNDIDSUFFIX", "_tab1").equals("_bonus")) {
                // The drawable resource name is BACKGROUNDID + "_5x2" + suffix, for example
                // "background3_5x2_tab2", resolved by name at run time and decoded near 320x128.
                drawable.setPictureBitmap(decodeSampledBitmapFromResource(context.getResources(), context.getResources().getIdentifier(settings.getString("BACKGROUNDID","background1")+"_5x2"+settings.getString("BACKGROUNDIDSUFFIX","_tab1"), "drawable", context.getPackageName()), 320, 128));
                // setAlpha takes 0 to 255, so the opacity fraction is scaled back; 0.8 becomes
                // 204.
                drawable.setAlpha(Math.round(alpha * 255));
            } else {
                // A background is drawn when either the PREF_PREFS key "BACKGROUNDNUM_" + suffix
                // value + "_" + number is true, or the decrypted purchase string matched.
                if(prefs.getBoolean("BACKGROUNDNUM_" + backgroundNumMap.get(settings.getString("BACKGROUNDIDSUFFIX", "_tab1")) + "_" + BackgroundId, false) || isActivate) {
                    drawable.setPictureBitmap(decodeSampledBitmapFromResource(context.getResources(), context.getResources().getIdentifier(settings.getString("BACKGROUNDID","background1")+"_5x2"+settings.getString("BACKGROUNDIDSUFFIX","_tab1"), "drawable", context.getPackageName()), 320, 128));
                    drawable.setAlpha(Math.round(alpha * 255));
                } else {
                    // Background not unlocked: fall back to the default one and store it
                    drawable.setPictureBitmap(decodeSampledBitmapFromResource(context.getResources(), context.getResources().getIdentifier("background1_5x2_tab1", "drawable", context.getPackageName()), 320, 128));
                    // The reset values are written to PREF_SETTINGS, so later passes start from
                    // background1 on the first tab instead of the locked choice.
                    editor.putInt("BACKGROUND",1); editor.putString("BACKGROUNDID","background"+Integer.toString(1));
                    editor.putString("BACKGROUNDIDSUFFIX","_tab1").apply();
                }
            }
            // MARGIN values 1 to 3 select masks p1 to p3, and any other value selects p4; in each
            // case the masked drawable is flattened to a bitmap for the image view.
            int maskId = settings.getInt("MARGIN",1);
            if(maskId == 1) { drawable.setMaskBitmap(decodeSampledBitmapFromResource(context.getResources(), context.getResources().getIdentifier("mask_p1_5x2", "drawable", context.getPackageName()), 320, 128));
                views.setImageViewBitmap(R.id.BackgroundimageView, drawableToBitmap(drawable));
            } else if(maskId == 2) { drawable.setMaskBitmap(decodeSampledBitmapFromResource(context.getResources(), context.getResources().getIdentifier("mask_p2_5x2", "drawable", context.getPackageName()), 320, 128));
                views.setImageViewBitmap(R.id.BackgroundimageView, drawableToBitmap(drawable));
            } else if(maskId == 3) { drawable.setMaskBitmap(decodeSampledBitmapFromResource(context.getResources(), context.getResources().getIdentifier("mask_p3_5x2", "drawable", context.getPackageName()), 320, 128));
                views.setImageViewBitmap(R.id.BackgroundimageView, drawableToBitmap(drawable));
            } else { drawable.setMaskBitmap(decodeSampledBitmapFromResource(context.getResources(), context.getResources().getIdentifier("mask_p4_5x2", "drawable", context.getPackageName()), 320, 128));
                views.setImageViewBitmap(R.id.BackgroundimageView, drawableToBitmap(drawable));
            }
        }

        // MaxwidthWidget returns 0 when the widget id has no provider info; in that case the width
        // cap is skipped.
        float minwidth = MaxwidthWidget(context, appWidgetId);
        if(minwidth != 0){
            // The width is treated as dp and converted to pixels for the current display.
            int widthInPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, minwidth, context.getResources().getDisplayMetrics());
            views.setInt(R.id.BackgroundimageView, "setMaxWidth", widthInPx);
            // adjustViewBounds lets the image view shrink its height along with the capped width,
            // keeping the image's aspect ratio.
            views.setBoolean(R.id.BackgroundimageView, "setAdjustViewBounds", true);
            views.setInt(R.id.BackgroundimageViewColor, "setMaxWidth", widthInPx);
            views.setBoolean(R.id.BackgroundimageViewColor, "setAdjustViewBounds", true);}
        // This single push replaces the whole view for the id with everything built above.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    /**
     * Returns the widget's current minimum width from its options when that is positive, otherwise
     * the provider's declared minWidth, and 0 when no provider info exists for the id.
     */
    private static float MaxwidthWidget(Context context, int appWidgetId){
        AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(appWidgetId);
        if (appWidgetInfo != null) {
            Bundle widgetOptions = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
            if (widgetOptions != null && widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) > 0) {
                return widgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            } else {return appWidgetInfo.minWidth;}
        }
        return 0;
    }

    /**
     * Finds the largest power of two whose halved image still exceeds both requested sizes. For a
     * 1280x512 image and a 320x128 request, the halves are 640x256: 640/1 and 256/1 both exceed,
     * so the size becomes 2; then 256/2 = 128 is not above 128, so 2 is returned and the decode is
     * 640x256. Images already within bounds return 1.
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
     * Decodes twice: the first pass with inJustDecodeBounds only fills outWidth and outHeight
     * without allocating pixels, and the second decodes at the computed sample size.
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
     * A BitmapDrawable with a bitmap is returned as is; any other drawable is rendered into a new
     * ARGB_8888 bitmap of its intrinsic size, falling back to 1x1 when a size is zero or negative,
     * because createBitmap needs positive dimensions.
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
        // The bounds must be set to the canvas size, or the drawable would draw into its previous
        // bounds rather than fill the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Encrypted strings have the form salt]iv]ciphertext, each part in Base64; "]" is not a Base64
     * character, so splitting on it separates the fields unambiguously.
     */
    private static final String DELIMITER = "]";
    /**
     * The salt is 32 random bytes, fed to 1000 PBKDF2 iterations that yield a 256-bit AES key.
     */
    private static final int PKCS5_SALT_LENGTH = 32;
    private static final int ITERATION_COUNT = 1000;
    private static final int KEY_LENGTH = 256;
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String PBKDF2_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final SecureRandom random = new SecureRandom();
    /**
     * Every call draws a fresh salt and IV, so encrypting the same text twice gives different
     * strings, and decrypt still recovers the text because both values are stored in the output.
     */
    public static String encrypt(final String plainText,final String password) {
        final byte[] pkcsSalt = generateSalt();
        final SecretKey key = deriveKey(password, pkcsSalt);
        try {
            final Cipher pbeCipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // The IV length follows the cipher's block size, which is 16 bytes for AES in CBC
            // mode.
            final byte[] iv = generateIv(pbeCipher.getBlockSize());
            final IvParameterSpec ivParams = new IvParameterSpec(iv);
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
            final byte[] ciphertext = pbeCipher.doFinal(plainText.getBytes("UTF-8"));
            if (pkcsSalt == null) {
                return String.format("%s%s%s", toBase64(iv), DELIMITER,toBase64(ciphertext));
            }
            return String.format("%s%s%s%s%s", toBase64(pkcsSalt), DELIMITER,
                    toBase64(iv), DELIMITER,
                    toBase64(ciphertext));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requires exactly three fields, or it throws IllegalArgumentException. It rebuilds the key
     * from the same password and the stored salt; a wrong password or altered data usually fails
     * the padding check, and that error surfaces as a RuntimeException.
     */
    public static String decrypt(final String cipherText, final String password) {
        final String[] fields = cipherText.split(DELIMITER);
        if (fields.length != 3) {
            throw new IllegalArgumentException("Invalid encypted text format");
        }
        final byte[] pkcsSalt = fromBase64(fields[0]);
        final byte[] iv = fromBase64(fields[1]);
        final byte[] ciphertext = fromBase64(fields[2]);
        final SecretKey key = deriveKey(password, pkcsSalt);
        try {
            final Cipher pbeCipher = Cipher.getInstance(CIPHER_ALGORITHM);
            pbeCipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            final byte[] plaintext = pbeCipher.doFinal(ciphertext);
            return new String(plaintext, "UTF-8");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    private static byte[] generateSalt() {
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
     * PBKDF2 with HMAC-SHA1 turns password and salt into raw key bytes, which are wrapped as an
     * AES key; the same password and salt always give the same key, which is what lets decrypt
     * reproduce the key used by encrypt.
     */
    private static SecretKey deriveKey(final String password, final byte[] salt) {
        try {
            final SecretKeyFactory factory = SecretKeyFactory.getInstance(PBKDF2_DERIVATION_ALGORITHM);
            final KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, ITERATION_COUNT, KEY_LENGTH);
            final byte[] keyBytes = factory.generateSecret(keySpec).getEncoded();
            return new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * NO_WRAP keeps each encoded field on a single line with no line breaks, so the joined string
     * splits back into exactly the fields that were written.
     */
    private static String toBase64(final byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    private static byte[] fromBase64(final String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }
    /**
     * Left empty without a superclass call, so removing one instance leaves all stored settings in
     * place; the alarm is stopped only in onDisabled.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }
}
