/*
 * Static checks of the device and of the app's own grants, all answered by Android system
 * services: device-policy state, low-RAM status, the overlay and usage-stats app-ops, and a map of
 * device and app details. The methods without a Context parameter take one from
 * ProtectionManager's singleton, so they depend on it holding a context.
 */
package app.system;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.oblarix.protecthor.ProtectionManager;

import java.util.HashMap;
import java.util.Map;

public abstract class DeviceUtils {
    public static boolean isDeviceAdminActive(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(DeviceAdminUtils.getAdminComponent());
    }

    public static boolean isDeviceOwner(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Device ownership is checked by package name, unlike the admin check, which asks about a
        // specific component.
        return dpm.isDeviceOwnerApp(context.getPackageName());
    }

    /**
     * Low-RAM devices do not grant overlays or notification access.
     */
    public static boolean isRestrictedDevice(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    public static boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * The overlay app-op itself, which can be allowed before Settings.canDrawOverlays says so.
     */
    public static boolean canDrawOverlays(Context context) {
        return isOpAllowed(context, AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW);
    }

    public static boolean hasUsageStatsPermission() {
        return isOpAllowed(ProtectionManager.getInstance().getContext(), AppOpsManager.OPSTR_GET_USAGE_STATS);
    }

    public static boolean isUsageAccessGranted() {
        // Gives the same answer as hasUsageStatsPermission, read against ProtectionManager's
        // context.
        return hasUsageStatsPermission();
    }

    private static boolean isOpAllowed(Context context, String op) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted. MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all
        // read as false, and checkOpNoThrow returns a mode instead of throwing a
        // SecurityException.
        return appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static Map<String, Object> getDeviceInfoJson() {
        Context context = ProtectionManager.getInstance().getContext();
        Map<String, Object> info = new HashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        // Null when there is no telephony service; the HashMap stores that null as is.
        info.put("country", NetworkUtils.getCountryCode());
        try {
            // If the package lookup fails, appVersion is left out of the map instead of being
            // stored as null.
            info.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
            // the app's own package is always there
        }
        return info;
    }
}
