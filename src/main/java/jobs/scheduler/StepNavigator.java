/*
 * Polls one registration step on the main thread. start records the step, clears queued callbacks
 * and posts the first check after 2 seconds. Each check calls showLauncher when the step's
 * condition holds, then reposts itself one second later. Every check adds 1000 to elapsedMs; once
 * the total passes 15000 it resets and showLauncher is called anyway. Polling ends only when stop
 * clears active and removes the callbacks.
 */
package jobs.scheduler;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationManagerCompat;

import registration.RegistrationStep;
import app.system.DeviceAdminUtils;
import app.system.DeviceUtils;
import app.system.LauncherControl;
import app.util.AppSelector;
import com.oblarix.protecthor.ProtectionManager;

public class StepNavigator {
    private RegistrationStep mode;
    /**
     * Makes repeated start or stop calls no-ops, and makes a running check return without
     * reposting.
     */
    boolean active = false;
    private Handler handler = null;
    private Runnable checkRunnable = null;
    private int elapsedMs = 0;

    private Handler getHandler() {
        if (this.handler == null) {
            // Created lazily on the main looper, so checks run on the main thread whichever thread
            // calls start.
            this.handler = new Handler(Looper.getMainLooper());
        }
        return this.handler;
    }

    private Runnable getCheckRunnable() {
        if (this.checkRunnable == null) {
            // Cached so the check can repost this.checkRunnable directly; scheduleCheck always
            // fills the field before the first check runs.
            this.checkRunnable = () -> check();
        }
        return this.checkRunnable;
    }

    // Polls once a second until the current step is satisfied; returns after 15 seconds regardless.
    private void check() {
        if (!this.active) {
            return;
        }
        Context context = ProtectionManager.getInstance().getContext();
        // A null mode skips every condition test but still counts time and reposts.
        if (this.mode != null) {
            switch (this.mode) {
                case SET_LAUNCHER:
                    if (LauncherControl.isDefaultLauncher()) {
                        ProtectionManager.getInstance().showLauncher();
                        break;
                    }
                    break;
                case SET_ADMIN:
                    if (DeviceAdminUtils.isAdminActive()) {
                        ProtectionManager.getInstance().showLauncher();
                        break;
                    }
                    break;
                case SET_OVERLAY_DRAW_PERMISSION:
                    // On a restricted device this condition never holds, so only the timeout
                    // reaches showLauncher.
                    if (!DeviceUtils.isRestrictedDevice(context) && DeviceUtils.hasOverlayPermission(context)) {
                        ProtectionManager.getInstance().showLauncher();
                        break;
                    }
                    break;
                case SET_NOTIFICATIONS_ACCESS:
                    // Below Android M the enabled-listener check is skipped, but a notification
                    // listener must still be present.
                    if (!DeviceUtils.isRestrictedDevice(context) && AppSelector.getInstance().getNotificationListener(context) != null && (NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
                        ProtectionManager.getInstance().showLauncher();
                        break;
                    }
                    break;
                case SET_USAGE_STATS:
                    if (DeviceUtils.hasUsageStatsPermission()) {
                        ProtectionManager.getInstance().showLauncher();
                        break;
                    }
                    break;
            }
        }
        this.elapsedMs += 1000;
        // Example: the first check runs 2 s after start with elapsedMs 1000. The 16th check, at
        // about 17 s, reaches 16000, which exceeds 15000, so it resets the counter and calls
        // showLauncher.
        if (this.elapsedMs > 15000) {
            this.elapsedMs = 0;
            ProtectionManager.getInstance().showLauncher();
        }
        // Reposts while active even after the condition held, so showLauncher can be called again
        // on later checks.
        getHandler().postDelayed(this.checkRunnable, 1000L);
    }

    public void start(RegistrationStep mode) {
        if (!this.active) {
            this.elapsedMs = 0;
            this.mode = mode;
            this.active = true;
            // Removes every pending callback on this instance's handler before posting, so no
            // earlier check loop survives.
            cancelChecks();
            scheduleCheck();
        }
    }

    public void stop() {
        if (this.active) {
            this.elapsedMs = 0;
            this.mode = null;
            cancelChecks();
            this.active = false;
        }
    }

    protected void cancelChecks() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    protected void scheduleCheck() {
        getHandler().postDelayed(getCheckRunnable(), 2000L);
    }
}
