package com.oblarix.protecthor;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.oblarix.protecthor.ui.activity.LauncherActivity;
import com.oblarix.protecthor.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;


import app.system.DeviceAdminUtils;
import app.util.NotificationListener;
import storage.Preferences;

import static com.oblarix.protecthor.AppTestSupport.app;
import static com.oblarix.protecthor.AppTestSupport.comeBack;
import static com.oblarix.protecthor.AppTestSupport.follow;
import static com.oblarix.protecthor.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private ActivityController<MainActivity> wizard;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
    }

    private MainActivity openWizard() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        wizard = follow(MainActivity.class);
        return wizard.get();
    }

    private String title() {
        return ((TextView) wizard.get().findViewById(R.id.textSetupTitle)).getText().toString();
    }

    /**
     * Clicks the step's button and returns the screen it opened.
     */
    private Intent clickStepButton() {
        Shadows.shadowOf(app()).clearNextStartedActivities();
        wizard.get().findViewById(R.id.buttonSetup).performClick();
        return nextStarted();
    }

    @Test
    public void permissionStepsWalkToThePhoneNumberForm() {
        openWizard();
        assertEquals(app().getString(R.string.setup_usage_stats), title());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, clickStepButton().getAction());
        AppTestSupport.setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        comeBack(wizard);

        assertEquals(app().getString(R.string.setup_location), title());
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", clickStepButton().getAction());
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        comeBack(wizard);

        assertEquals(app().getString(R.string.setup_overlay), title());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, clickStepButton().getAction());
        AppTestSupport.setOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, AppOpsManager.MODE_ALLOWED);
        comeBack(wizard);

        assertEquals(app().getString(R.string.setup_write_settings), title());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", clickStepButton().getAction());
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app(), NotificationListener.class).flattenToString());
        comeBack(wizard);

        assertEquals(app().getString(R.string.setup_permissions), title());
        wizard.get().findViewById(R.id.buttonSetup).performClick();
        String[] requested = Shadows.shadowOf(wizard.get()).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(requested).contains(Manifest.permission.READ_PHONE_STATE));
        Shadows.shadowOf(app()).grantPermissions(requested);
        int[] results = new int[requested.length];
        wizard.get().onRequestPermissionsResult(1, requested, results);

        assertEquals(wizard.get().getString(R.string.activation_title), title());
        assertEquals(View.VISIBLE, wizard.get().findViewById(R.id.formSetup).getVisibility());
        assertTrue(!((Button) wizard.get().findViewById(R.id.buttonSetup)).isEnabled());
        ((TextView) wizard.get().findViewById(R.id.editTextArea)).setText("64");
        ((TextView) wizard.get().findViewById(R.id.editTextPhone)).setText("5550001");
        assertTrue(!((Button) wizard.get().findViewById(R.id.buttonSetup)).isEnabled());
        ((Spinner) wizard.get().findViewById(R.id.popupSpinner)).setSelection(0);
        ShadowLooper.idleMainLooper();
        assertTrue("the picked code completes the number", ((Button) wizard.get().findViewById(R.id.buttonSetup)).isEnabled());
    }

    @Test
    public void launcherAndBrowserStepsOfATrackedDevice() {
        AppTestSupport.grantAll();
        Preferences.getInstance().putString("user_token", "token");
        Preferences.getInstance().putBoolean("track_device", true);
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        Shadows.shadowOf(dpm).setActiveAdmin(DeviceAdminUtils.getAdminComponent());
        ShadowPackageManager packages = Shadows.shadowOf(app().getPackageManager());
        ComponentName home = new ComponentName(app(), LauncherActivity.class);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.clearIntentFilterForActivity(home);
        ComponentName store = new ComponentName(app().getString(R.string.play_store_package), "Store");
        packages.addActivityIfNotPresent(store);
        IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(store, launchable);

        openWizard();
        assertEquals(app().getString(R.string.setup_launcher), title());
        assertEquals(Settings.ACTION_HOME_SETTINGS, clickStepButton().getAction());
        packages.addIntentFilterForActivity(home, homeFilter);
        comeBack(wizard);

        assertTrue(Preferences.getInstance().getBoolean("background_set"));
        assertEquals(app().getString(R.string.setup_browser), title());
        assertEquals(Uri.parse("market://details?id=" + app().getString(R.string.safe_browser_package)),
                clickStepButton().getData());

        Shadows.shadowOf(app()).checkActivities(true);
        wizard.get().findViewById(R.id.buttonSetup).performClick();
        assertTrue("no store answered", Preferences.getInstance().getBoolean("error_safe_browser_install"));
        assertEquals(View.VISIBLE, wizard.get().findViewById(R.id.mainContainer).getVisibility());
    }
}
