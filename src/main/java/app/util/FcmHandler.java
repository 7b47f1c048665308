package app.util;

import android.app.Activity;

import com.oblarix.protecthor.DeviceSyncManager;

/**
 * Handles what the app is told to do from outside: the extra that names an assignment to open,
 * and the report of denied permissions.
 */
public class FcmHandler {
    /**
     * Intent extra key naming the assignment to open.
     */
    public static final String EXTRA_ASSIGNMENT_ID = "assignment_id";
    private static final FcmHandler INSTANCE = new FcmHandler();

    public static FcmHandler getInstance() {
        return INSTANCE;
    }

    public void onPermissionDenied(Activity activity) {
        // Only logs which activity saw the denial; the permissions are not requested again here.
        DeviceSyncManager.getInstance().logWarning("FcmHandler", "onPermissionDenied",
                "runtime permissions denied in " + activity.getLocalClassName());
    }
}
