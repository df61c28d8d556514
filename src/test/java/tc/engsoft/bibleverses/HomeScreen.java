package tc.engsoft.bibleverses;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does a home screen's part for the app under Robolectric, as the system and a launcher would: binds a new widget id
 * to a size's provider, runs the provider's configure activity to its result, delivers the widget broadcasts and the
 * provider's tick alarm, reads what the widget shows and taps it. Used by the tests and by Start.
 */
class HomeScreen {

    static final String[] SIZES = {"2x2", "3x3", "4x4", "5x2", "4x1"};

    private static int nextId = 1;

    final Context context = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    final ShadowAppWidgetManager shadowManager = shadowOf(manager);

    static Class<?> provider(String size) {
        switch (size) {
            case "2x2": return CatMemoAppWidgetProvider_2x2_v3.class;
            case "3x3": return CatMemoAppWidgetProvider_3x3_v3.class;
            case "4x4": return CatMemoAppWidgetProvider_4x4_v3.class;
            case "5x2": return CatMemoAppWidgetProvider_5x2_v3.class;
            default: return CatMemoAppWidgetProvider_v3.class;
        }
    }

    /** Places a widget of this size: binds it, configures it, and on RESULT_OK sends ENABLED and UPDATE. */
    int place(String size) throws Exception {
        ComponentName provider = new ComponentName(context, provider(size));
        AppWidgetProviderInfo info = providerInfo(provider);
        shadowManager.addInstalledProvider(info);
        shadowManager.setAllowedToBindAppWidgets(true);
        int id = nextId++;
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, info.minWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, info.minHeight);
        manager.bindAppWidgetIdIfAllowed(id, provider, options);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(info.configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity activity = run(Robolectric.buildActivity(Class.forName(info.configure.getClassName())
                .asSubclass(Activity.class), configure));
        if (shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
            throw new IllegalStateException("configure activity cancelled");
        }
        if (manager.getAppWidgetIds(provider).length == 1) {
            deliver(size, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        }
        deliver(size, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return id;
    }

    /** The provider info the system reads from the receiver's android.appwidget.provider meta-data. */
    private AppWidgetProviderInfo providerInfo(ComponentName provider) throws Exception {
        PackageManager pm = context.getPackageManager();
        ActivityInfo receiver = pm.getReceiverInfo(provider, PackageManager.GET_META_DATA);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        XmlResourceParser xml = context.getResources().getXml(receiver.metaData.getInt("android.appwidget.provider"));
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        for (int i = 0; i < xml.getAttributeCount(); i++) {
            String name = xml.getAttributeName(i);
            String value = xml.getAttributeValue(i);
            if (name.equals("minWidth")) {
                info.minWidth = (int) Float.parseFloat(value.replace("dip", "").replace("dp", ""));
            } else if (name.equals("minHeight")) {
                info.minHeight = (int) Float.parseFloat(value.replace("dip", "").replace("dp", ""));
            } else if (name.equals("initialLayout")) {
                info.initialLayout = xml.getAttributeResourceValue(i, 0);
            } else if (name.equals("configure")) {
                info.configure = new ComponentName(context, value);
            }
        }
        return info;
    }

    /**
     * Starts an activity and lets it run until it finishes or has nothing left to do. As on a device, an activity
     * that finishes while starting is not resumed.
     */
    static <T extends Activity> T run(ActivityController<T> controller) {
        controller.create().start().postCreate(null);
        if (!controller.get().isFinishing()) {
            controller.resume().visible();
        }
        for (int i = 0; i < 2000 && !controller.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller.get();
    }

    /** Delivers a widget broadcast to this size's provider alone, as the system addresses it. */
    void deliver(String size, Intent intent) throws Exception {
        AppWidgetProvider receiver = (AppWidgetProvider) provider(size).getDeclaredConstructor().newInstance();
        receiver.onReceive(context, intent.setComponent(new ComponentName(context, provider(size))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the tick alarm that the providers schedule, as the system does when it is due. */
    void tick() {
        ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm == null) {
            throw new IllegalStateException("no tick alarm scheduled");
        }
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    View view(int id) {
        return shadowManager.getViewFor(id);
    }

    TextView text(int id) {
        return view(id).findViewById(R.id.TexttextView);
    }

    /** The text size the widget shows, in sp. */
    float textSize(int id) {
        return text(id).getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /** "colour #AARRGGBB" or "picture", with the view that shows it. */
    String background(int id) {
        ImageView color = view(id).findViewById(R.id.BackgroundimageViewColor);
        if (color.getVisibility() == View.VISIBLE && color.getBackground() instanceof ColorDrawable) {
            return String.format("colour #%08X", ((ColorDrawable) color.getBackground()).getColor());
        }
        ImageView picture = view(id).findViewById(R.id.BackgroundimageView);
        return picture.getDrawable() == null ? "none" : "picture " + picture.getDrawable().getIntrinsicWidth()
                + "x" + picture.getDrawable().getIntrinsicHeight();
    }

    /** Taps the widget: its click PendingIntent starts the settings screen, which is returned running. */
    Activity tap(int id) {
        View root = view(id);
        View clickable = findClickable(root);
        clickable.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class), started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static View findClickable(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws a view into a PNG file (real pixels under Robolectric's native graphics). */
    static void picture(View view, int width, int height, File file) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        view.draw(canvas);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
