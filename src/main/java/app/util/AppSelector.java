/*
 * Helpers for setting up permissions. They find the app's notification-listener service, check
 * whether the user has enabled it, and list the dangerous permissions the manifest requests that
 * are not yet granted. One shared instance is used through getInstance, and it keeps no state.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

import java.util.ArrayList;
import java.util.List;

public class AppSelector {
    private static final AppSelector INSTANCE = new AppSelector();

    public static AppSelector getInstance() {
        return INSTANCE;
    }

    /**
     * The app's own notification-listener service as declared in the manifest, or null.
     */
    public ComponentName getNotificationListener(Context context) {
        Intent intent = new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(context.getPackageName());
        // Only this package is searched, so the result can only be the app's own listener; when
        // several are declared, the first one is taken.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return null;
        }
        return new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name);
    }

    /**
     * The listener's component when the user has already enabled it, else null.
     */
    public ComponentName getPendingNotificationAccess(Activity activity) {
        ComponentName listener = getNotificationListener(activity);
        String enabled = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        if (listener == null || enabled == null) {
            return null;
        }
        // The secure setting is a colon-separated list of flattened component names. Each entry is
        // parsed before comparing, so the short ".Class" form and the full form both match, and
        // entries that cannot be parsed become null and never match.
        for (String component : enabled.split(":")) {
            if (listener.equals(ComponentName.unflattenFromString(component))) {
                return listener;
            }
        }
        return null;
    }

    /**
     * The runtime permissions that the manifest asks for and that are not granted.
     */
    public String[] getMissingPermissions(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        List<String> missing = new ArrayList<>();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (String permission : info.requestedPermissions) {
                // Only dangerous permissions need a grant at run time; the system grants normal
                // ones at install.
                if (isRuntimePermission(pm, permission)
                        && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // the app's own package is always there
        }
        return missing.toArray(new String[0]);
    }

    private static boolean isRuntimePermission(PackageManager pm, String permission) {
        try {
            // getProtection returns the base protection level without flag bits. A permission the
            // system does not know counts as not a runtime permission.
            return pm.getPermissionInfo(permission, 0).getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
