/*
 * Calls the server through network.ApiClient and saves what comes back. The parent profile is kept
 * in memory; the auth token, the uninstall key and the device config split into keys such as
 * applicationControls go to Preferences, where other code reads them. Calls that a caller waits
 * for go through then, which saves the result before the caller sees it. Background posts go
 * through logged, which only logs failures. Install-step logs queue in memory until syncAll sends
 * them.
 */
package com.oblarix.protecthor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.oblarix.protecthor.repository.api.OnApiResponse;
import com.oblarix.protecthor.repository.api.request.ChildDeviceRequest;
import com.oblarix.protecthor.repository.api.request.ParentProfileRequest;
import com.oblarix.protecthor.repository.model.ApplicationControl;
import com.oblarix.protecthor.repository.model.DeviceConfig;
import com.oblarix.protecthor.repository.model.InstallStepLog;
import com.oblarix.protecthor.repository.model.ParentProfile;
import com.oblarix.protecthor.repository.model.PhoneNumberRule;
import com.oblarix.protecthor.repository.model.SubscribeResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import network.ApiClient;
import storage.Preferences;

/**
 * Holds the registration flow with the server and the device's synced state, and writes the
 * app's log.
 */
public class DeviceSyncManager {
    private static final DeviceSyncManager INSTANCE = new DeviceSyncManager();
    /**
     * Guarded by its own monitor. addInstallStepLog adds to it, and syncAll drains it and refills
     * it when sending fails.
     */
    private final List<InstallStepLog> installStepLogs = new ArrayList<>();
    /**
     * Volatile so that a profile stored in a response callback is visible to later
     * fetchChildDevice calls on other threads.
     */
    private volatile ParentProfile parentProfile;

    public static DeviceSyncManager getInstance() {
        return INSTANCE;
    }

    public void logEvent(String tag, String method, String message) {
        Log.i(tag, method + ": " + message);
    }

    public void logDebug(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }

    public void logWarning(String tag, String method, String message) {
        Log.w(tag, method + ": " + message);
    }

    public void logError(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }

    public void logError(String tag, String method, Throwable error) {
        Log.e(tag, method, error);
    }

