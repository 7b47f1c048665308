package app.system;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator (policies in res/xml/device_admin.xml).
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
