package tc.engsoft.bibleverses;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * Draws the 4x4 verse widget (size 4) as CatMemoAppWidgetProvider_3x3_v3 draws the 3x3 one.
 */
public class CatMemoAppWidgetProvider_4x4_v3 extends CatMemoAppWidgetProvider_3x3_v3 {

    @Override
    int size() {
        return 4;
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId) {
        updateAppWidget(context, appWidgetManager, appWidgetId, 4);
    }
}