    /**
     * Passes errors on, and runs the action on a result before passing it on.
     */
    private static OnApiResponse then(OnApiResponse callback, Consumer<Object> action) {
        return new OnApiResponse() {
            @Override
            public void onResult(Object result) {
                // The action runs first, so the saved state is already in place when the caller's
                // onResult runs. If the action throws, the caller is never told.
                action.accept(result);
                callback.onResult(result);
            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        };
    }

    /**
     * For requests that nobody waits for: errors are logged.
     */
    private OnApiResponse logged(String method, Consumer<Object> action, Runnable onError) {
        return new OnApiResponse() {
            @Override
            public void onResult(Object result) {
                action.accept(result);
            }

            @Override
            public void onError(String errorMessage) {
                // The method name goes into the warning before onError runs; syncAll uses onError
                // to re-queue failed logs.
                logWarning("DeviceSyncManager", method, errorMessage);
                onError.run();
            }
        };
    }

    public void fetchParentProfile(OnApiResponse callback, ParentProfileRequest request) {
        ApiClient.getInstance().login(request, then(callback, result -> parentProfile = (ParentProfile) result));
    }

    public ParentProfile getParentProfile() {
        return parentProfile;
    }

    public void fetchChildDevice(OnApiResponse callback, ChildDeviceRequest request) {
        ParentProfile parent = parentProfile;
        // With no stored profile, the token passed is null. The token is set only after
        // fetchParentProfile succeeds.
        ApiClient.getInstance().getChildDevice(request, parent == null ? null : parent.getToken(), callback);
    }

    public void registerDevice(String deviceUid, String serial, String phone, boolean alternateStore, OnApiResponse callback) {
        JsonObject request = new JsonObject();
        request.addProperty("deviceUid", deviceUid);
        request.addProperty("serial", serial);
        request.addProperty("phone", phone);
        request.addProperty("alternateStore", alternateStore);
        // On success, the response's auth token and uninstall key replace whatever was stored
        // under user_token and uninstall_key.
        ApiClient.getInstance().subscribe(request, then(callback, result -> {
            SubscribeResponse response = (SubscribeResponse) result;
            Preferences.getInstance().putString("user_token", response.getAuthToken());
            Preferences.getInstance().putString("uninstall_key", response.getUninstallKey());
        }));
    }

    public void fetchDeviceConfig(OnApiResponse callback) {
        ApiClient.getInstance().getDeviceConfig(then(callback, result -> {
            applyConfig((DeviceConfig) result);
            Context context = ProtectionManager.getInstance().getContext();
            // The broadcast is limited to this package, and ProtectionManager qualifies its action
            // name. It is sent only after applyConfig has written every key.
            context.sendBroadcast(new Intent(ProtectionManager.getInstance().qualifyName("onGetConfigReceivedBroadcast"))
                    .setPackage(context.getPackageName()));
        }));
    }

    private void applyConfig(DeviceConfig config) {
        Preferences preferences = Preferences.getInstance();
        Gson gson = ApiClient.getInstance().getGson();
        // Tracking is on only for status ACTIVE; any other status, or none, turns it off.
        preferences.putBoolean("track_device", "ACTIVE".equals(config.getStatus()));
        if (config.getLogUpdateTime() != null) {
            preferences.putInt("logUpdateTime", config.getLogUpdateTime());
        }
        preferences.putString("additionalProfile", gson.toJson(config.getAdditionalProfile()));

        Set<String> numbers = new HashSet<>();
        if (config.getPhoneNumberRules() != null) {
            for (PhoneNumberRule rule : config.getPhoneNumberRules()) {
                // Rules that have a deactivation time are dropped, and duplicate numbers collapse
                // in the set.
                if (rule.getDeactivatedOn() == null) {
                    numbers.add(rule.getNumber());
                }
            }
        }
        // Any mode other than WHITELIST, including null, is treated as a blacklist. The other list
        // is emptied, so after each apply only one list holds numbers. Example: WHITELIST with {a,
        // b} stores call_whitelist={a, b} and call_blacklist={}.
        boolean whitelist = "WHITELIST".equals(config.getPhoneNumberRule());
        preferences.putStringSet(whitelist ? "call_whitelist" : "call_blacklist", numbers);
        preferences.putStringSet(whitelist ? "call_blacklist" : "call_whitelist", Collections.emptySet());

        // A null list is stored as [], so AppUsageTracker reads an empty list, not null.
        List<ApplicationControl> controls = config.getApplicationControls() == null
                ? Collections.emptyList() : config.getApplicationControls();
        preferences.putString("applicationControls", gson.toJson(controls));
        Map<String, String> blocked = new HashMap<>();
        Map<String, String> controlled = new HashMap<>();
        for (ApplicationControl control : controls) {
            // Device-wide controls, which have no package, stay only in applicationControls.
            // Per-app BLOCK controls go to appPermissions and every other type goes to
            // appPermissionsControlled, both keyed by package. A later control for the same
            // package replaces an earlier one.
            if (control.getPackageName() != null) {
                ("BLOCK".equals(control.getControlType()) ? blocked : controlled)
                        .put(control.getPackageName(), control.getControlType());
            }
        }
        preferences.putString("appPermissions", gson.toJson(blocked));
        preferences.putString("appPermissionsControlled", gson.toJson(controlled));
    }

    public void addInstallStepLog(InstallStepLog log) {
        synchronized (installStepLogs) {
            installStepLogs.add(log);
        }
    }

    /**
     * Sends the launchable apps, then the queued install-step logs; logs that fail to send are
     * queued again.
     */
    public void syncAll() {
        Context context = ProtectionManager.getInstance().getContext();
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> packages = new TreeSet<>();
        // The TreeSet collapses packages that have several launcher activities and sends the names
        // in sorted order.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launchable, 0)) {
            packages.add(info.activityInfo.packageName);
        }
        // appListSent is set only on success. A failure is only logged, and every syncAll posts
        // the list again either way.
        ApiClient.getInstance().post("api/apps", ApiClient.getInstance().getGson().toJson(packages),
                logged("syncAll", result -> Preferences.getInstance().putBoolean("appListSent", true), () -> { }));

        List<InstallStepLog> logs;
        // The queue is drained under the lock, so logs added meanwhile wait for the next sync and
        // are neither lost nor sent twice.
        synchronized (installStepLogs) {
            logs = new ArrayList<>(installStepLogs);
            installStepLogs.clear();
        }
        if (logs.isEmpty()) {
            return;
        }
        JsonArray steps = new JsonArray();
        for (InstallStepLog log : logs) {
            JsonObject step = new JsonObject();
            step.addProperty("step", log.getStep());
            step.addProperty("timeMs", log.getTimeMs());
            steps.add(step);
        }
        ApiClient.getInstance().post("api/install-steps", steps.toString(), logged("syncAll", result -> { }, () -> {
            synchronized (installStepLogs) {
                // Failed logs go back to the front, ahead of any logs added while the request was
                // in flight, so the original order is kept.
                installStepLogs.addAll(0, logs);
            }
        }));
    }
}
