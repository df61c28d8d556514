/*
 * Drives the widget background picker under Robolectric, starting from a 5x2 widget placed on a
 * fresh HomeScreen before every test. Each test taps that widget to reach its settings activity,
 * and open clicks that screen's background icon to build SlidingTabActivity from the intent it
 * started. Tests move between ViewPager pages with page, click cells of a page's GridLayout, set
 * its alpha SeekBar and press set or quit, idling the main looper after each step so posted work
 * runs. Results are read back from the intent the picker starts, from home.background, and from
 * the centre pixel of the widget's background bitmap.
 */
package tc.engsoft.bibleverses;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widget background picker (SlidingTabActivity with its SimpleCardFragment pages and
 * ColorPickerActivity), opened from the settings screen of a placed 5x2 widget.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerTest {

    /**
     * The launcher holding the placed widget, rebuilt for every test.
     */
    private HomeScreen home;
    /**
     * App widget id from place; intents going back to the settings screen must carry it.
     */
    private int id;
    /**
     * Kept so a test can pause and resume the picker around the colour picker's result.
     */
    private ActivityController<SlidingTabActivity> controller;
    /**
     * Replaced whenever open runs again, as assertLeftFor does.
     */
    private SlidingTabActivity picker;

    /**
     * Runs before each test, so every test starts on a freshly opened picker for a new widget.
     */
    @Before
    public void openPicker() throws Exception {
        home = new HomeScreen();
        id = home.place("5x2");
        open(home.tap(id));
    }

    @Test
    public void opensOnTheWidgetsTabWithItsPictureFramed() {
        ViewPager pager = picker.findViewById(R.id.vp);
        assertEquals(12, pager.getAdapter().getCount());
        assertEquals(picker.getString(R.string.bonustab), pager.getAdapter().getPageTitle(11));
        // the widget shows background 1 of tab 1: the first page, its picture cell 1 framed
        assertEquals(0, pager.getCurrentItem());
        // The grid holds 41 cells: cell 0 starts the colour picker (see
        // pickAColourThroughTheColourPicker) and cells 1 to 40 are pictures.
        GridLayout grid = grid(0);
        assertEquals(41, grid.getChildCount());
        // The frame is a solid background colour on the selected cell; unselected cells keep a
        // transparent one, so cell 2 gives the contrast.
        assertTrue(grid.getChildAt(1).getBackground() instanceof ColorDrawable);
        assertNotEquals(Color.TRANSPARENT, ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) grid.getChildAt(2).getBackground()).getColor());
    }

    @Test
    public void pickAPictureOnATabAndSetIt() {
        int picture = pictureCentre("background3_5x2_tab2");
        // Sampled before any change, so the final match proves the widget did not already show
        // this picture.
        assertFalse(sameColour(picture, widgetCentre()));
        // picture 3 of tab 2 (1 to 4 of each tab are free), at transparency 51
        page(1);
        grid(1).getChildAt(3).performClick();
        // Progress counts transparency: the widget ends up with alpha 255 - 51 = 204, as asserted
        // below.
        alphaSeekBar(1).setProgress(51);
        picker.findViewById(R.id.btn_set_backgroundpic).performClick();
        // Lets the set button's posted work, including the widget redraw, finish before the
        // checks.
        idle();

        assertTrue(picker.isFinishing());
        // The picker goes back by starting the settings activity; getNextStartedActivity removes
        // that intent from the queue.
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertEquals(CatMemoConfig_5x2_v3.class.getName(), back.getComponent().getClassName());
        assertEquals(id, back.getIntExtra("EXTRA_APPWIDGET_ID", -1));
        int shown = widgetCentre();
        // The hex of the pixel is the failure message; sameColour allows for rounding of the
        // translucent pixel.
        assertTrue(Integer.toHexString(shown), sameColour(picture, shown));
        assertEquals(204, Color.alpha(shown));
    }

    @Test
    public void aLockedPictureLeadsToTheUnlockDialog() {
        int shownBefore = widgetCentre();
        // picture 10 of tab 1 is neither drawn by lucky draw nor bought
        grid(0).getChildAt(10).performClick();
        picker.findViewById(R.id.btn_set_backgroundpic).performClick();
        idle();

        // The locked picture opens the unlock dialog instead of being set, so the widget must
        // still show its old picture.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.lockluckydrawimageView));
        assertNotNull(dialog.findViewById(R.id.lockstar1imageView));
        assertEquals(shownBefore, widgetCentre());
        // the store in the dialog goes back to the settings screen, which opens the store
        dialog.findViewById(R.id.lockstoreimageView).performClick();
        idle();
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertEquals(CatMemoConfig_5x2_v3.class.getName(), back.getComponent().getClassName());
        // EXTRA_PURCHASE 1 tells the settings screen to open its store.
        assertEquals(1, back.getIntExtra("EXTRA_PURCHASE", 0));
        assertEquals(shownBefore, widgetCentre());
    }

    @Test
    public void pickAColourThroughTheColourPicker() {
        // Cell 0 launches ColorPickerActivity for a result instead of selecting a picture.
        grid(0).getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ColorPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        // the picker stays open while the colour picker covers it
        controller.pause();
        assertFalse(picker.isFinishing());

        // Built from the very intent the picker sent, so any extras it carries reach the colour
        // picker.
        ColorPickerActivity colours = Robolectric.buildActivity(ColorPickerActivity.class, request.intent).setup().get();
        ((ColorPickerView) colours.findViewById(R.id.cpv_color_picker_view)).setColor(0xFF3366CC, true);
        colours.findViewById(R.id.okButton).performClick();
        ShadowActivity shadowColours = shadowOf(colours);
        // The colour picker's result code and intent are handed to the picker by hand, then it is
        // resumed as when a covering activity closes.
        shadowOf(picker).receiveResult(request.intent, shadowColours.getResultCode(), shadowColours.getResultIntent());
        controller.resume();
        idle();

        picker.findViewById(R.id.btn_set_backgroundpic).performClick();
        idle();
        // home.background reports a colour background as text, so the ARGB set above must appear
        // in it.
        assertEquals("colour #FF3366CC", home.background(id));
    }

    @Test
    public void quitAndBackLeaveTheWidgetAsItWas() {
        int shownBefore = widgetCentre();
        page(1);
        grid(1).getChildAt(3).performClick();
        alphaSeekBar(1).setProgress(51);
        picker.findViewById(R.id.btn_quit_backgroundpic).performClick();
        idle();
        assertLeftFor(shownBefore);

        // Only an unsaved transparency this time, which back must drop too.
        alphaSeekBar(0).setProgress(51);
        picker.onBackPressed();
        idle();
        assertLeftFor(shownBefore);
    }

    /**
     * The picker has gone back to the widget's settings screen and the widget still shows what it showed; then
     * the picker is opened again from that screen.
     */
    private void assertLeftFor(int shownBefore) {
        assertTrue(picker.isFinishing());
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertEquals(CatMemoConfig_5x2_v3.class.getName(), back.getComponent().getClassName());
        assertEquals(id, back.getIntExtra("EXTRA_APPWIDGET_ID", -1));
        assertEquals(shownBefore, widgetCentre());
        // A redraw from stored settings still yields the old pixel, showing nothing was saved for
        // the widget.
        CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(home.context, home.manager, id);
        assertEquals(shownBefore, widgetCentre());
        // Reopens the picker from a settings screen built on the returned intent, replacing picker
        // and controller.
        open(Robolectric.buildActivity(CatMemoConfig_5x2_v3.class, back).setup().get());
    }

    /** Opens the picker by the settings screen's background icon. */
    private void open(Activity config) {
        // Lets the settings screen finish its posted start-up work before its icon is clicked.
        idle();
        config.findViewById(R.id.backgroundsettingimageView).performClick();
        Intent started = shadowOf(config).getNextStartedActivity();
        assertEquals(SlidingTabActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the picker through create, start and resume, so its pages exist before tests
        // look them up.
        controller = Robolectric.buildActivity(SlidingTabActivity.class, started).setup();
        picker = controller.get();
        idle();
    }

    private SeekBar alphaSeekBar(int i) {
        // Each page has its own seek bar; page makes it current first so its view exists.
        return page(i).getView().findViewById(R.id.alphaseekBar);
    }

    /** Makes page i the current one and returns its fragment. */
    private Fragment page(int i) {
        ViewPager pager = picker.findViewById(R.id.vp);
        if (pager.getCurrentItem() != i) {
            // No smooth scroll, so the switch is immediate; the idle then lets the pager attach
            // the page fragment.
            pager.setCurrentItem(i, false);
            idle();
        }
        // Uses the tag FragmentPagerAdapter gives its page fragments, android:switcher:<pager
        // id>:<position>.
        return picker.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + i);
    }

    private GridLayout grid(int i) {
        return page(i).getView().findViewById(R.id.backgroundgridLayout);
    }

    /** The pixel in the middle of the widget's picture. */
    private int widgetCentre() {
        ImageView picture = home.view(id).findViewById(R.id.BackgroundimageView);
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // One centre pixel is compared, so a margin around the picture does not affect it.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int pictureCentre(String name) {
        // Looks the drawable up by name, such as background3_5x2_tab2, and decodes it for this
        // test device.
        Bitmap bitmap = BitmapFactory.decodeResource(home.context.getResources(),
                home.context.getResources().getIdentifier(name, "drawable", home.context.getPackageName()));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The same colour, but for the rounding of a translucent pixel. */
    private static boolean sameColour(int a, int b) {
        // Alpha is ignored and each RGB channel may differ by up to 2: 0x80 against 0x82 still
        // matches, 0x80 against 0x83 does not.
        return Math.abs(Color.red(a) - Color.red(b)) <= 2 && Math.abs(Color.green(a) - Color.green(b)) <= 2
                && Math.abs(Color.blue(a) - Color.blue(b)) <= 2;
    }

    private static void idle() {
        // Runs every task due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
