/*
 * Maps a stored integer to one of nine activity styles. onActivityCreateSetTheme reads "theme"
 * from "PREF_PREFS", defaulting to RED, and calls setTheme, so it has to run before the activity
 * inflates its views. changeToTheme records the value only in the static cTheme and restarts the
 * activity; it does not save the value. The restarted activity reads the stored preference again
 * and overwrites cTheme, so a lasting change needs "theme" saved elsewhere first.
 */
package tc.engsoft.bibleverses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class themeUtils {

    public static final int RED = 0;
    public static final int PINK = 1;
    public static final int DEEPPURPLE = 2;
    public static final int INDIGO = 3;
    public static final int BLUE = 4;
    public static final int CYAN = 5;
    public static final int LIME = 6;
    public static final int ORANGE = 7;
    public static final int BROWN = 8;

    private static int cTheme;
    private static SharedPreferences prefs;

    public static void changeToTheme(Activity activity, int theme)
    {
        // This is kept only in memory and is lost when onActivityCreateSetTheme reloads the value
        // from preferences.
        cTheme = theme;

        // The current instance finishes, and a new one of the same class starts, so the theme is
        // applied when the new activity is created.
        activity.finish();

        activity.startActivity(new Intent(activity, activity.getClass()));

    }

    public static void onActivityCreateSetTheme(Activity activity)
    {
        prefs = activity.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
        cTheme = prefs.getInt("theme",RED);
        switch (cTheme)
        {
            // default shares RED's branch, so any unknown value, such as 9, falls back to the red
            // style.
            default:
            case RED:
                activity.setTheme(R.style.RedTheme);
                break;

            case PINK:
                activity.setTheme(R.style.PinkTheme);
                break;

            case DEEPPURPLE:
                activity.setTheme(R.style.DeeppurpleTheme);
                break;

            case INDIGO:
                activity.setTheme(R.style.IndigoTheme);
                break;

            case BLUE:
                activity.setTheme(R.style.BlueTheme);
                break;

            case CYAN:
                activity.setTheme(R.style.CyanTheme);
                break;

            case LIME:
                activity.setTheme(R.style.LimeTheme);
                break;

            case ORANGE:
                activity.setTheme(R.style.OrangeTheme);
                break;

            case BROWN:
                activity.setTheme(R.style.BrownTheme);
                break;
        }
    }

    /**
     * Returns 0 (RED) until one of the methods above has set cTheme.
     */
    public static int getTheme()
    {
        return cTheme;
    }

}
