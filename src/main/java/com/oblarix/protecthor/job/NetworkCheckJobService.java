package com.oblarix.protecthor.job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblarix.protecthor.DeviceSyncManager;
import com.oblarix.protecthor.repository.api.OnApiResponse;

import storage.Preferences;

/**
 * When the network is up and the device is registered, fetches its config.
 */
public class NetworkCheckJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String token = Preferences.getInstance().getString("user_token");
        if (network == null || !network.isConnected() || token == null || token.isEmpty()) {
            return false;
        }
        DeviceSyncManager.getInstance().fetchDeviceConfig(new OnApiResponse() {
            @Override
            public void onResult(Object result) {
                jobFinished(params, false);
            }

            @Override
            public void onError(String errorMessage) {
                DeviceSyncManager.getInstance().logWarning("NetworkCheckJobService", "onStartJob", errorMessage);
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
