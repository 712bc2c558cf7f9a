/*
 * Wraps the app's default SharedPreferences behind static getters and setters. They all share the
 * application context that init stores, so init must run before any other call. Each call looks
 * the preferences up afresh. Writes go through apply, except commitBoolean, which uses commit.
 */
package base.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences. TeacherApplication calls init first.
 */
public class PreferenceUtils {

    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so a short-lived activity passed
        // in is not held by this static field.
        appContext = context.getApplicationContext();
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background and returns at once; the new value is already
        // visible to getString.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * Delegates to putString, so the two behave identically.
     */
    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void commitBoolean(String key, boolean value) {
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is ignored here.
        getPreferences().edit().putBoolean(key, value).commit();
    }
}
