package app.system;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.oblarix.protecthor.ProtectionManager;

public abstract class DeviceAdminUtils {
    public static ComponentName getAdminComponent() {
        return new ComponentName(ProtectionManager.getInstance().getContext(), AdminReceiver.class);
    }

    public static boolean isAdminActive() {
        Context context = ProtectionManager.getInstance().getContext();
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm.isAdminActive(getAdminComponent());
    }

    public static void openOverlaySettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
