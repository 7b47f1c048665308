package com.google.android.apps.nexuslauncher;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the launcher host's icon-pack helper (the launcher host is not rebuilt here): the
 * chosen pack is kept as a setting of the host. The stand-in host draws no app icons, so applying
 * the pack has nothing to redraw.
 */
public class CustomIconUtils {
    private static final String KEY_ICON_PACK = "pref_iconPackPackage";

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("launcher_host", Context.MODE_PRIVATE);
    }

    public static String getCurrentPack(Context context) {
        return settings(context).getString(KEY_ICON_PACK, "");
    }

    public static void setCurrentPack(Context context, String pack) {
        settings(context).edit().putString(KEY_ICON_PACK, pack).apply();
    }

    public static void applyIconPackAsync(Context context) {
    }
}
