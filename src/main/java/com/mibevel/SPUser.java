/*
 * Every accessor opens the same private preferences file by name, so values written from any
 * screen are visible to all of them. A read of a missing key falls back to "", 0 or false. Writes
 * use apply, which updates memory at once and saves to disk in the background.
 */
package com.mibevel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, one shared file. Keys in use: mobile, name, image, userid (0 = nobody
 * signed in), chtmobile, ssionmobile, recieverids, sctivitys, themetype (1..3), LPTYPE.
 */
public class SPUser {

    private static SharedPreferences prefs(Context context) {
        // The file is not cached here, and the platform hands back the same instance for the same
        // name.
        return context.getSharedPreferences("SPUser", Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getIntValue(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static boolean getBooleanValue(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBooleanValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLongValue(Context context, String key) {
        return prefs(context).getLong(key, 0);
    }

    public static void setLongValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
