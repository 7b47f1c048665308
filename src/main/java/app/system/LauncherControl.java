/*
 * Checks whether this app is the home launcher and opens the system screen for choosing one. Both
 * methods use ProtectionManager's context.
 */
package app.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.oblarix.protecthor.ProtectionManager;

public abstract class LauncherControl {
    /**
     * True when the home intent resolves to this app.
     */
    public static boolean isDefaultLauncher() {
        Context context = ProtectionManager.getInstance().getContext();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A null result, or a result with no activity info, counts as not the launcher. Otherwise
        // the resolved package must equal this app's package.
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null && context.getPackageName().equals(info.activityInfo.packageName);
    }

    public static void openHomeSettings() {
        Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        // NEW_TASK is required because the context used here may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ProtectionManager.getInstance().getContext().startActivity(intent);
    }
}
