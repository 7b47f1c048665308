package com.oblarix.protecthor;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.oblarix.protecthor.repository.api.OnApiResponse;
import com.oblarix.protecthor.repository.api.request.ChildDeviceRequest;
import com.oblarix.protecthor.repository.api.request.ParentProfileRequest;
import com.oblarix.protecthor.repository.model.Device;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.usagelimit.AppUsageTracker;
import app.util.NotificationListener;
import localserver.ApiServer;
import storage.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Helpers shared by the tests: a device as it is after a fresh install, the server replacement,
 * and following the activities that the app starts.
 */
public final class AppTestSupport {
    /**
     * The permissions that freshDevice registers as dangerous and grantAll grants. Both lists must
     * stay the same set.
     */
    private static final String[] RUNTIME_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private AppTestSupport() {
    }

    public static Application app() {
        // The cast holds only while ProtectionManager's context is the Application itself.
        return (Application) ProtectionManager.getInstance().getContext();
    }

    /**
     * A newly installed device: usage access, the overlay app-op and location off, and the
     * manifest's runtime permissions known as such (Robolectric's package manager knows no
     * platform permissions). Also clears what app-wide singletons kept from an earlier test.
     */
    public static void freshDevice() throws ReflectiveOperationException {
        // The fields are found by name through reflection, so renaming one fails here at run time
        // with NoSuchFieldException rather than at compile time.
        setField(DeviceSyncManager.getInstance(), "parentProfile", null);
        setField(AppUsageTracker.getInstance(), "controlListener", null);
        setField(AppUsageTracker.getInstance(), "assignmentListener", null);
        // MODE_DEFAULT is the mode of an op the user never changed, not an explicit deny.
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_DEFAULT);
        setOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_DEFAULT);
        for (String permission : RUNTIME_PERMISSIONS) {
            PermissionInfo info = new PermissionInfo();
            info.name = permission;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            // PROTECTION_DANGEROUS makes each one a runtime permission that has to be requested.
            Shadows.shadowOf(app().getPackageManager()).addPermissionInfo(info);
        }
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers go off; grantAll turns only GPS back on.
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /**
     * Everything that the wizard's permission steps ask for, granted.
     */
    public static void grantAll() {
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        setOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_ALLOWED);
        Shadows.shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This replaces the whole secure setting with this app's listener alone; it does not
        // append to it.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), NotificationListener.class).flattenToString());
        Shadows.shadowOf(app()).grantPermissions(RUNTIME_PERMISSIONS);
    }

    /**
     * Sets the mode of one of this app's app-ops, as the user does in the settings.
     */
    public static void setOp(String op, int mode) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // The mode is keyed by uid and package, so these must match what the app passes when it
        // checks the op.
        Shadows.shadowOf(appOps).setMode(op, Process.myUid(), app().getPackageName(), mode);
    }

    private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Starts the server replacement on a free port and points the app at it.
     */
    public static ApiServer startServer() throws Exception {
        // Port 0 lets the server pick a free port, and port() reads back the real one. The data
        // path is relative, so tests must run from the directory that holds stubs/.
        ApiServer server = ApiServer.start(0, Paths.get("stubs/server/localserver/data.json"));
        Preferences.getInstance().putString("api_url", "http://127.0.0.1:" + server.port() + "/");
        return server;
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 20 ms, about 10 seconds. Idling runs the callbacks that
        // background threads posted, and the sleep lets those threads progress.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // A last idle, so a condition reached during the final sleep is still seen and posted work
        // is done before the caller goes on.
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Makes a server request through the app's own code and waits for its result.
     */
    public static Object await(Consumer<OnApiResponse> request) throws InterruptedException {
        // One-element arrays, because the anonymous callback can only write into effectively final
        // holders.
        Object[] answer = new Object[1];
        String[] error = new String[1];
        request.accept(new OnApiResponse() {
            @Override
            public void onResult(Object result) {
                answer[0] = result;
                // An empty error marks success. While error stays null no answer has come, so the
                // wait ends on either callback.
                error[0] = "";
            }

            @Override
            public void onError(String errorMessage) {
                error[0] = errorMessage;
            }
        });
        waitFor(() -> error[0] != null);
        // On a server error, the failure shows the server's message.
        assertEquals("", error[0]);
        return answer[0];
    }

    /**
     * Registers this device as Anna's phone of the server's data and applies its config.
     */
    public static void registerAnnasPhone() throws InterruptedException {
        DeviceSyncManager sync = DeviceSyncManager.getInstance();
        // The serial 38164 and phone 5550001 are what the wizard sends for 381, 64 and 5550001.
        // The device uid comes from the previous answer, so the order of these calls is fixed.
        await(callback -> sync.fetchParentProfile(callback, new ParentProfileRequest("parent@example.com", "secret2")));
        Device device = (Device) await(callback -> sync.fetchChildDevice(callback, new ChildDeviceRequest(new Device("ANNA01"))));
        await(callback -> sync.registerDevice(device.getDeviceUid(), "38164", "5550001", false, callback));
        await(sync::fetchDeviceConfig);
    }

    /**
     * Takes the next started activity off Robolectric's queue, so each start can be read only
     * once.
     */
    public static Intent nextStarted() {
        Intent intent = Shadows.shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /**
     * Builds and shows the activity that the app started last.
     */
    public static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent intent = nextStarted();
        // The message is the class that actually started, so a failure names it.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * The user comes back to the activity, as after a settings screen.
     */
    public static void comeBack(ActivityController<?> controller) {
        // The lifecycle of returning from another screen. The idle then runs what onResume posted.
        controller.pause().stop().restart().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
