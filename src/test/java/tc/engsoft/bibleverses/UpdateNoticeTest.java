/*
 * Tests the update notice on the 5x2 settings screen against a local feed server, which is started
 * before each test and stopped after it. open() creates a widget through the shadow
 * AppWidgetManager and launches the settings activity with that widget id and size 5. It then
 * drains the main looper so the result of the feed check reaches the screen. The tests cover the
 * bell icon, the dialog's name and pictures, the link its OK button opens, the no-network dialog,
 * a server that never answers, and a feed that clears the notice.
 */
package tc.engsoft.bibleverses;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import updatefeed.UpdateFeedServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateNoticeTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void up() throws Exception {
        UpdateFeedServer.start();
    }

    @After
    public void down() {
        UpdateFeedServer.stop();
    }

    private CatMemoConfig_5x2_v3 open() {
        int id = shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(CatMemoAppWidgetProvider_5x2_v3.class, R.layout.widget5x2_v3);
        // The activity reads the widget id and the size from these two extras.
        Intent i = new Intent(ctx, CatMemoConfig_5x2_v3.class).putExtra("EXTRA_APPWIDGET_ID", id).putExtra("EXTRA_APPWIDGET_SIZE", 5);
        CatMemoConfig_5x2_v3 a = Robolectric.buildActivity(CatMemoConfig_5x2_v3.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static int width(Dialog d, int id) throws InterruptedException {
        ImageView v = d.findViewById(id);
        // Pictures load off the main thread, so this polls up to 500 times at 10 ms, about 5
        // seconds, draining the looper each time so posted results are applied.
        for (int k = 0; k < 500 && v.getDrawable() == null; k++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void openingShowsBell() {
        assertEquals(View.VISIBLE, open().findViewById(R.id.notificationImageView).getVisibility());
    }

    @Test
    public void tapShowsNameAndPictures() throws Exception {
        open().findViewById(R.id.notificationImageView).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Memo Backgrounds", ((TextView) d.findViewById(R.id.notificationAppName)).getText().toString());
        // The feed's pictures have different widths, 4 to 7, so each width shows which picture
        // landed in which view.
        assertEquals(4, width(d, R.id.notifiicationIcon));
        assertEquals(5, width(d, R.id.notificationAppImage1));
        assertEquals(6, width(d, R.id.notificationAppImage2));
        assertEquals(7, width(d, R.id.notificationAppImage3));
    }

    @Test
    public void okOpensLink() {
        CatMemoConfig_5x2_v3 a = open();
        a.findViewById(R.id.notificationImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.notification_Ok).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://updates.example/app.html", next.getDataString());
    }

    @Test
    public void noNetworkShowsNoNetworkDialog() {
        CatMemoConfig_5x2_v3 a = open();
        // With no active network the app shows its no-network dialog instead of fetching the feed.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.notificationImageView).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d.findViewById(R.id.notification_Ok));
        // The no-network dialog has an OK button but no app-name view, which tells it apart from
        // the notice dialog.
        assertNull(d.findViewById(R.id.notificationAppName));
    }

    // A feed server that accepts the request and never answers does not hold the screen up.
    @Test
    public void stalledFeedLeavesScreenOpen() throws Exception {
        // The feed server is stopped to free port 80 on loopback for a socket that accepts and
        // never replies.
        UpdateFeedServer.stop();
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        try {
            ServerSocket stalled = new ServerSocket(80, 1, InetAddress.getLoopbackAddress());
            Thread server = new Thread(() -> {
                // The server accepts one request, signals it, then holds the connection for up to
                // 30 seconds without writing anything.
                try (ServerSocket feed = stalled; Socket request = feed.accept()) {
                    asked.countDown();
                    answer.await(30, TimeUnit.SECONDS);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            server.start();
            // open() must return with the bell hidden while the request is still pending.
            assertEquals(View.INVISIBLE, open().findViewById(R.id.notificationImageView).getVisibility());
            assertEquals(0, asked.getCount());
            assertTrue(server.isAlive()); // opened while the request is still unanswered
            answer.countDown();
            // Releasing the latch lets the server thread close its sockets before the test ends.
            server.join();
        } finally {
            // The feed server is restarted so the @After stop has a running server to stop.
            UpdateFeedServer.start();
        }
    }

    @Test
    public void clearFeedClearsNotice() {
        assertEquals(View.VISIBLE, open().findViewById(R.id.notificationImageView).getVisibility());
        UpdateFeedServer.setFeed("clear.html");
        // Zeroing APPUPDATETIME makes the following opens read the feed again and so pick up the
        // clear feed.
        ctx.getSharedPreferences("PREF_SETTINGS", 0).edit().putLong("APPUPDATETIME", 0).commit();
        open();
        assertEquals(View.INVISIBLE, open().findViewById(R.id.notificationImageView).getVisibility());
    }
}
