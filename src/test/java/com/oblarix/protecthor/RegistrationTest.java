package com.oblarix.protecthor;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.launcher3.protecthor.AppControlUtil;
import com.google.android.apps.nexuslauncher.CustomIconUtils;
import com.oblarix.protecthor.job.NetworkCheckJobService;
import com.oblarix.protecthor.job.SyncDataJobService;
import com.oblarix.protecthor.ui.activity.LauncherActivity;
import com.oblarix.protecthor.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.system.DeviceAdminUtils;
import app.usagelimit.AppUsageTracker;
import app.util.FcmHandler;
import localserver.ApiServer;
import storage.Preferences;

import static com.oblarix.protecthor.AppTestSupport.app;
import static com.oblarix.protecthor.AppTestSupport.comeBack;
import static com.oblarix.protecthor.AppTestSupport.follow;
import static com.oblarix.protecthor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The wizard's server steps against the server replacement: login, device naming, registration,
 * and what a registered device then does.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private ApiServer server;
    private ActivityController<MainActivity> wizard;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
        AppTestSupport.grantAll();
        server = AppTestSupport.startServer();
        // On a fresh device the launcher opens the wizard, which follow then builds.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        wizard = follow(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View view(int id) {
        return wizard.get().findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private String title() {
        return ((TextView) view(R.id.textSetupTitle)).getText().toString();
    }

    private String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private void enterPhoneAndLogIn(String email, String password) throws InterruptedException {
        // These three fields become the subscription's serial 38164 and phone 5550001, checked
        // below.
        type(R.id.editTextNationality, "381");
        type(R.id.editTextArea, "64");
        type(R.id.editTextPhone, "5550001");
        view(R.id.buttonSetup).performClick();
        // A visible device list means the login form is showing.
        assertEquals(View.VISIBLE, view(R.id.listDevice).getVisibility());
        type(R.id.editTextParent, email);
        type(R.id.editTextPassword, password);
        view(R.id.buttonParentSubmit).performClick();
    }

    @Test
    public void newParentNamesAndRegistersTheDevice() throws Exception {
        // The wrong password first, so the retry below goes through the same screen after the
        // error dialog.
        enterPhoneAndLogIn("new.parent@example.com", "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Wrong e-mail or password", latestDialogMessage());

        type(R.id.editTextPassword, "secret1");
        view(R.id.buttonParentSubmit).performClick();
        // A new parent has no devices, so the naming step appears.
        waitFor(() -> view(R.id.profileSetup).getVisibility() == View.VISIBLE);
        type(R.id.editTextDeviceName, "Nina's phone");
        view(R.id.buttonNameSubmit).performClick();

        // The device-admin title marks the end of the server steps.
        waitFor(() -> app().getString(R.string.add_device_admin).equals(title()));
        Map<String, Object> subscription = (Map<String, Object>) server.received("/api/subscribe").get(0);
        assertEquals("38164", subscription.get("serial"));
        assertEquals("5550001", subscription.get("phone"));
        Preferences preferences = Preferences.getInstance();
        assertFalse(preferences.getString("user_token").isEmpty());
        assertTrue(preferences.getBoolean("track_device"));
        // The values from here on are the config in the server's data file.
        assertEquals(15, preferences.getInt("logUpdateTime"));
        assertEquals(java.util.Set.of("+381 64 1234567"), preferences.getStringSet("call_blacklist"));
        assertTrue(preferences.getStringSet("call_whitelist").isEmpty());
        assertTrue(AppControlUtil.isAppBlocked(app(), "com.example.game"));
        assertTrue(AppControlUtil.isAppControlled(app(), "com.example.video"));
        assertFalse(AppControlUtil.isAppBlocked(app(), "com.example.video"));
        // The config broadcast's action is the qualified name, not the bare one.
        assertTrue(Shadows.shadowOf(app()).getBroadcastIntents().stream().anyMatch(intent ->
                ProtectionManager.getInstance().qualifyName("onGetConfigReceivedBroadcast").equals(intent.getAction())));
    }

    @Test
    public void existingParentPicksTheDeviceAndGetsItsAssignments() throws Exception {
        enterPhoneAndLogIn("parent@example.com", "secret2");
        waitFor(() -> view(R.id.listDeviceCode).getVisibility() == View.VISIBLE);
        view(R.id.buttonDeviceExpand).performClick();
        ListView names = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 is only checked; item 0 is the device picked.
        assertEquals("Marko's tablet", names.getAdapter().getItem(1));
        Shadows.shadowOf(names).performItemClick(0);

        waitFor(() -> app().getString(R.string.add_device_admin).equals(title()));
        view(R.id.buttonSetup).performClick();
        // The test then grants the admin itself and returns, as the user would after the settings
        // screen.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, AppTestSupport.nextStarted().getAction());
        DevicePolicyManager dpm = (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
        Shadows.shadowOf(dpm).setActiveAdmin(DeviceAdminUtils.getAdminComponent());
        comeBack(wizard);

        assertEquals(View.VISIBLE, view(R.id.mainContainer).getVisibility());
        assertEquals("Device tracking: on", ((TextView) view(R.id.textAssignment)).getText().toString());
        assertTrue(Preferences.getInstance().getBoolean("background_set"));
        assertEquals(app().getPackageName(), CustomIconUtils.getCurrentPack(app()));
        AppUsageTracker.getInstance().postFetchRemainingTime((time, type, control) -> { });
        // The status shows the config's full 02:00.
        waitFor(() -> "Status: 02:00".equals(((TextView) view(R.id.progressStatus)).getText().toString()));
        TextView button = (TextView) view(R.id.buttonOpenTrack);
        assertEquals(app().getString(R.string.assignment_button_title), button.getText().toString());
        button.performClick();
        waitFor(() -> wizard.get().getSupportFragmentManager().findFragmentByTag("assignment_list_dialog_fragment_") != null);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView assignments = ((AlertDialog) list).getListView();
        assertEquals(2, assignments.getAdapter().getCount());
        assertEquals("Reading", assignments.getAdapter().getItem(1));
        Shadows.shadowOf(assignments).performItemClick(1);
        assertEquals("Read chapter 3 of the book", latestDialogMessage());

        wizard.newIntent(new Intent(app(), MainActivity.class).putExtra(FcmHandler.EXTRA_ASSIGNMENT_ID, 1));
        // New intents are handled on resume, hence the full resume after each one.
        wizard.pause().resume().postResume();
        waitFor(() -> "Exercises 1 to 5 on page 42".equals(latestDialogMessage()));
        wizard.pause().resume().postResume();
        wizard.newIntent(new Intent(app(), MainActivity.class).putExtra("ASGMT_TIME_", "00:30"));
        wizard.pause().resume().postResume();
        assertEquals(app().getString(R.string.assignment_time, "00:30"), latestDialogMessage());
        Dialog assignmentTime = ShadowDialog.getLatestDialog();
        wizard.pause().resume().postResume();

        // Request code 1 with result 0, PERMISSION_GRANTED, leads to the device-info upload.
        wizard.get().onRequestPermissionsResult(1, new String[] {"android.permission.READ_PHONE_STATE"}, new int[] {0});
        waitFor(() -> !server.received("/api/device-info").isEmpty());
        // The repeated resumes above must not show the time dialog again.
        assertEquals("each notification shows once", assignmentTime, ShadowDialog.getLatestDialog());

        SyncDataJobService sync = Robolectric.buildService(SyncDataJobService.class).create().get();
        // false: the job does not wait; the upload goes on in the background until appListSent is
        // set.
        assertFalse(sync.onStartJob(null));
        waitFor(() -> Preferences.getInstance().getBoolean("appListSent"));
        assertTrue(((List<Object>) server.received("/api/apps").get(0)).contains(app().getPackageName()));
        List<Object> steps = (List<Object>) server.received("/api/install-steps").get(0);
        assertTrue(steps.toString(), steps.toString().contains("step=11"));
    }

    @Test
    public void backgroundJobsRefreshTheConfigOfARegisteredDevice() throws Exception {
        JobScheduler jobs = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job 1 was scheduled already when setUp opened the wizard.
        assertNotNull("scheduled when the wizard opened", jobs.getPendingJob(1));
        AppTestSupport.registerAnnasPhone();
        ProtectionManager.getInstance().manageTrackingServices();
        // 15 minutes in ms: 15 * 60 * 1000 = 900000.
        assertEquals(15 * 60 * 1000, jobs.getPendingJob(2).getIntervalMillis());

        int broadcasts = Shadows.shadowOf(app()).getBroadcastIntents().size();
        NetworkCheckJobService job = Robolectric.buildService(NetworkCheckJobService.class).create().get();
        // true: the job finishes itself later, so its finish is waited for.
        assertTrue(job.onStartJob(null));
        waitFor(() -> Shadows.shadowOf(job).getIsJobFinished());
        // Each run sends exactly one broadcast.
        assertEquals(broadcasts + 1, Shadows.shadowOf(app()).getBroadcastIntents().size());

        Preferences.getInstance().putBoolean("track_device", false);
        ProtectionManager.getInstance().manageTrackingServices();
        // Turning tracking off cancels job 2.
        assertNull(jobs.getPendingJob(2));
    }
}
