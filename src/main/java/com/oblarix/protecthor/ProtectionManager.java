package com.oblarix.protecthor;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.oblarix.protecthor.ui.activity.LauncherActivity;

import app.usagelimit.CallEventReceiver;
import callback.PermissionCallback;
import jobs.scheduler.JobScheduling;
import jobs.scheduler.StepNavigator;
import storage.Preferences;

/**
 * The app's core: its context, the background jobs, the event receiver and the step navigator.
 */
public class ProtectionManager {
    private static final int SYNC_JOB_ID = 2;
    private static ProtectionManager instance;
    private final Context context;
    private final StepNavigator stepNavigator = new StepNavigator();
    private CallEventReceiver eventReceiver;

    private ProtectionManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ProtectionManager(context.getApplicationContext());
    }

    public static ProtectionManager getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void showLauncher() {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public void restartView() {
        showLauncher();
    }

    /**
     * The launcher is the first screen after a restart: while tracking is on, it makes sure the
     * tracking job runs and calls are watched.
     */
    public void onLauncherResumed(Activity activity) {
        if (isTrackingActive()) {
            manageTrackingServices();
            registerEventReceiver();
        }
    }

    public void refreshServices() {
        JobScheduling.scheduleNetworkJob(context);
    }

    public void manageTrackingServices() {
        if (isTrackingActive()) {
            JobScheduling.scheduleSyncJob(context);
        } else {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(SYNC_JOB_ID);
        }
    }

    public void registerEventReceiver() {
        if (eventReceiver == null) {
            eventReceiver = new CallEventReceiver();
            context.registerReceiver(eventReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
    }

    public boolean isTrackingActive() {
        return Preferences.getInstance().getBoolean("track_device");
    }

    public String qualifyName(String name) {
        return context.getPackageName() + "." + name;
    }

    public boolean isGmsStore() {
        return isInstalled(context.getString(R.string.play_store_package));
    }

    public boolean isAlternateStore() {
        return !isGmsStore() && isInstalled(context.getString(R.string.app_market_package));
    }

    private boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void checkLocationEnabled(PermissionCallback callback) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionMissing();
        }
    }

    public StepNavigator getStepNavigator() {
        return stepNavigator;
    }
}
