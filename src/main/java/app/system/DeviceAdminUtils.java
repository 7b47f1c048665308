package app.system;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.oblarix.protecthor.ProtectionManager;

public abstract class DeviceAdminUtils {
    /**
     * Names AdminReceiver in the app's context, the component the device policy manager checks.
     */
    public static ComponentName getAdminComponent() {
        return new ComponentName(ProtectionManager.getInstance().getContext(), AdminReceiver.class);
    }

    public static boolean isAdminActive() {
        return DeviceUtils.isDeviceAdminActive(ProtectionManager.getInstance().getContext());
    }

    public static void openOverlaySettings(Activity activity) {
        // The package Uri opens the overlay setting for this app rather than the list of all apps.
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
