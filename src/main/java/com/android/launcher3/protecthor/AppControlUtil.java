/*
 * Reads two JSON maps keyed by package name from a content provider through
 * SharedPreferenceAPIClient, each under its own key, and answers whether a package is a key in
 * either one. Each check queries the provider and parses the JSON again, so nothing is cached
 * between calls. A separate helper draws a faded copy of a bitmap.
 */
package com.android.launcher3.protecthor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

public class AppControlUtil {
    public static Map<String, String> getBlockedAppsMap(Context context) {
        String blockedAppsJsonList = new SharedPreferenceAPIClient(context, SharedPreferenceAPIClient.AUTHORITY)
                .getString(SharedPreferenceAPIClient.APP_PERMISSIONS_KEY, "");

        Map<String, String> blockedApps = new HashMap<>();

        // An empty string, which is also the default when the provider returns no row or no
        // cursor, leaves the map empty, so isAppBlocked then returns false for every package.
        if (!blockedAppsJsonList.isEmpty()) {
            Type mapType = new TypeToken<Map<String, String>>() {}.getType();
            // Gson turns a JSON object such as {"pkg":"x"} into string pairs, and putAll copies
            // them into the map.
            blockedApps.putAll(new Gson().fromJson(blockedAppsJsonList, mapType));
        }

        return blockedApps;
    }

    public static Map<String, String> getControlledAppsMap(Context context) {
        String controlledAppsJsonList = new SharedPreferenceAPIClient(context, SharedPreferenceAPIClient.AUTHORITY)
                .getString(SharedPreferenceAPIClient.APP_PERMISSIONS_CONTROLLED_KEY, "");

        Map<String, String> controlledApps = new HashMap<>();

        if (!controlledAppsJsonList.isEmpty()) {
            Type mapType = new TypeToken<Map<String, String>>() {}.getType();
            controlledApps.putAll(new Gson().fromJson(controlledAppsJsonList, mapType));
        }

        return controlledApps;
    }

    public static boolean isAppBlocked(Context context, String packageName) {
        Map<String, String> blockedAppsMap = getBlockedAppsMap(context);
        // Only the key matters here, and the value stored for it is ignored.
        return blockedAppsMap.containsKey(packageName);
    }

    public static boolean isAppControlled(Context context, String packageName) {
        Map<String, String> controlledAppsMap = getControlledAppsMap(context);
        return controlledAppsMap.containsKey(packageName);
    }

    /**
     * The value of transparency becomes the paint alpha, from 0 (invisible) to 255 (opaque), so
     * 128 draws src at about half opacity on a new bitmap of the same size.
     */
    public static Bitmap makeTransparent(Bitmap src, int transparency) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap transBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(transBitmap);
        canvas.drawARGB(0, 0, 0, 0);

        Paint paint = new Paint();
        paint.setAlpha(transparency);
        canvas.drawBitmap(src, 0, 0, paint);

        return transBitmap;
    }
}
