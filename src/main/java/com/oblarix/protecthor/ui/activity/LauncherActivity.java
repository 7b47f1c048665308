/*
 * Home screen built on NexusLauncherActivity that adds a settings button and a remaining-time
 * banner, and redirects to MainActivity. onStart and onResume read Preferences, launcher state and
 * device-admin state. They open MainActivity when registration is unfinished or in progress, or
 * when tracking is on but the launcher is not the default or lacks admin or owner rights. While
 * tracking is on and registration is not active, remainingTimeRunnable fetches the remaining time
 * from AppUsageTracker each minute and recolours the banner and status bar; onPause cancels it.
 * Drag callbacks hide the banner background while items are dragged.
 */
package com.oblarix.protecthor.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.DropTarget;
import com.oblarix.protecthor.R;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;
import com.google.android.apps.nexuslauncher.NexusLauncherActivity;
import com.oblarix.protecthor.ProtectionManager;
import com.oblarix.protecthor.repository.model.ApplicationControl;

import storage.Preferences;

import com.oblarix.protecthor.DeviceSyncManager;

import app.usagelimit.AppUsageTracker;

import app.system.LauncherControl;
import app.system.DeviceUtils;

public class LauncherActivity extends NexusLauncherActivity implements DragController.DragListener {
    private TextView statusText;
    private ImageView settingsButton;
    private View backgroundView;
    private Handler handler;
    private DragController dragController;

    // Refreshes the remaining-time banner every minute while the launcher is in front
    private Runnable remainingTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // The tracker answers through a callback, and postStatusUpdate moves the view changes
            // onto the UI thread with runOnUiThread.
            AppUsageTracker.getInstance().postFetchRemainingTime((time, type, control) ->
                    postStatusUpdate(time, type, control));

