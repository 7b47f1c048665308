/*
 * Drives LauncherActivity under Robolectric to check the remaining-time banner for time and hour
 * controls, and how its refreshes behave across pause and resume. Also tests AppUsageTracker's
 * hour-boundary arithmetic and how a drag hides and restores the banner. Controls are written into
 * Preferences as a JSON array under applicationControls. setUp shifts the default time zone so
 * that the local hour is fixed, and tearDown puts the JVM's zone back.
 */
package com.oblarix.protecthor;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.DropTarget;
import com.android.launcher3.dragndrop.DragOptions;
import com.google.gson.Gson;
import com.oblarix.protecthor.repository.model.ApplicationControl;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.usagelimit.AppUsageTracker;
import storage.Preferences;

import static com.oblarix.protecthor.AppTestSupport.app;
import static com.oblarix.protecthor.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher home screen: the remaining-time banner and the drag that hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Saved before setUp changes the default zone, so that later tests in the same JVM get the
     * zone back.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshDevice();
        // Local time is 10 o'clock (11 if the hour turns during the test), whatever the clock says.
        int offset = (10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        // The offset is (10 − UTC hour + 36) mod 24 − 12, which always falls between −12 and +11.
        // At 08 UTC it gives GMT+2, and at 21 UTC it gives GMT−11; both mean 10 o'clock local
        // time.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        Preferences.getInstance().putBoolean("track_device", true);
        Preferences.getInstance().putString("user_token", "token");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    private static void setDeviceControl(String controlJson) {
        // Replaces all stored controls with the single one given, as a one-element JSON array.
        Preferences.getInstance().putString("applicationControls", "[" + controlJson + "]");
    }

    private static ApplicationControl hourControl(String hours) {
        return new Gson().fromJson("{\"controlType\":\"CONTROL_BY_HOUR\",\"hours\":\"" + hours + "\"}", ApplicationControl.class);
    }

    private static String banner() throws InterruptedException {
        // Builds a new launcher on each call; the banner text is filled in later, so the helper
        // waits until it is non-empty.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView status = launcher.findViewById(R.id.status_text);
        waitFor(() -> status.getText().length() > 0);
        assertEquals(View.VISIBLE, status.getVisibility());
        return status.getText().toString();
    }

    @Test
    public void bannerShowsTheTimeLeftUnderATimeControl() throws Exception {
        setDeviceControl("{\"controlType\":\"CONTROL_BY_TIME\",\"timeLimit\":120}");
        long now = System.currentTimeMillis();
        UsageStatsManager usage = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        for (String app : new String[] {"com.example.game", app().getPackageName()}) {
            Shadows.shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder
                    .newBuilder().setPackageName(app).setFirstTimeStamp(now - 1000).setLastTimeStamp(now)
                    .setTotalTimeInForeground(30 * 60 * 1000).build());
        }
        // The limit is 120 and both packages report 30 minutes in the foreground. The expected
        // 01:30 is 120 − 30, so only the other app's time counts against the limit and the app's
        // own package is left out.
        assertEquals(app().getString(R.string.remaining_time_notification_text, "01:30"), banner());
    }

    @Test
    public void bannerFollowsAnHourControl() throws Exception {
        setDeviceControl("{\"controlType\":\"CONTROL_BY_HOUR\",\"hours\":\"000000000011111100000000\"}");
        // The ones at positions 10 to 15 allow 10:00–16:00. At 10:xx that leaves five hours and
        // some minutes, and at 11:xx four; exactly 10:00 leaves six, hence 0[4-6].
        assertTrue(banner().matches("Allowed until 16:00, 0[4-6]:\\d\\d left"));
        setDeviceControl("{\"controlType\":\"CONTROL_BY_HOUR\",\"hours\":\"000000000000111111111111\"}");
        // Here the allowed run starts at 12, after the current hour, so the banner names when the
        // next period begins.
        assertEquals(app().getString(R.string.remaining_time_left_until_period_notification_text, "12:00"), banner());
    }

    @Test
    public void bannerRefreshStopsWhileTheLauncherIsAwayAndRestartsOnReturn() throws Exception {
        setDeviceControl("{\"controlType\":\"CONTROL_BY_TIME\",\"timeLimit\":120}");
        AtomicInteger fetches = new AtomicInteger();
        // Counts every fetch made through the tracker's listener; the first resume during setup
        // makes the first fetch.
        AppUsageTracker.getInstance().setControlListener((time, type, control) -> fetches.incrementAndGet());
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        launcher.pause();
        // Five minutes of looper time pass while the launcher is paused, and no periodic fetch may
        // happen meanwhile.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        launcher.resume();
        ShadowLooper.idleMainLooper();
        boolean[] queued = new boolean[1];
        AppUsageTracker.getInstance().postFetchRemainingTime((time, type, control) -> queued[0] = true);
        waitFor(() -> queued[0]);
        // The second resume made the second fetch, and the test's own queued request makes the
        // third.
        assertEquals("one fetch a resume, then this one", 3, fetches.get());
        // Moving the clock on by a minute must bring the next periodic refresh.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        waitFor(() -> fetches.get() == 4);
    }

    @Test
    public void hourBoundariesAroundTheCurrentHour() {
        AppUsageTracker tracker = AppUsageTracker.getInstance();
        // At local hour 10, the first value is 1 if that hour is allowed and 0 if not. The second
        // is where the allowed run ends (12) or where the next one starts (15). The test expects
        // 100 when the run lasts to the end of the day, and 200 when no later hour is allowed.
        assertArrayEquals(new int[] {1, 12}, tracker.getHourBoundaries(hourControl("000000000011000000000000")));
        assertArrayEquals(new int[] {1, 100}, tracker.getHourBoundaries(hourControl("000000000011111111111111")));
        assertArrayEquals(new int[] {0, 15}, tracker.getHourBoundaries(hourControl("111111111100000110000000")));
        assertArrayEquals(new int[] {0, 200}, tracker.getHourBoundaries(hourControl("111111111000000000000000")));
    }

    @Test
    public void dragHidesTheBannerUntilItEndsAndSettingsOpenTheWizard() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View background = launcher.findViewById(R.id.background_view);
        assertEquals(View.VISIBLE, background.getVisibility());
        launcher.getDragController().startDrag(new DropTarget.DragObject(), new DragOptions());
        assertEquals(View.INVISIBLE, background.getVisibility());
        launcher.getDragController().endDrag();
        assertEquals(View.VISIBLE, background.getVisibility());
        // Drops any activity started before the click, so nextStarted returns the one the settings
        // button starts.
        Shadows.shadowOf(app()).clearNextStartedActivities();
        launcher.findViewById(R.id.iv_settings).performClick();
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }
}
