package tc.engsoft.bibleverses;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BinaryOperator;

import tc.engsoft.bibleverses.billing.BillingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the settings-screen jobs rest on: the purchase flags' encryption, the language seeded from the
 * device locale, the tag filter's match, the star refill and the lucky draw's other outcomes. The screen is opened as
 * the app opens it without a widget where no widget is needed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    private SharedPreferences settings;
    private SharedPreferences prefs;

    @Before
    public void preferences() {
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("PREF_SETTINGS", 0);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREF_PREFS", 0);
    }

    private static CatMemoConfig_5x2_v3 openScreen() {
        CatMemoConfig_5x2_v3 screen = Robolectric.buildActivity(CatMemoConfig_5x2_v3.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void purchaseFlagsDecryptOnlyWithTheWritersPassword() {
        String password = "thisispassword";
        List<BinaryOperator<String>> writers = List.of(BillingManager::encrypt, MainViewController::encrypt);
        List<BinaryOperator<String>> readers = List.of(BillingManager::decrypt, MainViewController::decrypt,
                CatMemoConfig_5x2_v3::decrypt, CatMemoAppWidgetProvider_5x2_v3::decrypt, CatMemoAppWidgetProvider_3x3_v3::decrypt);
        for (BinaryOperator<String> writer : writers) {
            String flag = writer.apply("You are Tab3!", password);
            assertNotEquals(flag, writer.apply("You are Tab3!", password)); // a fresh salt and IV each time
            for (BinaryOperator<String> reader : readers) {
                assertEquals("You are Tab3!", reader.apply(flag, password));
                String wrong;
                try {
                    wrong = reader.apply(flag, "PASSWORD_PLACEHOLDER");
                } catch (RuntimeException e) {
                    wrong = null;
                }
                assertNotEquals("You are Tab3!", wrong);
            }
        }
    }

    @Test
    public void languageIsSeededOnceFromTheDeviceLocale() {
        Locale device = Locale.getDefault();
        try {
            Object[][] cases = {{Locale.SIMPLIFIED_CHINESE, "zh_CN"}, {Locale.TRADITIONAL_CHINESE, "zh"},
                    {Locale.JAPAN, "ja"}, {Locale.GERMANY, "en_kjv"}};
            for (Object[] c : cases) {
                prefs.edit().remove("language_key").commit();
                Locale.setDefault((Locale) c[0]);
                openScreen();
                assertEquals(c[0].toString(), c[1], prefs.getString("language_key", "none"));
            }
            // a stored language stays when the device locale changes
            Locale.setDefault(Locale.JAPAN);
            openScreen();
            assertEquals("en_kjv", prefs.getString("language_key", "none"));
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void tagFilterMatchesWholeTagsOnly() {
        openScreen(); // builds the verse database
        ItemDAO dao = new ItemDAO(RuntimeEnvironment.getApplication());
        List<Item> five = dao.getAllByTag("data", "5");
        assertEquals(14, five.size());
        for (Item item : five) {
            assertEquals("<5>", item.getTag());
        }
        for (Item item : dao.getAllByTag("data", "1")) {
            assertEquals("<1>", item.getTag());
        }

        // the screen's verses for the filter "5:" are the same
        settings.edit().putString("tagfilter", "5:").commit();
        assertEquals(five.size(), openScreen().itemListFiltered.size());
    }

    @Test
    public void starsRefillOnePerSixMinutesUpToThree() {
        int[][] cases = { // stars, minutes since the first was spent, stars when the screen opens
                {0, 5, 0}, {0, 7, 1}, {1, 7, 2}, {2, 7, 3}, {0, 13, 2}, {1, 13, 3}, {0, 19, 3}};
        for (int[] c : cases) {
            long now = System.currentTimeMillis();
            prefs.edit().putInt("FIRSTRUN", 0).putInt("STARNUM", c[0])
                    .putLong("STARTIME", now - c[1] * 60 * 1000L).commit();
            CatMemoConfig_5x2_v3 screen = openScreen();
            String when = c[0] + " stars, " + c[1] + " min";
            assertEquals(when, c[2], prefs.getInt("STARNUM", -1));
            assertEquals(when, c[2] == 3, !prefs.contains("STARTIME"));
            assertEquals(when, c[2] >= 3 ? View.VISIBLE : View.INVISIBLE, screen.findViewById(R.id.star3imageView).getVisibility());
        }
    }

    /** Spends a star on the screen's lucky draw with the draw's rolls fixed, and lets the box open. */
    private static Dialog draw(View star, boolean lastOfEachRange) {
        star.performClick();
        SettingsScreenTest.rigDraw(SettingsScreenTest.fixed(lastOfEachRange));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ShadowDialog.getLatestDialog();
    }

    private static String result(Dialog draw) {
        return ((TextView) draw.findViewById(R.id.luckydraw_result)).getText().toString();
    }

    private boolean anyWon() {
        for (String key : prefs.getAll().keySet()) {
            if (key.endsWith("_NEW")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void luckyDrawLosesOrFindsEverythingOwned() {
        CatMemoConfig_5x2_v3 screen = openScreen();
        String lose = screen.getString(R.string.luckydraw_lose);

        // the first draw passes the half chance, as every first run does, and loses the 80 % roll
        Dialog first = draw(screen.findViewById(R.id.luckydrawimageView), true);
        assertEquals(0, prefs.getInt("FIRSTRUN", 1));
        assertEquals(lose, result(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.skuLinartLayout).getVisibility()); // the store strip
        assertEquals(View.VISIBLE, first.findViewById(R.id.lockluckydrawlayout).getVisibility()); // stars to draw again
        assertFalse(anyWon());

        // drawing again from the lose screen fails the half chance
        Dialog second = draw(first.findViewById(R.id.d_lockluckydrawimageView), true);
        assertFalse(first.isShowing());
        assertEquals(lose, result(second));
        assertEquals(1, prefs.getInt("STARNUM", 0));
        assertFalse(anyWon());

        // with every background of the eleven tabs owned, the last star finds them all owned
        SharedPreferences.Editor owned = prefs.edit();
        for (int tab = 1; tab <= 11; tab++) {
            for (int n = 1; n <= 40; n++) {
                owned.putBoolean("BACKGROUNDNUM_TAB" + tab + "_" + n, true);
            }
        }
        owned.commit();
        second.findViewById(R.id.luckydrawcloseimageView).performClick();
        Dialog last = draw(screen.findViewById(R.id.luckydrawimageView), false);
        assertEquals(0, prefs.getInt("STARNUM", -1));
        assertEquals(screen.getString(R.string.luckydraw_gotALL), result(last));
        assertEquals(View.VISIBLE, last.findViewById(R.id.luckydrawcloseframelayout).getVisibility());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.luckydrawrightframelayout).getVisibility());
        assertFalse(anyWon());
    }
}
