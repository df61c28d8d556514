/*
 * Exercises the 5x2 widget's settings screen through its views under Robolectric. placeWidget
 * places a widget on a fresh HomeScreen and holds both preference files, and each test seeds what
 * it needs, then calls open to tap the widget and get CatMemoConfig_5x2_v3. Helpers click views
 * and idle the main looper, fetch the newest dialog from ShadowDialog, and read back the preview
 * TextView, the widget's text and picture, started intents and stored keys. Timed animations are
 * run out with animate, which moves the looper clock two seconds. The lucky-draw tests fix the
 * draw's Random with fixed and rigDraw, which RulesTest reuses.
 */
package tc.engsoft.bibleverses;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings-screen jobs of a 5x2 widget: a home screen places the
 * widget, a tap opens CatMemoConfig_5x2_v3 for it, and each test clicks the screen's views and reads what the screen
 * and the widget show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {

    private HomeScreen home;
    private int id;
    /**
     * PREF_SETTINGS: screen and widget settings such as TEXTROWID, tagfilter, BACKGROUND and
     * MARGIN.
     */
    private SharedPreferences settings;
    /**
     * PREF_PREFS: stars, won backgrounds, language and reward times.
     */
    private SharedPreferences prefs;
    /**
     * Set by open, or by a test that builds the screen itself, as s13 does.
     */
    private CatMemoConfig_5x2_v3 screen;

    /**
     * Leaves the screen closed, so a test can seed preferences before open, as s11 does with
     * STARNUM.
     */
    @Before
    public void placeWidget() throws Exception {
        home = new HomeScreen();
        settings = home.context.getSharedPreferences("PREF_SETTINGS", 0);
        prefs = home.context.getSharedPreferences("PREF_PREFS", 0);
        id = home.place("5x2");
    }

    /** Taps the widget: its settings screen opens. */
    private void open() {
        // The tap returns the activity the widget starts; for a 5x2 widget that is this screen.
        screen = (CatMemoConfig_5x2_v3) home.tap(id);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's animations (500 ms slides, the 1 s box wobble) run to their ends. */
    private static void animate() {
        // Two seconds cover the 500 ms slides and the 1 s wobble with room to spare; idle alone
        // would not move the clock, so timed animations would never finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void click(int viewId) {
        // Idling after the click lets the listener's posted work and any dialog it opens settle
        // before the test reads state.
        screen.findViewById(viewId).performClick();
        idle();
    }

    private static Dialog dialog() {
        // Only the newest dialog is returned, so read it right after the click that opens it.
        return ShadowDialog.getLatestDialog();
    }

    private static void clickIn(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
        idle();
    }

    private static String message(Dialog dialog) {
        // One-button dialogs put their text here; two-button ones use twobuttonmsgtextView.
        return ((TextView) dialog.findViewById(R.id.onebuttonmsgtextView)).getText().toString();
    }

    private String string(int resId) {
        return home.context.getString(resId);
    }

    private int viewId(String name) {
        // Resolves numbered ids such as langRow5 or backcolor7 by name so tests can loop over
        // them.
        return home.context.getResources().getIdentifier(name, "id", home.context.getPackageName());
    }

    private TextView preview() {
        return screen.findViewById(R.id.previewTexttextView);
    }

    private String widgetText() {
        return home.text(id).getText().toString();
    }

    private Bitmap widgetPicture() {
        ImageView picture = home.view(id).findViewById(R.id.BackgroundimageView);
        return ((BitmapDrawable) picture.getDrawable()).getBitmap();
    }

    private Intent nextStarted() {
        // Read from the application's shadow, which sees activities started by the screen and its
        // dialogs; each call removes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Item verse(long rowId) {
        // Reads a verse row by the id stored as TEXTROWID.
        return new ItemDAO(home.context).get("data", rowId);
    }

    /** A fling across the preview, as a finger sends it: down, two moves, up within 100 ms. */
    private void swipe(float fromX, float toX) {
        View view = screen.findViewById(R.id.previewBackgroundScrollView);
        long down = SystemClock.uptimeMillis();
        float y = 40;
        // Three equal steps: from 300 to 20 each move covers about -93.3 px, so the gesture spans
        // 280 px in 90 ms.
        float step = (toX - fromX) / 3;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, fromX + step, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_MOVE, fromX + 2 * step, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, toX, y, 0));
        idle();
    }

    /**
     * Every step is checked on the widget too, and back and a right swipe must return the exact
     * first verse.
     */
    @Test
    public void s1_arrowsAndSwipesStepThroughVersesOnPreviewAndWidget() {
        open();
        String first = preview().getText().toString();
        assertEquals(first, widgetText());

        click(R.id.forwardImageView);
        animate();
        String second = preview().getText().toString();
        assertNotEquals(first, second);
        assertEquals(second, widgetText());

        click(R.id.backImageView);
        animate();
        assertEquals(first, preview().getText().toString());
        assertEquals(first, widgetText());

        swipe(300, 20); // to the left: next
        animate();
        assertEquals(second, preview().getText().toString());
        assertEquals(second, widgetText());

        swipe(20, 300); // to the right: previous
        animate();
        assertEquals(first, preview().getText().toString());
        assertEquals(first, widgetText());
    }

    @Test
    public void s2_shareSendsTheVerseAndShareLineThroughAChooser() {
        open();
        click(R.id.shareimageView);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the preview's verse, a blank line, then share_from.
        assertEquals(preview().getText() + "\n\n" + string(R.string.share_from), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void s3_categoryFilterListsSharesSavesAndReplacesAVerseOutsideIt() {
        open();
        long current = settings.getLong("TEXTROWID", 1);
        Item shown = verse(current);
        // Moves five categories on, wrapping at 30: tag <27> gives (27 + 5) % 30 = 2. The chosen
        // category never holds the shown verse, so OK must replace it.
        int otherTag = (Integer.parseInt(shown.getTag().replaceAll("[<>]", "")) + 5) % 30;

        click(R.id.filterimageView);
        Dialog filter = dialog();
        ExpandableListView list = filter.findViewById(R.id.expendlist);
        MyExpandableListViewAdapter adapter = (MyExpandableListViewAdapter) list.getExpandableListAdapter();
        // Groups are labelled by index, so group n reads Category n.
        assertEquals(30, adapter.getGroupCount());
        assertEquals("Category " + otherTag, adapter.getGroup(otherTag));
        List<Item> inTag = new ItemDAO(home.context).getAllByTag("data", Integer.toString(otherTag));
        assertEquals(inTag.size(), adapter.getChildrenCount(otherTag));
        Item firstInTag = inTag.get(0);
        // A child reads the KJV sentence, a newline and the English source, the same form the
        // preview shows.
        assertEquals(firstInTag.getSentence_en_kjv() + "\n" + firstInTag.getSource_en(), adapter.getChild(otherTag, 0));

        // share a verse from the list
        adapter.getChildView(otherTag, 0, false, null, list).findViewById(R.id.shareicon).performClick();
        idle();
        // The list's share goes through a chooser too; its inner send intent carries the row's
        // text plus share_from.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(adapter.getChild(otherTag, 0) + "\n\n" + string(R.string.share_from), send.getStringExtra(Intent.EXTRA_TEXT));

        // nothing selected: the filtererr message, the filter dialog stays
        clickIn(filter, R.id.unselectAllButtonimageView);
        clickIn(filter, R.id.positiveButtonimageView);
        Dialog error = dialog();
        assertEquals(string(R.string.filtererr), message(error));
        clickIn(error, R.id.positiveButtonimageView);
        assertTrue(filter.isShowing());

        // select all marks every category
        clickIn(filter, R.id.selectAllButtonimageView);
        // No category may be left unmarked after select all.
        assertFalse(adapter.getcheckBoxStates().containsValue(false));

        // only the other category: OK saves it and replaces the verse, which is outside it
        clickIn(filter, R.id.unselectAllButtonimageView);
        // A group view is built from the adapter and its checkbox clicked, marking only otherTag.
        adapter.getGroupView(otherTag, false, null, list).findViewById(R.id.group_checkbox).performClick();
        clickIn(filter, R.id.positiveButtonimageView);

        assertFalse(filter.isShowing());
        // The filter is stored as each chosen tag followed by a colon, here one tag.
        assertEquals(otherTag + ":", settings.getString("tagfilter", ""));
        Item replaced = verse(settings.getLong("TEXTROWID", 1));
        assertEquals("<" + otherTag + ">", replaced.getTag());
        String text = replaced.getSentence_en_kjv() + "\n" + replaced.getSource_en();
        assertEquals(text, preview().getText().toString());
        assertEquals(text, widgetText());
    }

    @Test
    public void s4_languageJapaneseMeasuresSizesAndTheWidgetShowsJapanese() {
        open();
        // Changing the language recreates the screen, and the new instance is reachable only
        // through the controller Robolectric kept, so it is read now.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(screen), "controller");
        click(R.id.languageImageView);
        Dialog languages = dialog();
        for (int row = 1; row <= 7; row++) {
            assertTrue(languages.findViewById(viewId("langRow" + row)).hasOnClickListeners());
            assertTrue(((TextView) languages.findViewById(viewId("lang" + row))).getText().length() > 0);
        }

        // Row 5 is the Japanese entry, stored as ja.
        clickIn(languages, viewId("langRow5"));
        assertEquals("ja", prefs.getString("language_key", ""));
        Dialog processing = dialog();
        assertEquals("処理中 …", message(processing));
        // Polls in 20 ms steps for up to 5000 × 20 ms = 100 s of looper time until the processing
        // dialog closes.
        for (int i = 0; i < 5000 && processing.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(processing.isShowing());

        // A size must be stored for every verse row from 1 to 401, under TEXTSIZE_5x2_JA_TMP plus
        // the row id.
        for (long rowId = 1; rowId <= 401; rowId++) {
            assertNotEquals("size of verse " + rowId, 0f, settings.getFloat("TEXTSIZE_5x2_JA_TMP" + rowId, 0f), 0f);
        }
        long rowId = settings.getLong("TEXTROWID", 1);
        Item item = verse(rowId);
        String japanese = item.getSentence_jp() + "\n" + item.getSource_jp();
        assertEquals(japanese, widgetText());
        // The widget draws its verse at the stored size for that row.
        assertEquals(settings.getFloat("TEXTSIZE_5x2_JA_TMP" + rowId, 0f), home.textSize(id), 0.01f);

        // the screen comes back in Japanese
        CatMemoConfig_5x2_v3 again = (CatMemoConfig_5x2_v3) controller.get();
        assertNotEquals(screen, again);
        assertEquals("ja", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(japanese, ((TextView) again.findViewById(R.id.previewTexttextView)).getText().toString());
    }

    @Test
    public void s5_updateScheduleSavesFrequencyAndTimeAndShowsTheNextChange() {
        open();
        click(R.id.refreshrateimageView);
        Dialog rate = dialog();

        clickIn(rate, R.id.frequencyButton);
        Dialog frequency = dialog();
        ((NumberPicker) frequency.findViewById(R.id.Picker)).setValue(1); // hours
        ((NumberPicker) frequency.findViewById(R.id.numberPicker)).setValue(3);
        clickIn(frequency, R.id.positiveButtonimageView);
        // The button shows number and unit; the unit picker's value 1 means hours.
        assertEquals("3 " + string(R.string.hours), ((TextView) rate.findViewById(R.id.frequencyButton)).getText().toString());

        // Two hours ahead, wrapping past midnight: at 23:40 it gives (23 + 2) % 24 = 1, so the
        // time is 01:05.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24; // never the current minute
        String hhmm = String.format(Locale.ENGLISH, "%02d:05", hour);
        clickIn(rate, R.id.timeButton);
        Dialog time = dialog();
        ((NumberPicker) time.findViewById(R.id.numberPicker)).setValue(hour);
        ((NumberPicker) time.findViewById(R.id.Picker)).setValue(5);
        clickIn(time, R.id.positiveButtonimageView);
        assertEquals(hhmm, ((TextView) rate.findViewById(R.id.timeButton)).getText().toString());

        clickIn(rate, R.id.positiveButtonimageView);
        assertFalse(rate.isShowing());
        assertEquals(3, settings.getInt("TEXTUPDATENUM", 0));
        assertEquals(1, settings.getInt("TEXTUPDATEUNIT", 0));
        // Three hours in milliseconds: 3 × 60 × 60 × 1000 = 10,800,000.
        assertEquals(3 * 60 * 60 * 1000L, settings.getLong("TEXTUPDATERATE", 0));
        long next = settings.getLong("TEXTUPNEXTUPDATETIME", 0);
        long now = System.currentTimeMillis();
        // The next change must fall within the coming day, at the chosen hour and minute.
        assertTrue(next > now && next <= now + 24 * 60 * 60 * 1000L);
        Calendar nextChange = Calendar.getInstance();
        nextChange.setTimeInMillis(next);
        assertEquals(hour, nextChange.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, nextChange.get(Calendar.MINUTE));
        String date = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(nextChange.getTime());
        // The label joins refreshratesave, a newline, HH:MM, a space and the English date.
        assertEquals(string(R.string.refreshratesave) + "\n" + hhmm + " " + date,
                ((TextView) screen.findViewById(R.id.refreshTimeTextView)).getText().toString());
    }

    @Test
    public void s6_marginOfAPictureIsSavedAndDrawnAndAColourHasNone() {
        open();
        Bitmap before = widgetPicture();
        click(R.id.marginimageView);
        Dialog margins = dialog();
        for (int n = 1; n <= 4; n++) {
            // Each of the four margin choices shows a picture.
            assertNotNull(((ImageView) margins.findViewById(viewId("margin" + n + "imageView"))).getDrawable());
        }
        clickIn(margins, viewId("margin3imageView"));
        for (int n = 1; n <= 4; n++) {
            // Only the tapped choice's border shows.
            assertEquals(n == 3 ? View.VISIBLE : View.INVISIBLE, margins.findViewById(viewId("margin" + n + "imageViewborder")).getVisibility());
        }
        clickIn(margins, R.id.btn_set_margin);

        assertFalse(margins.isShowing());
        assertEquals(string(R.string.savedmessage), ShadowToast.getTextOfLatestToast());
        assertEquals(3, settings.getInt("MARGIN", 0));
        // MARGIN keeps the choice's number, and a changed widget bitmap shows it was redrawn with
        // the margin.
        assertFalse(before.sameAs(widgetPicture()));

        // a colour background has no margins
        settings.edit().putInt("BACKGROUND", 0).commit();
        // With BACKGROUND 0 the margin icon answers with the nomargin message instead of the
        // choices.
        click(R.id.marginimageView);
        assertEquals(string(R.string.nomargin), message(dialog()));
    }

    @Test
    public void s7_textColourIsSavedAndShownOnPreviewAndWidget() {
        open();
        click(R.id.textcolorimageView);
        AlertDialog colours = (AlertDialog) dialog();
        // Looked up by name, since the id comes from the colour-picker library's layout.
        View square = colours.findViewById(viewId("ambilwarna_viewSatBri"));
        long down = SystemClock.uptimeMillis();
        // the top right corner of the saturation/value square: full saturation and value of the hue (red)
        square.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        square.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, square.getWidth(), 0, 0));
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Full saturation and value at hue 0 give exactly 0xFFFF0000, so the match with Color.RED
        // can be exact.
        assertEquals(Color.RED, settings.getInt("TEXTCOLOR", 0));
        assertEquals(Color.RED, preview().getCurrentTextColor());
        assertEquals(Color.RED, home.text(id).getCurrentTextColor());
        assertEquals(string(R.string.savedmessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void s8_screenBackgroundPreviewsOnTapAndIsSavedOrCancelled() {
        open();
        View root = screen.findViewById(R.id.memoconfig);
        click(R.id.settingimageView);
        Dialog swatches = dialog();
        for (int n = 1; n <= 24; n++) {
            assertTrue(swatches.findViewById(viewId("backcolor" + n)).hasOnClickListeners());
        }
        // Swatch 1 is framed at first, matching the default BACKCOLOR of 1.
        assertEquals(View.VISIBLE, swatches.findViewById(viewId("backcolor1border")).getVisibility());

        clickIn(swatches, viewId("backcolor5"));
        // A tap previews on the screen's root at once but stores nothing until save.
        assertTrue(shows(root, "app_back5"));
        clickIn(swatches, R.id.cancelimageView);
        assertFalse(swatches.isShowing());
        assertTrue(shows(root, "app_back1"));
        assertEquals(1, settings.getInt("BACKCOLOR", 1));

        click(R.id.settingimageView);
        swatches = dialog();
        clickIn(swatches, viewId("backcolor7"));
        clickIn(swatches, R.id.saveimageView);
        assertFalse(swatches.isShowing());
        assertEquals(7, settings.getInt("BACKCOLOR", 1));
        assertEquals(string(R.string.savedmessage), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(root, "app_back7"));
    }

    /**
     * Compares the root's background bitmap pixel for pixel with the named drawable; both must be
     * BitmapDrawables.
     */
    private boolean shows(View view, String drawable) {
        Bitmap expected = ((BitmapDrawable) home.context.getResources().getDrawable(
                home.context.getResources().getIdentifier(drawable, "drawable", home.context.getPackageName()), null)).getBitmap();
        return ((BitmapDrawable) view.getBackground()).getBitmap().sameAs(expected);
    }

    /**
     * A Random whose nextInt(bound) always answers the same place of the range: 0 (the first value) or bound - 1
     * (the last).
     */
    static Random fixed(final boolean last) {
        return new Random() {
            @Override
            public int nextInt(int bound) {
                // Only nextInt(int) is fixed; other Random methods keep their usual behaviour.
                return last ? bound - 1 : 0;
            }
        };
    }

    /**
     * The lucky draw rolls with the Random r of the listener of the box wobble's last leg (ra -> ra2 -> ra3), not with
     * the SecureRandom field random (salt and IV only); this puts a fixed one there. Call it right after the click
     * that starts the draw, before the main looper idles: idling runs the wobble to its end.
     */
    static void rigDraw(Random random) {
        Dialog draw = ShadowDialog.getLatestDialog();
        // The box's running animation is the wobble's first leg.
        Animation leg = draw.findViewById(R.id.boximageView).getAnimation();
        Object listener = ReflectionHelpers.getField(leg, "mListener");
        // The listener fields are read by name, so renaming ra2, ra3 or r in the screen breaks
        // this lookup.
        leg = ReflectionHelpers.getField(listener, "val$ra2");
        listener = ReflectionHelpers.getField(leg, "mListener");
        leg = ReflectionHelpers.getField(listener, "val$ra3");
        listener = ReflectionHelpers.getField(leg, "mListener");
        ReflectionHelpers.setField(listener, "r", random);
    }

    @Test
    public void s10_aStarWinsALockedBackgroundThatIsThenSet() {
        open();
        assertEquals(3, prefs.getInt("STARNUM", 0)); // a first run has three stars
        Bitmap before = widgetPicture();

        screen.findViewById(R.id.luckydrawimageView).performClick(); // the box wobble starts; the draw is at its end
        rigDraw(fixed(false)); // draws, picks a tab, starts the search at background 2
        animate();
        // One star spent: STARNUM falls from 3 to 2 and STARTIME starts the refill clock, which
        // hides the third star.
        assertEquals(2, prefs.getInt("STARNUM", 0));
        assertTrue(prefs.contains("STARTIME"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.star3imageView).getVisibility());
        Dialog draw = dialog();

        // backgrounds 1 to 4 of every tab are free, so the search wins background 5 of the drawn tab
        String won = null;
        // Keys ending in _NEW mark won backgrounds; the loop keeps the one for background 5.
        for (String key : prefs.getAll().keySet()) {
            if (key.matches("BACKGROUNDNUM_TAB[0-9]+_5_NEW")) {
                won = key.substring(0, key.length() - "_NEW".length());
            }
        }
        assertNotNull("a background was won", won);
        assertTrue(prefs.getBoolean(won, false));
        // Cuts the tab number out: BACKGROUNDNUM_TAB7_5 gives 7.
        String tab = won.substring("BACKGROUNDNUM_TAB".length(), won.length() - "_5".length());
        assertEquals(string(home.context.getResources().getIdentifier("luckydraw_background" + tab, "string", home.context.getPackageName())),
                ((TextView) draw.findViewById(R.id.luckydraw_result)).getText().toString());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.drawresultViewbackground).getVisibility());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.luckydrawrightframelayout).getVisibility()); // stars left: draw again

        clickIn(draw, R.id.drawresultViewbackground);
        Intent picker = nextStarted();
        assertEquals(SlidingTabActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(1, picker.getIntExtra("EXTRA_FROMLUCKYDRAW", 0));
        // The intent names the won background and its tab so the picker opens on it.
        assertEquals(5, picker.getIntExtra("EXTRA_LUCKYDRAWBACKGROUNDID", 0));
        assertEquals(id, picker.getIntExtra("EXTRA_APPWIDGET_ID", 0));
        assertTrue(screen.isFinishing());

        // set it: the picker opens on the won background, and its set button puts it on the widget
        assertEquals("_tab" + tab, picker.getStringExtra("EXTRA_LUCKYDRAWSUFFIX"));
        // Built from the draw's intent; its set button then stores background5 with the tab
        // suffix.
        Activity sliding = Robolectric.buildActivity(SlidingTabActivity.class, picker).setup().get();
        idle();
        sliding.findViewById(R.id.btn_set_backgroundpic).performClick();
        idle();
        assertEquals("background5", settings.getString("BACKGROUNDID", ""));
        assertEquals("_tab" + tab, settings.getString("BACKGROUNDIDSUFFIX", ""));
        // After the set the _NEW flag reads false.
        assertFalse(prefs.getBoolean(won + "_NEW", true));
        assertFalse(before.sameAs(widgetPicture()));
    }

    @Test
    public void s11_rewardedAdsEarnAStarAndTurnOffAdsForADay() {
        // Seeded before open, so the screen starts with one star after its first run.
        prefs.edit().putInt("FIRSTRUN", 0).putInt("STARNUM", 1).commit();
        open();

        View earn = screen.findViewById(R.id.rewardedImageView);
        assertEquals(View.VISIBLE, earn.getVisibility());
        earn.performClick();
        idle();
        Dialog offer = dialog();
        assertEquals(string(R.string.rewardedvideo), ((TextView) offer.findViewById(R.id.twobuttonmsgtextView)).getText().toString());
        clickIn(offer, R.id.positiveButtonimageView);
        // Accepting the offer adds a star at once, from 1 to 2, and stores REWARDTIME.
        assertEquals(2, prefs.getInt("STARNUM", 0));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.star2imageView).getVisibility());
        assertTrue(prefs.contains("REWARDTIME"));
        assertEquals(string(R.string.completereward), message(dialog()));
        assertEquals(View.INVISIBLE, earn.getVisibility());

        View noAds = screen.findViewById(R.id.rewardedImageView2);
        assertEquals(View.VISIBLE, noAds.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        noAds.performClick();
        idle();
        offer = dialog();
        assertEquals(string(R.string.rewardedvideo2), ((TextView) offer.findViewById(R.id.twobuttonmsgtextView)).getText().toString());
        clickIn(offer, R.id.positiveButtonimageView);
        assertTrue(prefs.contains("REWARD2TIME"));
        assertEquals(string(R.string.completereward2), message(dialog()));
        // The ad-free reward hides the banner and the offer to earn it.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.adView).getVisibility());
        assertEquals(View.INVISIBLE, noAds.getVisibility());

        // the next time the screen opens, within the day, it shows no banner and no offer to turn ads off
        open();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.adView).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.rewardedImageView2).getVisibility());
    }

    @Test
    public void s13_helpShowsItsMenuStripsAndStoreAndBackReturnsToThisWidgetsScreen() {
        open();
        click(R.id.helpImageView);
        Intent helpIntent = nextStarted();
        assertEquals(HelpPage.class.getName(), helpIntent.getComponent().getClassName());
        // Size 5 travels with the id so help can go back to this widget's screen.
        assertEquals(5, helpIntent.getIntExtra("EXTRA_APPWIDGET_SIZE", 0));
        assertEquals(id, helpIntent.getIntExtra("EXTRA_APPWIDGET_ID", 0));
        assertTrue(screen.isFinishing());

        HelpPage help = Robolectric.buildActivity(HelpPage.class, helpIntent).setup().get();
        TextView help1 = help.findViewById(R.id.help1);
        TextView help2 = help.findViewById(R.id.help2);
        View strip = help.findViewById(R.id.horizontal_scroll);
        assertEquals(string(R.string.helpp1o1), help1.getText().toString());
        assertEquals(string(R.string.helpp1o2), help2.getText().toString());

        // strip 1: four usage pictures; back returns to the menu
        help.findViewById(R.id.helpRow1).performClick();
        idle();
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(4, visibleUsagePictures(help));
        // Back first closes the strip and restores the menu texts instead of leaving help.
        help.onBackPressed();
        assertEquals(View.GONE, strip.getVisibility());
        assertEquals(string(R.string.helpp1o1), help1.getText().toString());

        // page 2, strip 2: six usage pictures
        help.findViewById(R.id.helpRow2).performClick();
        assertEquals(string(R.string.helpp2o1), help1.getText().toString());
        // On page 2 the same row opens strip 2 rather than switching pages.
        help.findViewById(R.id.helpRow2).performClick();
        idle();
        assertEquals(6, visibleUsagePictures(help));
        help.onBackPressed();
        assertEquals(string(R.string.helpp2o2), help2.getText().toString());

        // the store entry
        help.findViewById(R.id.helpRow1).performClick();
        idle();
        // The store is a fragment tagged dialog.
        assertTrue(help.getSupportFragmentManager().findFragmentByTag("dialog").isVisible());

        // back to the main menu, then back to the settings screen of this widget
        help.onBackPressed();
        // The first back leaves page 2 for the main menu; the second leaves help and starts this
        // widget's settings screen.
        help.onBackPressed();
        Intent back = nextStarted();
        assertEquals(CatMemoConfig_5x2_v3.class.getName(), back.getComponent().getClassName());
        assertEquals(id, back.getIntExtra("EXTRA_APPWIDGET_ID", 0));
        assertEquals(5, back.getIntExtra("EXTRA_APPWIDGET_SIZE", 0));
        assertTrue(help.isFinishing());

        // that screen's changes reach the widget
        screen = Robolectric.buildActivity(CatMemoConfig_5x2_v3.class, back).setup().get();
        idle();
        click(R.id.forwardImageView);
        animate();
        // A step on the rebuilt screen must still reach the same widget.
        assertEquals(preview().getText().toString(), widgetText());
        assertEquals(verse(settings.getLong("TEXTROWID", 0)).getSentence_en_kjv() + "\n"
                + verse(settings.getLong("TEXTROWID", 0)).getSource_en(), widgetText());
    }

    private static int visibleUsagePictures(Activity help) {
        int visible = 0;
        for (int n = 1; n <= 7; n++) {
            ImageView usage = help.findViewById(help.getResources().getIdentifier("usage_" + n, "id", help.getPackageName()));
            // Counts usage_1 to usage_7 only when visible and holding a picture.
            if (usage.getVisibility() == View.VISIBLE && usage.getDrawable() != null) {
                visible++;
            }
        }
        return visible;
    }

    // With no stars left, an ad that fails to show closes the offer to earn one.
    @Test
    public void anAdThatFailsToShowClosesTheStarOffer() {
        // No stars and past the first run, so the lucky draw icon offers an ad instead of drawing.
        prefs.edit().putInt("FIRSTRUN", 0).putInt("STARNUM", 0).commit();
        open();
        // The screen's rewardedAd is replaced by one that reports itself loaded and calls
        // onRewardedAdFailedToShow when shown.
        ReflectionHelpers.setField(screen, "rewardedAd", new RewardedAd(screen, "") {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public void show(Activity activity, RewardedAdCallback callback) {
                callback.onRewardedAdFailedToShow(0);
            }
        });
        click(R.id.luckydrawimageView);
        Dialog offer = dialog();
        assertEquals(string(R.string.starnummsgtextViewads), ((TextView) offer.findViewById(R.id.twobuttonmsgtextView)).getText().toString());
        clickIn(offer, R.id.positiveButtonimageView);
        assertFalse(offer.isShowing());
        // The failed ad grants no star.
        assertEquals(0, prefs.getInt("STARNUM", -1));
    }

    @Test
    public void previewTextShrinksByTwoPixelsWhenTheWidgetWidthIsKnown() {
        open();
        float shown = preview().getTextSize();
        // the same verse on a screen opened without a widget, whose width is not known: no shrink
        CatMemoConfig_5x2_v3 widthUnknown = Robolectric.buildActivity(CatMemoConfig_5x2_v3.class).setup().get();
        idle();
        // The placed widget's preview must be 2 px smaller, 30 px where this one is 32 px.
        float unshrunk = ((TextView) widthUnknown.findViewById(R.id.previewTexttextView)).getTextSize();
        assertEquals(unshrunk - 2, shown, 0.01f);
    }
}
