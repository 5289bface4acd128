package ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stands in for the ad SDK's preference helper. Unlike the rest of the ad stand-ins it stores for
 * real (SharedPreferences): the app keeps its language code, STARTAPP, All_Back, the ad switches
 * and the per-language data in it.
 */
public class PrefsHelper {
    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("ad_sdk_prefs", Context.MODE_PRIVATE);
    }

    /** A helper over the app's one store (Android keeps one SharedPreferences per name). */
    public static PrefsHelper getInstance(Context context) {
        return new PrefsHelper(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInteger(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Records an event as a key/value pair in this store (screens read it back with getString). */
    public void logEvent(String key, String value) {
        putString(key, value);
    }
}
