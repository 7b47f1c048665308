package com.oblarix.protecthor;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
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


import app.util.NotificationListener;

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
     * Clicks the step's button and returns the settings screen it opened.
     */
    private String clickStepButton() {
        wizard.get().findViewById(R.id.buttonSetup).performClick();
        return nextStarted().getAction();
    }

    @Test
    public void permissionStepsWalkToThePhoneNumberForm() {
        openWizard();
        assertEquals(app().getString(R.string.setup_usage_stats), title());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, clickStepButton());
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        Shadows.shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        comeBack(wizard);

        assertEquals(app().getString(R.string.setup_location), title());
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", clickStepButton());
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        comeBack(wizard);

        assertEquals(app().getString(R.string.setup_overlay), title());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, clickStepButton());
        Shadows.shadowOf(appOps).setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        comeBack(wizard);

        assertEquals(app().getString(R.string.setup_write_settings), title());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", clickStepButton());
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
    }
}
