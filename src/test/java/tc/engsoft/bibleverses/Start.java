package tc.engsoft.bibleverses;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import updatefeed.UpdateFeedServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: a home screen places one widget of the app under Robolectric, with the update feed stand-in running
 * (mvn test -Dtest=Start -Dsize=3x3, see README). It prints what the widget shows and writes pictures of the widget
 * and of the settings screen that a tap on the widget opens to target/start-<size>-widget.png and
 * target/start-<size>-settings.png. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void placeWidget() throws Exception {
        String size = System.getProperty("size", "5x2");
        UpdateFeedServer.start();
        try {
            place(size);
        } finally {
            UpdateFeedServer.stop();
        }
    }

    private static void place(String size) throws Exception {
        HomeScreen home = new HomeScreen();
        int id = home.place(size);
        print(home, size, id, "placed");

        // the provider's tick once the next update time has passed
        home.context.getSharedPreferences("PREF_SETTINGS", 0).edit().putLong("TEXTUPNEXTUPDATETIME", System.currentTimeMillis() - 1000).commit();
        home.tick();
        print(home, size, id, "after the tick");

        File target = new File(System.getProperty("buildDir", "target"));
        String[] cells = size.split("x");
        HomeScreen.picture(home.view(id), 110 * Integer.parseInt(cells[0]), 110 * Integer.parseInt(cells[1]),
                new File(target, "start-" + size + "-widget.png"));
        Activity settings = home.tap(id);
        shadowOf(Looper.getMainLooper()).idle();
        HomeScreen.picture(settings.getWindow().getDecorView(), 720, 1280, new File(target, "start-" + size + "-settings.png"));
        System.out.println("tap opened " + settings.getClass().getSimpleName() + "; pictures in " + target);
    }

    private static void print(HomeScreen home, String size, int id, String when) {
        System.out.println(size + " widget " + id + ", " + when + ": \"" + home.text(id).getText().toString().replace("\n", " / ")
                + "\" at " + home.textSize(id) + "sp on " + home.background(id));
    }
}
