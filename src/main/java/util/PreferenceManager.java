/*
 * Wraps one private SharedPreferences file with typed save and get pairs keyed by string. Writes
 * use apply, so they are queued to disk in the background while reads in the same process see the
 * new value at once. Each getter supplies its own default for keys that were never saved.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's single preferences file. Every value is read and written by key.
 */
public class PreferenceManager {

    private static final String PREF_NAME = "bird_sound_prefs";

    private PreferenceManager() {}

    /**
     * MODE_PRIVATE keeps the file readable by this app only, and repeated calls with the same name
     * return the same preferences object.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(String key, boolean value, Context context) {
        // apply does not report disk errors and returns before the write reaches disk.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Unset keys read as false.
     */
    public static boolean getBoolean(String key, Context context) {
        // A key saved with a different type, for example through saveString, makes this throw
        // ClassCastException.
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * Same storage as getBoolean, but an unset key reads as true, so ads run unless the key has
     * been stored as false.
     */
    public static boolean getBooleanAds(String key, Context context) {
        // Example: before anything is saved this returns true, while getBoolean on the same key
        // returns false.
        return getPreferences(context).getBoolean(key, true);
    }

    public static void saveString(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Unset keys read as "".
     */
    public static String getString(String key, Context context) {
        // A stored null also comes back as "", because a put with null removes the key.
        return getPreferences(context).getString(key, "");
    }

    public static void saveInteger(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Unset keys read as 0.
     */
    public static int getInteger(String key, Context context) {
        // 0 is also a valid stored value, so 0 alone does not tell whether the key was ever saved.
        return getPreferences(context).getInt(key, 0);
    }

    public static void saveLong(String key, long value, Context context) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    /**
     * Unset keys read as 0.
     */
    public static long getLong(String key, Context context) {
        // An int saved under the same key through saveInteger cannot be read here and throws
        // ClassCastException.
        return getPreferences(context).getLong(key, 0L);
    }
}
