package jobs.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.oblarix.protecthor.DeviceSyncManager;
import com.oblarix.protecthor.job.NetworkCheckJobService;
import com.oblarix.protecthor.job.SyncDataJobService;

import storage.Preferences;

public abstract class JobScheduling {

    private static final String TAG = "a";

    public static boolean scheduleNetworkJob(Context ctx) {
        JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1. The 500 ms override deadline makes it run within half a second regardless.
        JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(ctx, NetworkCheckJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE).setOverrideDeadline(500L).build();
        // A missing scheduler service counts as failure, as does any result other than success.
        if (jobScheduler == null || jobScheduler.schedule(jobInfo) != JobScheduler.RESULT_SUCCESS) {
            log("startNetworkJob failed");
            return false;
        }
        log("startNetworkJob running");
        return true;
    }

    public static boolean scheduleSyncJob(Context ctx) {
        long intervalMs;
        // Interval is configured in minutes; defaults to 10 minutes.
        int updateMinutes = Preferences.getInstance().getInt("logUpdateTime");
        if (updateMinutes > 0) {
            // Example: 15 minutes gives 15 * 60 * 1000 = 900000 ms. Zero or a negative value falls
            // back to 600000 ms.
            intervalMs = updateMinutes * 60 * 1000;
        } else {
            intervalMs = 600000;
        }
        JobScheduler jobScheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 2. Scheduling again with the same id replaces the existing periodic job.
        JobInfo jobInfo = new JobInfo.Builder(2, new ComponentName(ctx, SyncDataJobService.class)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPeriodic(intervalMs).build();
        if (jobScheduler == null || jobScheduler.schedule(jobInfo) != JobScheduler.RESULT_SUCCESS) {
            log("startSyncJob failed");
            return false;
        }
        log("startSyncJob running");
        return true;
    }

    private static void log(String message) {
        DeviceSyncManager.getInstance().logEvent(TAG, TAG, message);
    }
}
