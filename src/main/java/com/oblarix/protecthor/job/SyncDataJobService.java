package com.oblarix.protecthor.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.oblarix.protecthor.DeviceSyncManager;

/**
 * Sends the device's data to the server; the client sends it in the background, so the job is
 * done once it is handed over.
 */
public class SyncDataJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        DeviceSyncManager.getInstance().syncAll();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