            // The next run is scheduled right away, before the fetch answers, and the chain
            // continues until onPause removes the callback.
            getHandler().postDelayed(this, 1000 * 60);
        }

        private void postStatusUpdate(String time, String type, ApplicationControl control) {
            runOnUiThread(() -> updateStatus(time, type, control));
        }

        private void updateStatus(String time, String type, ApplicationControl control) {
            // A null time means there is nothing to show: the text is hidden, the background
            // cleared and the rest of the method skipped.
            if (time != null)
                statusText.setVisibility(View.VISIBLE);
            else {
                statusText.setVisibility(View.INVISIBLE);
                backgroundView.setBackgroundColor(Color.TRANSPARENT);
                return;
            }

            if ("CONTROL_BY_TIME".equals(type)) {
                // "00:00" means no time is left and switches to the red out-of-bounds text; any
                // other value, such as "01:30", is shown in green.
                if (!time.equals("00:00")) {
                    statusText.setText(getString(R.string.remaining_time_notification_text, time));

                    getWindow().setStatusBarColor(getResources().getColor(R.color.green));
                    backgroundView.setBackground(getResources().getDrawable(R.drawable.remaining_time_background_green));
                }  else {
                    statusText.setText(getString(R.string.remaining_time_notification_out_of_bounds_text));

                    getWindow().setStatusBarColor(getResources().getColor(R.color.red));
                    backgroundView.setBackground(getResources().getDrawable(R.drawable.remaining_time_background_red));
                }

            } else if ("CONTROL_BY_HOUR".equals(type)) {
                // [0]: 0 = before an allowed period, 1 = inside one; [1]: boundary hour
                int[] boundaries = AppUsageTracker.getInstance().getHourBoundaries(control);

                // For example, {0, 8} shows the wait-until text with "08:00", while a [1] of 200
                // selects the no-next-period text instead of an hour.
                if (boundaries[0] == 0) {
                    if (boundaries[1] != 200) {
                        String boundary;
                        // Single-digit hours are zero-padded, so 7 becomes "07:00".
                        if (boundaries[1] < 10)
                            boundary = "0" + boundaries[1];
                        else
                            boundary = String.valueOf(boundaries[1]);

                        statusText.setText(getString(R.string.remaining_time_left_until_period_notification_text,boundary + ":00"));
                    } else
                        statusText.setText(getString(R.string.remaining_time_no_next_period_notification_text));

                    getWindow().setStatusBarColor(getResources().getColor(R.color.red));
                    backgroundView.setBackground(getResources().getDrawable(R.drawable.remaining_time_background_red));
                } else if (boundaries[0] == 1 && !time.equals("00:00")) {
                    // Inside a period with time left, the boundary hour is shown together with the
                    // time; a [1] of 100 selects the hour-less text that shows only the time.
                    if (boundaries[1] != 100) {
                        String boundary;
                        if (boundaries[1] < 10)
                            boundary = "0" + boundaries[1];
                        else
                            boundary = String.valueOf(boundaries[1]);

                        statusText.setText(getString(R.string.remaining_time_notification_hourly_text,boundary + ":00", time));
                    } else
                        statusText.setText(getString(R.string.remaining_time_notification_hour_less_text, time));

                    getWindow().setStatusBarColor(getResources().getColor(R.color.green));
                    backgroundView.setBackground(getResources().getDrawable(R.drawable.remaining_time_background_green));
                } else if (boundaries[0] == 1) {
                    statusText.setText(getString(R.string.remaining_time_notification_out_of_bounds_text));

                    getWindow().setStatusBarColor(getResources().getColor(R.color.red));
                    backgroundView.setBackground(getResources().getDrawable(R.drawable.remaining_time_background_red));
                }
            } else {
                // Unknown control types are only logged, and the banner keeps its previous state.
                DeviceSyncManager.getInstance().logError("Launcher", "remainingTimeRunnable", "Control type:" + type);
            }
        }
    };

    /**
     * Created lazily on first use. new Handler() binds to the calling thread's looper, and the
     * callers are lifecycle methods and the runnable this handler runs, so it binds to the UI
     * thread's looper.
     */
    private Handler getHandler() {
        if (handler == null)
            handler = new Handler();

        return handler;
    }

    private void launchMainActivity() {
        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivityIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceSyncManager.getInstance().logDebug("Launcher", "ProtecthorRegistration", "onCreate");

        dragController = super.getDragController();
        // Registering here makes onDragStart and onDragEnd fire, so the banner background can be
        // hidden during drags.
        dragController.addDragListener(this);

        settingsButton = findViewById(R.id.iv_settings);
        settingsButton.setOnClickListener(view -> onSettingsClicked(view));

        backgroundView = findViewById(R.id.background_view);
        statusText = findViewById(R.id.status_text);
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isRegistrationActive = Preferences.getInstance().getBoolean("registration_active", false);
        boolean isTrackDeviceActive = Preferences.getInstance().isEnabled("track_device");
        boolean isLauncherDefault = LauncherControl.isDefaultLauncher();
        boolean isDeviceAdminActive = DeviceUtils.isDeviceAdminActive(getApplicationContext()) || DeviceUtils.isDeviceOwner(getApplicationContext());

        DeviceSyncManager.getInstance().logDebug("LauncherProtecthorRegistration", "onResume: isRegistrationActive", ":" + isRegistrationActive);
        ProtectionManager.getInstance().onLauncherResumed(this);

        // For example, with registration inactive, tracking on and the launcher default but
        // neither device admin nor owner active, MainActivity is opened.
        if (isRegistrationActive || (isTrackDeviceActive && (!isLauncherDefault || !isDeviceAdminActive))) {
            launchMainActivity();
        }

        if (isTrackDeviceActive && !isRegistrationActive) {
            backgroundView.setVisibility(View.VISIBLE);
            // A delay of 0 runs the first refresh on the next loop pass; onPause removes the
            // posting, so each resume starts one chain.
            getHandler().postDelayed(remainingTimeRunnable,0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        getHandler().removeCallbacks(remainingTimeRunnable);
    }

    @Override
    public void onStart() {
        super.onStart();
        DeviceSyncManager.getInstance().logDebug("Launcher", "ProtecthorRegistration", "onStart");

        // Only when tracking is off does an empty or missing user_token count as unfinished
        // registration and open MainActivity.
        if (!Preferences.getInstance().isEnabled("track_device")) {
            String userToken = Preferences.getInstance().getString("user_token");
            boolean isRegistrationComplete = (userToken != null && !userToken.isEmpty());

            if (!isRegistrationComplete)
                launchMainActivity();
        }
    }

    private void onSettingsClicked(View view) {
        launchMainActivity();
    }

    @Override
    public void onDragEnd() {
        backgroundView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        // The banner background is hidden for the length of a drag and shown again in onDragEnd.
        backgroundView.setVisibility(View.INVISIBLE);
    }
}
