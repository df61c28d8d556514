package tc.engsoft.bibleverses;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language stored in PREF_PREFS language_key to a context, so resources load in that
 * language. The screens wrap their base context with it in attachBaseContext.
 */
public class LocaleManager {

    private SharedPreferences prefs;

    public LocaleManager(Context context) {
        prefs = context.getSharedPreferences("PREF_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Sets the stored language on the context's resources and returns the same context, so the
     * screen keeps the system services it shares with the widgets: zh Traditional Chinese, zh_CN
     * Simplified Chinese, ja, ko, fr, and English for en_kjv and en_niv. With no language stored
     * the context is returned unchanged and keeps the device locale.
     */
    public Context setLocale(Context context) {
        String language = prefs.getString("language_key", "none");
        Locale locale;

        if (language.equals("zh")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (language.equals("zh_CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("ja")) {
            locale = Locale.JAPANESE;
        } else if (language.equals("ko")) {
            locale = Locale.KOREAN;
        } else if (language.equals("fr")) {
            locale = Locale.FRENCH;
        } else if (language.equals("en_kjv") || language.equals("en_niv")) {
            locale = Locale.ENGLISH;
        } else {
            return context;
        }

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context;
    }
}
