/*
 * Thin wrapper over one private SharedPreferences file. Reads are static and take a default;
 * writes are instance methods and each is saved with apply.
 */
package appfor.city.classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: cached JSON (partner, details, lists), the refresh time and the
 * notification flags.
 */
public class SharedData {

    private static final String PREFS = "appfor.city";

    private static SharedPreferences prefs(Context context) {
        // Opened by name on each call; Android returns the same cached instance for a given name.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getFromPrefString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static long getFromPrefLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public void setPrefString(Context context, String key, String value) {
        // apply writes to disk in the background, but readers in the same process see the new
        // value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public void setPrefLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
