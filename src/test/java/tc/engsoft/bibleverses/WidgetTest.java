package tc.engsoft.bibleverses;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The widget jobs, as a home screen runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest {

    private HomeScreen home;
    private SharedPreferences settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        home = new HomeScreen();
        settings = home.context.getSharedPreferences("PREF_SETTINGS", 0);
        prefs = home.context.getSharedPreferences("PREF_PREFS", 0);
    }

    // With a language and a colour background chosen, each size shows verse 1 and its source in that
    // language at the size its configure activity measured for it.
    @Test
    public void placingEachSizeShowsTheVerseAtItsMeasuredSizeOnTheChosenBackground() throws Exception {
        prefs.edit().putString("language_key", "en_niv").commit();
        settings.edit().putInt("BACKGROUND", 0).putInt("BACKGROUNDCOLOR", 0xFF3366CC).putInt("ALPHA", 51).commit();
        for (String size : HomeScreen.SIZES) {
            int id = home.place(size);
            assertTrue(size, settings.getFloat("TEXTSIZE_" + size + "_EN_NIV401", 0) > 0);
            TextView shown = shown(id);
            assertEquals(size, "Verse 1 (English NIV)\nSource 1", shown.getText().toString());
            // on a narrow screen the 5x2 provider draws colour-background text 3 sp above the measured size
            float measured = settings.getFloat("TEXTSIZE_" + size + "_EN_NIV1", 0);
            assertEquals(size, measured + (size.equals("5x2") ? 3 : 0), sp(shown), 0.01);
            assertEquals(size, "colour #CC3366CC", home.background(id));
        }
    }

    // A configure screen left while it measures and then resumed measures again from the
    // first verse, one verse per layout pass, and stores no size past the last verse.
    @Test
    public void aConfigureScreenLeftWhileMeasuringAndResumedStoresEachVerseOnce() {
        Class<?>[] screens = {AppWidgetConfigure_2x2.class, AppWidgetConfigure_3x3.class, AppWidgetConfigure_4x4.class,
                AppWidgetConfigure_5x2.class, AppWidgetConfigure.class};
        ShadowChoreographer.setPaused(true); // one layout pass, and so one verse, a frame
        for (int s = 0; s < screens.length; s++) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    screens[s].asSubclass(Activity.class), new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
            controller.setup();
            String key = "TEXTSIZE_" + HomeScreen.SIZES[s] + "_EN_KJV";
            while (!settings.contains(key + 2)) {
                shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            }
            controller.pause().stop().restart().resume();
            for (int i = 0; i < 2000 && !controller.get().isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
            }
            assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
            assertTrue(key, settings.contains(key + 401));
            assertFalse(key, settings.contains(key + 402));
        }
    }

    // The tick after the next time picks a verse of the one selected category (<5>, not <15>) and moves the
    // next time on by the rate.
    @Test
    public void tickAfterTheNextTimeShowsAVerseFromTheFilterAndMovesTheTimeOn() throws Exception {
        int id = home.place("3x3");
        for (int i = 0; i < 5; i++) {
            long next = System.currentTimeMillis() - 1000;
            settings.edit().putString("tagfilter", "5:").putLong("TEXTUPNEXTUPDATETIME", next).commit();
            home.tick();
            long row = settings.getLong("TEXTROWID", 0);
            assertEquals("row " + row, 6, row % 30);
            assertEquals("Verse " + row + " (English KJV)\nSource " + row, home.text(id).getText().toString());
            assertEquals(next + settings.getLong("TEXTUPDATERATE", 0), settings.getLong("TEXTUPNEXTUPDATETIME", 0));
        }
    }

    // A tap opens the size's settings screen for that widget; its Next arrow changes that widget.
    @Test
    public void tapOpensTheSettingsScreenOfThatWidgetAndNextChangesIt() throws Exception {
        int wide = home.place("5x2");
        CatMemoConfig_5x2_v3 screen = (CatMemoConfig_5x2_v3) home.tap(wide);
        assertSame(CatMemoConfig_5x2_v3.class, screen.getClass());
        assertEquals(wide, screen.widgetId);
        assertEquals(5, screen.widgetSize);

        int square = home.place("3x3");
        nextChanges(square, (CatMemoConfig_5x2_v3) home.tap(square), CatMemoConfig_s_v3.class, 3);
        int row = home.place("4x1");
        nextChanges(row, (CatMemoConfig_5x2_v3) home.tap(row), CatMemoConfig_v3.class, 6);
    }

    private void nextChanges(int id, CatMemoConfig_5x2_v3 screen, Class<?> expected, int size) {
        assertSame(expected, screen.getClass());
        assertEquals(id, screen.widgetId);
        assertEquals(size, screen.widgetSize);
        String before = home.text(id).getText().toString();
        screen.findViewById(R.id.forwardImageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long row = settings.getLong("TEXTROWID", 0);
        assertNotEquals(before, home.text(id).getText().toString());
        assertEquals("Verse " + row + " (English KJV)\nSource " + row, home.text(id).getText().toString());
    }

    // A 5x2 widget draws a picture of a purchased tab; without the purchase it falls back.
    @Test
    public void fiveByTwoWidgetDrawsAPictureOfAPurchasedTabOnly() throws Exception {
        int id = home.place("5x2");
        int picked = centre(BitmapFactory.decodeResource(home.context.getResources(), R.drawable.background5_5x2_tab3));

        choosePicture().putString("isTab3Purchased", MainViewController.encrypt("You are Tab3!", "thisispassword")).commit();
        CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(home.context, home.manager, id);
        assertTrue(home.background(id).startsWith("picture "));
        assertEquals(picked, centre(id));

        choosePicture().remove("isTab3Purchased").commit();
        assertFalse(prefs.contains("BACKGROUNDNUM_TAB3_5"));
        CatMemoAppWidgetProvider_5x2_v3.updateAppWidget(home.context, home.manager, id);
        assertNotEquals(picked, centre(id));
        assertEquals("background1", settings.getString("BACKGROUNDID", ""));
    }

    private SharedPreferences.Editor choosePicture() {
        return settings.edit().putInt("BACKGROUND", 1).putString("BACKGROUNDID", "background5")
                .putString("BACKGROUNDIDSUFFIX", "_tab3");
    }

    // A restore clears the widget settings; the next settings screen seeds the verse database again.
    @Test
    public void afterARestoreTheNextScreenRebuildsTheSettings() {
        Robolectric.buildActivity(CatMemoConfig_5x2_v3.class).setup();
        assertEquals(1, settings.getInt("DATA_LATEST_VER", 0));

        Robolectric.setupBackupAgent(TheAutoBackupAgent.class).onRestoreFinished();
        assertTrue(settings.getAll().isEmpty());

        Robolectric.buildActivity(CatMemoConfig_5x2_v3.class).setup();
        assertEquals(1, settings.getInt("DATA_LATEST_VER", 0));
        assertTrue(settings.contains("tagfilter"));
        assertEquals(401, new ItemDAO(home.context).getAll("data").size());
    }

    /** The text view the widget shows: TexttextViewColor on a colour background, else TexttextView. */
    private TextView shown(int id) {
        TextView color = home.view(id).findViewById(R.id.TexttextViewColor);
        return color.getVisibility() == View.VISIBLE ? color : home.text(id);
    }

    private float sp(TextView view) {
        return view.getTextSize() / home.context.getResources().getDisplayMetrics().scaledDensity;
    }

    private int centre(int id) {
        ImageView picture = home.view(id).findViewById(R.id.BackgroundimageView);
        return centre(((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    private static int centre(android.graphics.Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
