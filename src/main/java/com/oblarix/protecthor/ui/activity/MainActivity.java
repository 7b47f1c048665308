/*
 * Runs a step-by-step device setup wizard, then acts as a home screen that shows tracking status
 * and assignments. checkUserAndUpdateUI reads the current step from a StepManager. For each step
 * it either completes the step at once, when its condition already holds, or shows a prompt,
 * records the step as pendingStep and binds a button to a handler. completeStep marks the step
 * done and calls checkUserAndUpdateUI again, so steps that are already satisfied cascade until one
 * needs the user or none remain. Handlers that open system screens start the shared StepNavigator,
 * and onResume repeats the check when the user comes back; network replies reach the UI through
 * runOnUiThread.
 */
package com.oblarix.protecthor.ui.activity;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.apps.nexuslauncher.CustomIconUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.oblarix.protecthor.DeviceSyncManager;
import com.oblarix.protecthor.ProtectionManager;
import com.oblarix.protecthor.repository.api.OnApiResponse;
import com.oblarix.protecthor.repository.api.request.ChildDeviceRequest;
import com.oblarix.protecthor.repository.api.request.ParentProfileRequest;
import com.oblarix.protecthor.repository.model.ApplicationControl;
import com.oblarix.protecthor.repository.model.Assignment;
import com.oblarix.protecthor.repository.model.Assignments;
import com.oblarix.protecthor.repository.model.Device;
import com.oblarix.protecthor.repository.model.InstallStepLog;

import callback.PermissionCallback;
import jobs.scheduler.StepNavigator;
import registration.RegistrationStep;
import registration.StepManager;
import network.ApiClient;
import storage.IconPackStore;
import storage.Preferences;
import assignment.AssignmentNavigator;
import dialog.AssignmentListDialog;
import app.util.AppSelector;
import app.util.DateUtils;
import app.util.FcmHandler;
import app.usagelimit.AppUsageTracker;
import com.oblarix.protecthor.R;
import app.system.DeviceAdminUtils;
import app.system.DeviceUtils;
import app.system.LauncherControl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The lifecycle order matters here. onCreate builds and wires the views and registers the
 * broadcast receiver, onStart creates a fresh stepManager, and onResume then runs
 * checkUserAndUpdateUI, which dereferences stepManager. Moving step logic earlier than onStart
 * would use a null or stale manager.
 */
public class MainActivity extends AppCompatActivity {

    public static final String TAG = "MainActivity";
    /**
     * The three phone fields start empty and are filled only by updateSubmitState, and only when
     * all three inputs are non-empty. REGISTER reads them later, so they keep the last complete
     * entry even if the user clears an input afterwards.
     */
    private String mPhonePrefix = "";
    private String mPhoneNumber = "";
    private String mPhoneArea = "";
    protected Button setupButton;
    protected TextView setupTitle;
    protected ProgressBar progressBar;
    protected LinearLayout loginForm;
    protected TextInputEditText prefixInput;
    protected TextInputEditText areaInput;
    protected TextInputEditText phoneInput;
    protected ScrollView parentPanel;
    protected TextInputEditText parentEmailInput;
    protected TextInputEditText parentPasswordInput;
    protected Button parentSubmitButton;
    protected ScrollView newNamePanel;
    protected TextInputEditText newNameInput;
    protected Button newNameSubmitButton;
    protected ScrollView existingNamePanel;
    protected TextInputEditText deviceCodeInput;
    protected Button deviceCodeSubmitButton;
    protected Button deviceListButton;
    protected Spinner countryCodeSpinner;
    protected ImageView wallpaper1;
    protected ImageView wallpaper2;
    protected ImageView wallpaper3;
    protected ImageView wallpaper4;
    protected ImageView wallpaper5;
    protected ImageView wallpaper6;
    /**
     * Created anew in every onStart. Every step decision in checkUserAndUpdateUI and completeStep
     * goes through this instance.
     */
    protected StepManager stepManager;
    /**
     * The step whose prompt is on screen. Any branch that waits for the user assigns it, and
     * completeStep logs an install step and clears it only when the completed step resolves to
     * this same object.
     */
    private RegistrationStep pendingStep;
    private ConstraintLayout mainContainer;
    private Spinner supportSpinner;
    private ImageView resetImage;
    protected TextView statusText;
    protected Button actionButton;
    protected TextView infoText;
    protected TextView trackInfoText;
    /**
     * The child device chosen in a name step. loadChildDevice sets it on success and nulls it on
     * error. The name steps are skipped while it is set, and REGISTER is skipped while it is null.
     */
    private Device childDevice;
    /**
     * Registered in onCreate and unregistered in onDestroy. The null check there covers a destroy
     * that happens before registration.
     */
    private ConfigReceiver configReceiver;
    /**
     * Counts taps on the notification-access button for this activity instance only. Zero selects
     * the first prompt text and any higher value selects the retry text.
     */
    private short notificationAccessAttempts = 0;

    /**
     * Asks the server for the device with the given code and shows the spinner first. On success
     * it stores the device and completes the given step, which re-runs the wizard. On error it
     * only clears childDevice and hides the spinner, leaving the current prompt on screen.
     */
    private void loadChildDevice(RegistrationStep step, String deviceCode) {
        MainActivity activity = this;
        activity.runOnUiThread(activity::showProgress);
        DeviceSyncManager.getInstance().fetchChildDevice(
                new OnApiResponse() {
                    @Override
                    public void onError(String errorMessage) {
                        // Clearing the field matters: a stale device from an earlier try would
                        // otherwise let the name steps skip and REGISTER run with the wrong
                        // device.
                        childDevice = null;
                        activity.runOnUiThread(this::hideProgressOnError);
                    }

                    @Override
                    public void onResult(Object deviceObject) {
                        childDevice = (Device) deviceObject;
                        // Both posts go to the UI thread queue in order, so the spinner is hidden
                        // before completeStep redraws the next step.
                        activity.runOnUiThread(this::hideProgressOnResult);
                        activity.runOnUiThread(() -> completeStep(step));
                    }

                    private void hideProgressOnError() {
                        progressBar.setVisibility(View.GONE);
                    }
                    private void hideProgressOnResult() {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Inside this anonymous class an unqualified completeStep(step) would resolve
                    // to this helper and call itself forever. The MainActivity.this qualifier
                    // reaches the activity's method instead.
                    private void completeStep(RegistrationStep step) {
                        MainActivity.this.completeStep(step);
                    }
                }, new ChildDeviceRequest(new Device(deviceCode)));
    }

    /**
     * Called by the text watcher on every edit of prefix, area or phone, and once when the
     * activation form is shown. The setup button is enabled only when all three fields hold text,
     * and only then are the values copied into the phone fields.
     */
    private void updateSubmitState() {
        Editable prefix = this.prefixInput.getText();
        Editable area = this.areaInput.getText();
        Editable phone = this.phoneInput.getText();
        if (prefix == null || prefix.toString().isEmpty()
                || area == null || area.toString().isEmpty()
                || phone == null || phone.toString().isEmpty())
        {
            // A disabled button is also dimmed to half alpha and made non-clickable, so it looks
            // inactive and ignores taps.
            this.setupButton.setEnabled(false);
            this.setupButton.setAlpha(.5f);
            this.setupButton.setClickable(false);
        } else {
            // Prefix and area are later combined into the serial, and the phone is the third
            // register argument, in the REGISTER step.
            this.mPhonePrefix = prefix.toString();
            this.mPhoneArea = area.toString();
            this.mPhoneNumber = phone.toString();
            this.setupButton.setEnabled(true);
            this.setupButton.setAlpha(1f);
            this.setupButton.setClickable(true);
        }
    }

    /**
     * Hides the soft keyboard using any view's window token. A null view, or a missing input
     * method service, is silently ignored.
     */
    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    /**
     * Loads the child device for a typed device code. An empty code sends no request, but the
     * keyboard is still hidden either way.
     */
    private void onDeviceCodeSubmit(RegistrationStep step, View view) {
        String deviceCode = this.deviceCodeInput.getText().toString();
        if (deviceCode != null && !deviceCode.isEmpty()) {
            loadChildDevice(step, deviceCode);
        }
        hideKeyboard(this.deviceCodeSubmitButton);
    }

    /**
     * Opens the system device-admin request screen and starts the step navigator for this step.
     * The step is not completed here: SET_ADMIN is re-checked on resume and completes once the
     * admin is active.
     */
    private void onAdminGranted(RegistrationStep step, View view) {
        requestDeviceAdmin();
        getStepNavigator().start(step);
    }

    /**
     * StepManager.complete is a shared static flag. It is cleared here before the user leaves for
     * the home-app settings, and checkUserAndUpdateUI sets it back to true once no step remains.
     */
    private void onLauncherSet(View view) {
        StepManager.complete = false;
        LauncherControl.openHomeSettings();
        getStepNavigator().start(RegistrationStep.SET_LAUNCHER);
    }

    /**
     * Sends the user to a store page for the safe browser package. If the Play Store is installed
     * it tries the market URI and then the web URL. Otherwise it tries the other store's appmarket
     * URI when that store is installed. If neither store is installed, nothing happens;
     * SET_BROWSER binds this handler only when one of them exists.
     */
    private void onBrowserInstallClick(RegistrationStep step, View view) {
        String safeBrowser = getString(R.string.safe_browser_package);
        if (hasPlayStore(getApplicationContext())) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+ safeBrowser)));
            } catch (ActivityNotFoundException e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ safeBrowser)));
                } catch (Exception ex) {
                    // When no activity can open either link, the error flag is stored and the step
                    // is completed now. On later checks the flag makes SET_BROWSER complete
                    // instead of prompting again. The exception is then reported to Crashlytics,
                    // and reporting failures are swallowed.
                    Preferences.getInstance().putBoolean("error_safe_browser_install", true);
                    completeStep(step);
                    FirebaseCrashlytics.getInstance().log(ex.getMessage());
                    try {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    } catch (Exception ignored) {
                        // ignore
                    }
                }
            }
        } else if (hasAppMarket(getApplicationContext())) {
            // Same pattern for the other store, but with no web fallback: an
            // ActivityNotFoundException goes straight to the error flag and completion.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id="+ safeBrowser)));
            } catch (ActivityNotFoundException e) {
                Preferences.getInstance().putBoolean("error_safe_browser_install", true);
                completeStep(step);
                FirebaseCrashlytics.getInstance().log(e.getMessage());
                try {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (Exception ignored) {
                    // ignore
                }
            }
        }
    }

    /**
     * Treats a package as installed only when it has a launch intent and that intent resolves to
     * at least one activity. A package without a launcher entry therefore counts as absent.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager =context.getPackageManager();
        final Intent intent =packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> list =packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Opens the usage-access settings aimed at this package. If no activity handles that targeted
     * form, the same action is sent without the package data so the general list opens. The
     * navigator starts either way; the step completes on a later check once access is granted.
     */
    private void onUsageAccessClick(RegistrationStep step, View view) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException x) {
            // Fallback used when the targeted usage-access screen is missing.
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        getStepNavigator().start(step);
    }

    private void onOverlayClick(RegistrationStep step, View view) {
        // Opens the overlay permission screen and starts the navigator.
        // SET_OVERLAY_DRAW_PERMISSION completes on a later check once drawing over other apps is
        // allowed.
        DeviceAdminUtils.openOverlaySettings(this);
        getStepNavigator().start(step);
    }

    private void onOverlayFtClick(RegistrationStep step, View view) {
        // The flag is written before the settings screen opens, so on the next check this step
        // takes its final branch and completes whether or not the user changed anything.
        Preferences.getInstance().putBoolean("prefs_android_10_overlay_ft", true);
        DeviceAdminUtils.openOverlaySettings(this);
        getStepNavigator().start(step);
    }

    private void onNotificationAccessClick(RegistrationStep step, View view) {
        // Opens the notification listener settings and counts the attempt, which switches the
        // prompt to the retry text the next time this step is shown.
        startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        notificationAccessAttempts++;
        getStepNavigator().start(step);
    }

    /**
     * Looks up the parent profile with the typed email and password. On success the step completes
     * and the wizard moves on. On error the spinner is hidden and a dialog is shown only for a
     * non-empty message. Both callbacks do nothing if the activity is already finishing.
     */
    private void onParentSubmit(RegistrationStep step, View view) {
        progressBar.setVisibility(View.VISIBLE);
        MainActivity activity = this;
        DeviceSyncManager.getInstance().fetchParentProfile(
                new OnApiResponse() {
                    @Override
                    public void onError(String errorMessage) {
                        if (!activity.isFinishing()) {
                            activity.runOnUiThread(() -> showActivationError(errorMessage));
                        }
                    }

                    @Override
                    public void onResult(Object parentDevice) {
                        if (!activity.isFinishing()) {
                            activity.runOnUiThread(() -> finishActivation(step));
                        }
                    }

                    // Runs on the UI thread. An empty or null error message hides the spinner
                    // without showing any dialog.
                    private void showActivationError(String errorMessage) {
                        progressBar.setVisibility(View.GONE);
                        if (errorMessage != null && !errorMessage.isEmpty()) {
                            AssignmentNavigator.showErrorDialog(activity, errorMessage);
                        }
                    }

                    private void finishActivation(RegistrationStep step) {
                        progressBar.setVisibility(View.GONE);
                        completeStep(step);
                    }
                }, new ParentProfileRequest(parentEmailInput.getText().toString(), parentPasswordInput.getText().toString()));
    }

    private void onNewNameSubmit(RegistrationStep step, View view) {
        // The typed new device name goes through the same child-device lookup as a device code.
        loadChildDevice(step, newNameInput.getText().toString());
        hideKeyboard(deviceCodeSubmitButton);
    }

    /**
     * Lets listener callbacks, which may arrive off the UI thread, update the status label safely.
     */
    private void showStatusMessage(final String status) {
        runOnUiThread(() -> showStatus(status));
    }

    /**
     * A null status hides the label with INVISIBLE, so it keeps its layout space. Non-null text is
     * wrapped in the status format string.
     */
    private void showStatus(final String status) {
        if (status != null) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.prefix_status_bar, status));
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    protected void refreshTrackingLabel() {
        runOnUiThread(this::updateTrackingLabel);
    }

    /**
     * Colors the state word in the accent color. The span starts at text length minus state
     * length, so it assumes the state word ends the formatted string. For example, a 20-character
     * text with a 4-character state gets the span from 16 to 20. track_device true selects the
     * start-tracking text.
     */
    private void updateTrackingLabel() {
        TextView label = findViewById(R.id.textAssignment);
        boolean track = Preferences.getInstance().getBoolean("track_device");
        String startText = getString(R.string.state_start_tracking);
        String stopText = getString(R.string.state_stop_tracking);
        String state = track ? startText : stopText;
        String text = getString(R.string.status_tracking, state);
        int startIndex = text.length() - state.length();
        Spannable wordToSpan = new SpannableString(text);
        wordToSpan.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.colorAccent)), startIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(wordToSpan);
    }

    /**
     * True for every release below Android O. From O on, it is true only when device admin is
     * active and the model string matches one of the listed model checks; otherwise false.
     */
    private boolean isLegacyDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        } else if (DeviceAdminUtils.isAdminActive()) {
            String model = Build.MODEL;
            return model.equals("M2006C3MNG") || model.contains("VTR-");
        }
        return false;
    }

    private boolean isLauncherOnly() {
        // True only when this app is the default launcher and the model string contains the listed
        // fragment.
        return LauncherControl.isDefaultLauncher() && Build.MODEL.contains("VTR-");
    }

    protected void requestDeviceAdmin() {
        // Builds the standard add-device-admin intent with this app's admin component and an
        // explanation text, and pins it to the system Settings admin screen by explicit component.
        Intent intent = new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN, DeviceAdminUtils.getAdminComponent());
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.DeviceAdminSettings"));
        intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_call_to_action));
        startActivity(intent);
    }

    /**
     * Chooses what the settings button opens, checking in order: home-app settings for
     * launcher-only devices, the device-admin request for legacy devices, or this app's details
     * page otherwise. The order matters, because the launcher-only case can also satisfy the
     * legacy check.
     */
    private void onDeviceSettingsClick(View view) {
        if (isLauncherOnly()) {
            LauncherControl.openHomeSettings();
        } else if (isLegacyDevice()) {
            requestDeviceAdmin();
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    /**
     * Fetches assignments for the current date, formatted by DateUtils, and shows them in a list
     * dialog. A null result and a network error both hide the spinner and show the same load-error
     * toast.
     */
    private void onTrackDeviceClick(View view) {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance().getAssignments(
                new OnApiResponse() {
                    @Override
                    public void onResult(Object assignmentsObject) {
                        Assignments assignments = (Assignments) assignmentsObject;
                        runOnUiThread(() -> showAssignments(assignments));
                    }

                    @Override
                    public void onError(String errorMessage) {
                        runOnUiThread(this::showLoadError);
                    }

                    private void showLoadError() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MainActivity.this, R.string.error_assignment_load, Toast.LENGTH_SHORT).show();
                    }

                    private void showAssignments(Assignments assignments) {
                        progressBar.setVisibility(View.GONE);
                        if (assignments != null) {
                            showAssignmentList(assignments.getContent());
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.error_assignment_load, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                DateUtils.formatDate(System.currentTimeMillis()));
    }


    /**
     * Sets the given drawable as the system wallpaper. An IOException is only printed, and the
     * caller goes on to record the background as set.
     */
    private void setWallpaper(int resource) {
        WallpaperManager wpm = WallpaperManager.getInstance(this);
        try {
            wpm.setResource(resource);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each wallpaper thumbnail passes its own drawable to applyWallpaper, which also swaps the
     * icon pack and re-runs the wizard.
     */
    private void onWallpaper1Click(View view ) {
        applyWallpaper(R.drawable.wallpaper_1);
    }
    private void onWallpaper2Click(View view) {
        applyWallpaper(R.drawable.wallpaper_2);
    }
    private void onWallpaper3Click(View view) {
        applyWallpaper(R.drawable.wallpaper_3);
    }
    private void onWallpaper4Click(View view) {
        applyWallpaper(R.drawable.wallpaper_4);
    }
    private void onWallpaper5Click(View view) {
        applyWallpaper(R.drawable.wallpaper_5);
    }
    private void onWallpaper6Click(View view) {
        applyWallpaper(R.drawable.wallpaper_6);
    }

    /**
     * Binds every view and wires the static listeners. It must run after setContentView, because
     * each findViewById here needs the inflated layout.
     */
    private void setupViews() {
        this.setupTitle = findViewById(R.id.textSetupTitle);
        this.supportSpinner = findViewById(R.id.supportList);
        String[] texts = new String[] { "support@helpdesk.example", "HELP" };
        // getCount is fixed at 1, so the dropdown lists only the first entry. The second entry
        // stays reachable by index as a placeholder selection.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, R.layout.support_spinner_text, texts) {
            @Override
            public int getCount() {
                return 1;
            }
        };
        this.supportSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the placeholder. setSelection(1) below fires this callback with
                // it, and the early return keeps that from doing anything.
                if (position == 1) {
                    return;
                }
                String emailSelected = parent.getItemAtPosition(position).toString();
                // Position 0 opens a chooser for an email to the first entry. The selection is
                // then put back on the placeholder, so choosing the first entry again changes the
                // selection and fires the callback again.
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailSelected });
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, "Send email..."));
                    supportSpinner.setSelection(1);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.supportSpinner.setAdapter(spinnerArrayAdapter);
        this.supportSpinner.setSelection(1);
        this.setupButton = findViewById(R.id.buttonSetup);
        this.progressBar = findViewById(R.id.progressSetup);
        this.loginForm = findViewById(R.id.formSetup);
        this.parentPanel = findViewById(R.id.listDevice);
        this.parentEmailInput = findViewById(R.id.editTextParent);
        this.parentPasswordInput = findViewById(R.id.editTextPassword);
        this.parentSubmitButton = findViewById(R.id.buttonParentSubmit);
        this.newNamePanel = findViewById(R.id.profileSetup);
        this.newNameInput = findViewById(R.id.editTextDeviceName);
        this.newNameSubmitButton = findViewById(R.id.buttonNameSubmit);
        this.existingNamePanel = findViewById(R.id.listDeviceCode);
        this.deviceCodeInput = findViewById(R.id.editTextDeviceCode);
        this.deviceCodeSubmitButton = findViewById(R.id.buttonDeviceSubmit);
        this.deviceListButton = findViewById(R.id.buttonDeviceExpand);
        this.countryCodeSpinner = findViewById(R.id.popupSpinner);
        this.prefixInput = findViewById(R.id.editTextNationality);
        this.areaInput = findViewById(R.id.editTextArea);
        this.phoneInput = findViewById(R.id.editTextPhone);
        this.wallpaper1 = findViewById(R.id.imageWallpaper_1);
        this.wallpaper2 = findViewById(R.id.imageWallpaper_2);
        this.wallpaper3 = findViewById(R.id.imageWallpaper_3);
        this.wallpaper4 = findViewById(R.id.imageWallpaper_4);
        this.wallpaper5 = findViewById(R.id.imageWallpaper_5);
        this.wallpaper6 = findViewById(R.id.imageWallpaper_6);
        this.wallpaper1.setOnClickListener(v -> onWallpaper1Click(v));
        this.wallpaper2.setOnClickListener(v -> onWallpaper2Click(v));
        this.wallpaper3.setOnClickListener(v -> onWallpaper3Click(v));
        this.wallpaper4.setOnClickListener(v -> onWallpaper4Click(v));
        this.wallpaper5.setOnClickListener(v -> onWallpaper5Click(v));
        this.wallpaper6.setOnClickListener(v -> onWallpaper6Click(v));
        TextView versionName = findViewById(R.id.textVersion);
        // Shows the installed version name, with a '+' appended when the app is not the store
        // build that ProtectionManager reports as GMS. If the package info cannot be found, the
        // label is hidden.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            if (!ProtectionManager.getInstance().isGmsStore()) {
                version = version + '+';
            }
            versionName.setText(getString(R.string.version_name, version));
        } catch (PackageManager.NameNotFoundException e) {
            versionName.setVisibility(View.INVISIBLE);
        }
        this.resetImage = findViewById(R.id.image_0);
        this.resetImage.setOnClickListener(view -> onResetClick(view));
        // The tracking label and the action button both read track_device. ConfigReceiver repeats
        // these two calls when a new configuration arrives.
        refreshTrackingLabel();
        initTrackButton();

        // This adapter hides its last item by reporting one entry fewer. That last item is the
        // prompt text, added after the codes below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item) {
            @Override
            public int getCount() {
                return (super.getCount() - 1); // don't display last entry in list
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // getCount() equals the index of the hidden prompt. When the spinner renders that
                // item as its selection, the text is cleared and the prompt is shown as a hint.
                if (position == getCount()) {
                    ((TextView)v.findViewById(android.R.id.text1)).setText("");
                    ((TextView)v.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
                }
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // With N codes the adapter holds N+1 items and reports N, so setSelection(getCount())
        // selects index N, the prompt. The spinner starts on the hint rather than on a real code.
        String[] codes = getResources().getStringArray(R.array.spinner_code);
        for (String code : codes) {
            adapter.add(code);
        }
        adapter.add(getString(R.string.spinner_prompt));
        this.countryCodeSpinner.setAdapter(adapter);
        this.countryCodeSpinner.setSelection(adapter.getCount()); //display hint
        this.countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Recolors the selected item's view white. Any failure is logged to the sync
                    // manager and to Crashlytics, and selection handling still continues.
                    View child = parent.getChildAt(0);
                    if (child != null) {
                        ((TextView) child).setTextColor(Color.WHITE);
                    }
                } catch (Exception e) {
                    DeviceSyncManager.getInstance().logError(TAG, "spnVendor.onItemSelected", e);
                    try {
                        String msg = TAG + ":spnVendor.onItemSelected:" + e;
                        FirebaseCrashlytics.getInstance().log(msg);
                        FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
                    } catch (Exception ex) {
                        // ignore
                    }
                }
                // Only the first two positions write a fixed prefix into the prefix field. Any
                // other selection, including the prompt, leaves the field as typed. setText fires
                // the field's text watcher, which refreshes the submit state.
                if (position == 0) {
                    prefixInput.setText("381");
                } else if (position == 1) {
                    prefixInput.setText("382");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, and setupViews below depends on it.
        setContentView(R.layout.activity_setup);
        super.onCreate(savedInstanceState);
        // Both actions are names qualified by ProtectionManager. ConfigReceiver compares incoming
        // actions against the same qualified names, so the two lists must stay in step.
        ProtectionManager.getInstance().refreshServices();
        this.configReceiver = new ConfigReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ProtectionManager.getInstance().qualifyName("onGetConfigReceivedBroadcast"));
        intentFilter.addAction(ProtectionManager.getInstance().qualifyName("onAssignmentTimeReceivedBroadcast"));
        this.registerReceiver(this.configReceiver, intentFilter);
        setupViews();
    }

    /**
     * Brings back the wallpaper picker and hides the main layout, the home container and all three
     * form panels. It is reached by tapping the reset image.
     */
    protected void resetLayout() {
        findViewById(R.id.layoutWallpapers).setVisibility(View.VISIBLE);
        getMainLayout().setVisibility(View.GONE);
        setMainContainerVisibility(View.GONE);
        setDeviceListVisibility(View.GONE);
        setProfileVisibility(View.GONE);
        setListVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Restarts the tracking view if tracking is active, unregisters the receiver and clears
        // both AppUsageTracker listeners. Clearing them stops callbacks from reaching this
        // destroyed activity.
        super.onDestroy();
        if (ProtectionManager.getInstance().isTrackingActive()) {
            ProtectionManager.getInstance().restartView();
        }
        if (this.configReceiver != null) {
            this.unregisterReceiver(this.configReceiver);
        }
        AppUsageTracker.getInstance().setControlListener(null);
        AppUsageTracker.getInstance().setAssignmentListener(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onPostResume reads the extras of the newest launch
        // instead of the first one.
        setIntent(intent);
    }

    /**
     * Loads one assignment by id and shows it, but only while track_device is set. Errors are
     * ignored, so a failed load shows nothing.
     */
    public void fetchAssignment(int assignmentId) {
        if (Preferences.getInstance().getBoolean("track_device")) {
            MainActivity activity = this;
            ApiClient.getInstance().getAssignment(
                    new OnApiResponse() {
                        @Override
                        public void onResult(Object assignmentObject) {
                            Assignment assignment = (Assignment) assignmentObject;
                            runOnUiThread(() -> showAssignment(assignment));
                        }

                        private void showAssignment(Assignment assignment) {
                            AssignmentNavigator.showAssignment(assignment, activity);
                        }

                        @Override
                        public void onError(String errorMessage) {
                        }
                    }, assignmentId);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Handles at most one extra per resume: an assignment id takes priority over an assignment
        // time.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(FcmHandler.EXTRA_ASSIGNMENT_ID)) {
                int assignmentId = intent.getIntExtra(FcmHandler.EXTRA_ASSIGNMENT_ID, -1);
                // Each extra is removed before use, so a later resume with the same intent does
                // not open it again. A missing or negative id gives -1 and is skipped.
                intent.removeExtra(FcmHandler.EXTRA_ASSIGNMENT_ID);
                if (assignmentId > -1) {
                    fetchAssignment(assignmentId);
                }
            } else if (intent.hasExtra("ASGMT_TIME_")) {
                String pickedDuration = intent.getStringExtra("ASGMT_TIME_");
                // A null duration string is removed but not shown.
                intent.removeExtra("ASGMT_TIME_");
                if (pickedDuration != null) {
                    AssignmentNavigator.showAssignmentTime(pickedDuration, this);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stepManager = new StepManager();
        // One watcher serves the prefix, area and phone fields alike.
        TextWatcher submitStateWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        };
        if (this.prefixInput != null) {
            this.prefixInput.addTextChangedListener(submitStateWatcher);
        }
        if (this.areaInput != null) {
            this.areaInput.addTextChangedListener(submitStateWatcher);
        }
        if (this.phoneInput != null) {
            this.phoneInput.addTextChangedListener(submitStateWatcher);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.checkUserAndUpdateUI();
        if (Preferences.getInstance().getBoolean("track_device")) {
            AppUsageTracker.getInstance().setControlListener(
                    (tag, type, control) -> onAppControl(tag, type, control));
        }
    }

    /**
     * Shows the tag of each app-control event in the status label; the type and control are not
     * used.
     */
    private void onAppControl(String tag, String type, ApplicationControl control) {
        showStatusMessage(tag);
    }

    /**
     * Each store or browser check reads its package name from resources and applies the
     * isAppInstalled test.
     */
    private boolean hasPlayStore(Context context) {
        return isAppInstalled(context, this.getString(R.string.play_store_package));
    }

    private boolean hasAppMarket(Context context) {
        return isAppInstalled(context, this.getString(R.string.app_market_package));
    }

    private boolean hasSafeBrowser(Context context) {
        return isAppInstalled(context, this.getString(R.string.safe_browser_package));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            DeviceSyncManager.getInstance().logDebug(TAG + "ProtecthorRegistration", "checkLauncherSetup", "set launcher done");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                int deniedCount = 0;
                boolean granted = false;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    } else {
                        deniedCount++;
                        // When all permissions are denied, the user sees a toast, FcmHandler is
                        // told, and the app details page opens so permissions can be granted by
                        // hand.
                        if (deniedCount == grantResults.length) {
                            Toast.makeText(MainActivity.this, R.string.required_permissions, Toast.LENGTH_LONG).show();
                            FcmHandler.getInstance().onPermissionDenied(MainActivity.this);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                        }
                    }
                }
                if (granted) {
                    // Device info is sent only after at least one grant and only when a user token
                    // is already stored.
                    String token = Preferences.getInstance().getString("user_token");
                    if (token != null && !token.isEmpty()) {
                        JSONObject requestBody = new JSONObject(DeviceUtils.getDeviceInfoJson());
                        ApiClient.getInstance().sendDeviceInfo(requestBody);
                    }
                }
            }
            // Runs even when grantResults is empty, as it is when the request is interrupted, so
            // tracking services and the wizard always refresh after a request.
            ProtectionManager.getInstance().manageTrackingServices();
            checkUserAndUpdateUI();
        }
    }

    protected RelativeLayout getMainLayout() {
        return findViewById(R.id.container_main);
    }

    private void requestPermissions(String[] permissions, View view) {
        // Uses request code 1, the code onRequestPermissionsResult handles. The view argument is
        // not used.
        ActivityCompat.requestPermissions(MainActivity.this, permissions, 1);
    }

    /**
     * Binds the home container views and sets the action button by track_device: while tracking,
     * it lists assignments; otherwise it opens device settings. The info texts get link movement
     * so links in them can be tapped.
     */
    protected void initTrackButton() {
        mainContainer = findViewById(R.id.mainContainer);
        statusText = findViewById(R.id.progressStatus);
        actionButton = findViewById(R.id.buttonOpenTrack);
        infoText = findViewById(R.id.textInfo);
        trackInfoText = findViewById(R.id.trackInfo);
        if (Preferences.getInstance().getBoolean("track_device")) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.assignment_button_title));
            actionButton.setOnClickListener(v -> onTrackDeviceClick(v));
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.open_settings));
            actionButton.setOnClickListener(v -> onDeviceSettingsClick(v));
        }
        infoText.setMovementMethod(LinkMovementMethod.getInstance());
        trackInfoText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void logRegistration(String method, String message) {
        DeviceSyncManager.getInstance().logDebug(TAG + "ProtecthorRegistration", method, message);
    }

    protected void checkUserAndUpdateUI() {
        // The registration_active flag is false unless a step remains. It is set to true just
        // below once a current step is found.
        Preferences.getInstance().putBoolean("registration_active", false);
        RegistrationStep currentStep = stepManager.getCurrentStep();
        if (currentStep != null) {
            logRegistration("checkUserAndUpdateUI", currentStep.name() + " : " + currentStep.getStepId());
            if (loginForm != null) {
                loginForm.setVisibility(View.INVISIBLE);
            }
            Preferences.getInstance().putBoolean("registration_active", true);
            String token = Preferences.getInstance().getString("user_token");
            switch (currentStep) {
                // Prompts until usage access is granted. Because completeStep re-runs the wizard
                // first, the one-time full sync starts only after the later steps have been
                // checked. It needs usage access, tracking on and no app list sent yet.
                case SET_USAGE_STATS:
                    if (!DeviceUtils.isUsageAccessGranted()) {
                        pendingStep = currentStep;
                        showStep(getString(R.string.setup_usage_stats), getString(R.string.grant_action));
                        setupButton.setOnClickListener(view -> onUsageAccessClick(currentStep, view));
                    } else {
                        completeStep(currentStep);
                        if (DeviceUtils.isUsageAccessGranted() && !Preferences.getInstance().getBoolean("appListSent") && Preferences.getInstance().getBoolean("track_device")) {
                            DeviceSyncManager.getInstance().syncAll();
                        }
                    }
                    break;
                case SET_LOCATION_PERMISSION:
                    // The result comes through a callback from ProtectionManager, so this step can
                    // finish without user action. When location is missing, the button opens
                    // location settings and starts the navigator.
                    registerPermissionCallback(new PermissionCallback() {
                        @Override
                        public void onPermissionMissing() {
                            pendingStep = currentStep;
                            showStep(getString(R.string.setup_location), getString(R.string.location_action));
                            setupButton.setOnClickListener(view -> openLocationSettings(currentStep, view));
                        }

                        @Override
                        public void onPermissionGranted() {
                            completeStep(currentStep);
                        }

                        private void openLocationSettings(RegistrationStep step, View view) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            getStepNavigator().start(step);
                        }
                    });
                    break;
                case SET_OVERLAY_DRAW_PERMISSION:
                    // When the overlay permission check fails, the user is prompted only on
                    // Android M or later and only when canDrawOverlays is also false; otherwise
                    // the step completes.
                    if (!DeviceUtils.hasOverlayPermission(getApplicationContext())) {
                        boolean hasOverlay = DeviceUtils.canDrawOverlays(getApplicationContext());
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasOverlay) {
                            pendingStep = currentStep;
                            showStep(getString(R.string.setup_overlay), getString(R.string.setup_overlay_action));
                            setupButton.setOnClickListener(view -> onOverlayClick(currentStep, view));
                        } else {
                            completeStep(currentStep);
                        }
                    } else if (!Preferences.getInstance().getBoolean("prefs_android_10_overlay_ft", false)) {
                        // When the overlay permission already holds, the user is still prompted
                        // once until the follow-up flag is set. onOverlayFtClick sets that flag.
                        pendingStep = currentStep;
                        showStep(getString(R.string.setup_overlay), getString(R.string.setup_overlay_action));
                        setupButton.setOnClickListener(view -> onOverlayFtClick(currentStep, view));
                    } else {
                        completeStep(currentStep);
                    }
                    break;
                case SET_NOTIFICATIONS_ACCESS:
                    // Prompts only when there is no overlay permission, no pending notification
                    // access, the listener is not enabled for this package and the release is M or
                    // later. Every other case completes the step.
                    if (!DeviceUtils.hasOverlayPermission(getApplicationContext())
                            && AppSelector.getInstance().getPendingNotificationAccess(this) == null) {
                            if (!NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext()).contains(getPackageName())
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (notificationAccessAttempts == 0) {
                                    showStep(getString(R.string.setup_write_settings), getString(R.string.grant_access_action));
                                } else if (notificationAccessAttempts > 0) {
                                    showStep(getString(R.string.setup_write_settings_retry), getString(R.string.grant_access_action));
                                }
                                pendingStep = currentStep;
                                setupButton.setOnClickListener(view -> onNotificationAccessClick(currentStep, view));
                            } else {
                                completeStep(currentStep);
                            }
                    } else {
                        completeStep(currentStep);
                    }
                    break;
                case SET_PERMISSIONS:
                    // Prompts while any permission from AppSelector is missing. The button
                    // requests exactly the array computed here, so permissions that become missing
                    // later are picked up on the next check.
                    String[] permissions = AppSelector.getInstance().getMissingPermissions(this);
                    if (permissions.length > 0) {
                        pendingStep = currentStep;
                        showStep(getString(R.string.setup_permissions), getString(R.string.request_permissions));
                        if (setupButton != null) {
                            setupButton.setOnClickListener(view -> requestPermissions(permissions, view));
                        }
                    } else {
                        completeStep(currentStep);
                    }
                    break;
                case SET_ACTIVATION:
                    // A stored token skips activation. Otherwise the phone form is shown, the
                    // button state is set from the current inputs and focus goes to the area
                    // field. The button only completes the step; the typed values are used later
                    // by REGISTER.
                    if (token != null && !token.isEmpty()) {
                        completeStep(currentStep);
                    } else {
                        if (loginForm != null) {
                            loginForm.setVisibility(View.VISIBLE);
                            updateSubmitState();
                            areaInput.requestFocus();
                        }
                        showStep(getActivationTitle(), getString(R.string.nextButton));
                        pendingStep = currentStep;
                        setupButton.setOnClickListener(view -> onActivationClick(currentStep, view));
                    }
                    break;
                case SET_EMAIL:
                    // Skipped when a token exists or a parent profile is already loaded. Otherwise
                    // the parent login panel is shown and its submit button is bound.
                    if ((token != null && !token.isEmpty()) || DeviceSyncManager.getInstance().getParentProfile() != null) {
                        completeStep(currentStep);
                    } else {
                        if (parentPanel != null) {
                            setDeviceListVisibility(View.VISIBLE);
                        }
                        pendingStep = currentStep;
                        parentSubmitButton.setOnClickListener(view -> onParentSubmit(currentStep, view));
                    }
                    break;
                case SET_NEW_NAME:
                    // Prompts for a new name only when there is no token, no child device yet, and
                    // a loaded parent profile marked as a new user. An existing user skips this
                    // step and is handled by SET_EXISTING_NAME.
                    if ((token != null && !token.isEmpty()) || childDevice != null
                            || DeviceSyncManager.getInstance().getParentProfile() == null
                            || !DeviceSyncManager.getInstance().getParentProfile().isNewUser()) {
                        completeStep(currentStep);
                    } else {
                        runOnUiThread(this::showNewNameForm);
                        pendingStep = currentStep;
                        newNameSubmitButton.setOnClickListener(view -> onNewNameSubmit(currentStep, view));
                    }
                    break;
                case SET_EXISTING_NAME:
                    // The mirror of the previous step: prompts only for a loaded parent profile
                    // that is not a new user. The device can be chosen from a list of the
                    // profile's device names or entered by code.
                    if ((token != null && !token.isEmpty()) || childDevice != null
                            || DeviceSyncManager.getInstance().getParentProfile() == null
                            || DeviceSyncManager.getInstance().getParentProfile().isNewUser()) {
                        completeStep(currentStep);
                    } else {
                        runOnUiThread(this::showExistingNames);
                        pendingStep = currentStep;
                        deviceListButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<String> names = new ArrayList<>();
                                for (Device device : DeviceSyncManager.getInstance().getParentProfile().getDevices()) {
                                    names.add(device.getName());
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.select_dialog_singlechoice);
                                arrayAdapter.addAll(names);
                                builder.setNegativeButton(MainActivity.this.getString(R.string.dialog_cancel), (dialog, which) -> dialog.dismiss());
                                builder.setAdapter(arrayAdapter, (dialog, position) -> selectDevice(arrayAdapter, currentStep, dialog, position));
                                builder.show();
                            }
                            private void selectDevice(final ArrayAdapter<String> arrayAdapter, final RegistrationStep step, final DialogInterface dialog, int position) {
                                // The chosen name is passed to loadChildDevice as the code for the
                                // child-device request.
                                loadChildDevice(step, arrayAdapter.getItem(position));
                            }
                        });
                        deviceCodeSubmitButton.setOnClickListener(view -> onDeviceCodeSubmit(currentStep, view));
                    }
                    break;
                case REGISTER:
                    // Registers only when there is no token and a child device has been chosen.
                    // The serial is the prefix text followed by the area text, for example "12"
                    // and "345" give "12345". Registration success then fetches the device config,
                    // and only a successful config fetch completes the step.
                    if ((token != null && !token.isEmpty()) || childDevice == null) {
                        completeStep(currentStep);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        MainActivity activity = this;
                        String deviceSerial = mPhonePrefix + mPhoneArea;
                        DeviceSyncManager.getInstance().registerDevice(
                                childDevice.getDeviceUid(), deviceSerial, mPhoneNumber, ProtectionManager.getInstance().isAlternateStore(),
                                new OnApiResponse() {
                                    @Override
                                    public void onError(String errorMessage) {
                                        if (!activity.isFinishing()) {
                                            activity.runOnUiThread(() -> showRegisterError(errorMessage));
                                        }
                                    }

                                    @Override
                                    public void onResult(Object responseObject) {
                                        DeviceSyncManager.getInstance().fetchDeviceConfig(
                                            new OnApiResponse() {
                                                @Override
                                                public void onError(String errorMessage) {
                                                    if (!activity.isFinishing()) {
                                                        activity.runOnUiThread(() -> showRegisterResultError(errorMessage));
                                                    }
                                                }

                                                @Override
                                                public void onResult(Object responseObject) {
                                                    if (!activity.isFinishing()) {
                                                        activity.runOnUiThread(() -> finishRegistration(currentStep));
                                                    }
                                                }

                                                private void showRegisterResultError(String errorMessage) {
                                                    progressBar.setVisibility(View.GONE);
                                                    if (errorMessage != null && !errorMessage.isEmpty()) {
                                                        AssignmentNavigator.showErrorDialog(activity, errorMessage);
                                                    }
                                                }
                                                private void finishRegistration(RegistrationStep step) {
                                                    progressBar.setVisibility(View.GONE);
                                                    completeStep(step);
                                                }
                                            });
                                    }
                                    private void showRegisterError(String errorMessage) {
                                        progressBar.setVisibility(View.GONE);
                                        if (errorMessage != null && !errorMessage.isEmpty()) {
                                            AssignmentNavigator.showErrorDialog(activity, errorMessage);
                                        }
                                    }
                                });
                    }
                    break;
                case SET_ADMIN:
                    // Prompts for device admin only while tracking is on and admin is inactive.
                    // Otherwise it stores user_state 1 and completes the step.
                    if (Preferences.getInstance().getBoolean("track_device") && !DeviceAdminUtils.isAdminActive()) {
                        pendingStep = currentStep;
                        showStep(getString(R.string.add_device_admin), getString(R.string.admin_action));
                        setupButton.setOnClickListener(view -> onAdminGranted(currentStep, view));
                    } else {
                        Preferences.getInstance().putInt("user_state", 1);
                        completeStep(currentStep);
                    }
                    break;
                case  SET_LAUNCHER:
                    // Prompts until this app is the default launcher, when tracking is on. Once it
                    // is, the first wallpaper is applied if no background was set yet.
                    // applyWallpaper stores background_set before it re-runs the wizard, so that
                    // nested run does not apply the wallpaper again.
                    if (Preferences.getInstance().getBoolean("track_device") && !LauncherControl.isDefaultLauncher()) {
                        pendingStep = currentStep;
                        showStep(getString(R.string.setup_launcher), getString(R.string.set_launcher_action));
                        setupButton.setOnClickListener(view -> onLauncherSet(view));
                    } else {
                        if (Preferences.getInstance().getBoolean("track_device") && !Preferences.getInstance().getBoolean("background_set")) {
                            applyWallpaper(R.drawable.wallpaper_1);
                        }
                        completeStep(currentStep);
                    }
                    break;
                case SET_BROWSER:
                    // Prompts to install the safe browser only when tracking is on, no earlier
                    // install error was stored, the browser is absent and a store is present.
                    // Otherwise the step completes and tracking services and the event receiver
                    // are started.
                    if (Preferences.getInstance().getBoolean("track_device")
                            && !Preferences.getInstance().getBoolean("error_safe_browser_install")
                            && !hasSafeBrowser(getApplicationContext())
                            && (hasPlayStore(getApplicationContext()) || hasAppMarket(getApplicationContext()))) {
                        pendingStep = currentStep;
                        showStep(getString(R.string.setup_browser), getString(R.string.browser_action));
                        setupButton.setOnClickListener(view -> onBrowserInstallClick(currentStep, view));
                    } else {
                        completeStep(currentStep);
                        ProtectionManager.getInstance().manageTrackingServices();
                        ProtectionManager.getInstance().registerEventReceiver();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // No step remains. The shared complete flag is set, the home container is shown with
            // the wizard panels hidden, the navigator is stopped, and tracking services and the
            // event receiver are started.
            StepManager.complete = true;
            getMainLayout().setVisibility(View.GONE);
            setMainContainerVisibility(View.VISIBLE);
            setSpinnerVisibility(View.GONE);
            setDeviceListVisibility(View.GONE);
            setListVisibility(View.GONE);
            setProfileVisibility(View.GONE);
            logRegistration("checkUserAndUpdateUI", "finished");
            getStepNavigator().stop();
            ProtectionManager.getInstance().manageTrackingServices();
            ProtectionManager.getInstance().registerEventReceiver();
        }
    }

    /**
     * Activation needs no server call at this point, so the button only completes the step once
     * the submit state has enabled it.
     */
    private void onActivationClick(RegistrationStep step, View view) {
        completeStep(step);
    }

    protected void setMainContainerVisibility(final int visibility) {
        this.mainContainer.setVisibility(visibility);
    }

    protected void setSpinnerVisibility(final int visibility) {
        this.supportSpinner.setVisibility(visibility);
    }

    /**
     * Showing any one of the three panels hides the others, the main layout, the support spinner
     * and the wallpaper picker. Hiding only hides the panel itself, so the panels' calls to each
     * other with GONE never cascade or recurse.
     */
    protected void setDeviceListVisibility(final int visibility) {
        this.parentPanel.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            getMainLayout().setVisibility(View.GONE);
            setMainContainerVisibility(View.GONE);
            setSpinnerVisibility(View.GONE);
            setProfileVisibility(View.GONE);
            setListVisibility(View.GONE);
            findViewById(R.id.layoutWallpapers).setVisibility(View.GONE);
        }
    }

    protected void setListVisibility(final int visibility) {
        this.existingNamePanel.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            getMainLayout().setVisibility(View.GONE);
            setMainContainerVisibility(View.GONE);
            setSpinnerVisibility(View.GONE);
            setDeviceListVisibility(View.GONE);
            setProfileVisibility(View.GONE);
            findViewById(R.id.layoutWallpapers).setVisibility(View.GONE);
        }
    }

    /**
     * Both are posted with runOnUiThread from the name steps, so the panel switch runs as a
     * separate task on the UI thread.
     */
    private void showNewNameForm() {
        setProfileVisibility(View.VISIBLE);
    }

    private void showExistingNames() {
        setListVisibility(View.VISIBLE);
    }

    protected void setProfileVisibility(final int visibility) {
        this.newNamePanel.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            getMainLayout().setVisibility(View.GONE);
            setMainContainerVisibility(View.GONE);
            setSpinnerVisibility(View.GONE);
            setDeviceListVisibility(View.GONE);
            setListVisibility(View.GONE);
            findViewById(R.id.layoutWallpapers).setVisibility(View.GONE);
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Supplies the activation prompt title; it is protected so a subclass can replace it.
     */
    protected String getActivationTitle() {
        return this.getString(R.string.activation_title);
    }

    private void onResetClick(View view) {
        resetLayout();
    }

    void applyWallpaper(int resource) {
        // Hides the picker and saves the current icon pack in IconPackStore before replacing it
        // with the pack named by the app's own package string. The new pack is applied
        // asynchronously, the wallpaper is set, both background flags are recorded and the wizard
        // is re-run.
        findViewById(R.id.layoutWallpapers).setVisibility(View.GONE);
        IconPackStore.saveIconPack(CustomIconUtils.getCurrentPack(getApplicationContext()));
        CustomIconUtils.setCurrentPack(getApplicationContext(), "com.oblarix.protecthor");
        CustomIconUtils.applyIconPackAsync(getApplicationContext());
        setWallpaper(resource);
        Preferences.getInstance().putBoolean("background_set", true);
        IconPackStore.setBackgroundApplied(true);
        checkUserAndUpdateUI();
    }

    /**
     * Reacts to the two broadcasts registered in onCreate. A config broadcast re-runs the wizard,
     * refreshes the tracking label and button, and installs the status listener. An
     * assignment-time broadcast installs only the assignment listener.
     */
    class ConfigReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ProtectionManager.getInstance().qualifyName("onGetConfigReceivedBroadcast").equals(intent.getAction())) {
                checkUserAndUpdateUI();
                refreshTrackingLabel();
                initTrackButton();
                AppUsageTracker.getInstance().setControlListener(
                        (tag, type, control) -> onConfigStatus(tag, type, control));
            } else if (ProtectionManager.getInstance().qualifyName("onAssignmentTimeReceivedBroadcast").equals(intent.getAction())) {
                AppUsageTracker.getInstance().setAssignmentListener(
                        (tag, type, control) -> onAssignmentStatus(tag, type, control));
            }
        }
        private void onConfigStatus(String tag, String type, ApplicationControl control) {
            showStatusMessage(tag);
        }
        private void onAssignmentStatus(String tag, String type, ApplicationControl control) {
            showStatusMessage(tag);
        }
    }

    protected void completeStep(RegistrationStep step) {
        // The step is looked up again by id and compared by identity with pendingStep. Only steps
        // that were actually shown to the user are logged, so steps completed without a prompt
        // leave no install log. The navigator is then stopped, the step is marked done and the
        // wizard moves on.
        if (stepManager.getStep(step.getStepId()) == pendingStep) {
            DeviceSyncManager.getInstance().addInstallStepLog(new InstallStepLog(pendingStep.getStepId()));
            pendingStep = null;
        }
        getStepNavigator().stop();
        stepManager.markStep(step, true);
        checkUserAndUpdateUI();
    }

    protected void showStep(String demand, String action) {
        // Shows the generic prompt layout, with title and button text from the arguments, and
        // hides the home container, all three form panels and the wallpaper picker. The support
        // spinner stays visible so help remains reachable during setup.
        getMainLayout().setVisibility(View.VISIBLE);
        setMainContainerVisibility(View.GONE);
        setDeviceListVisibility(View.GONE);
        setProfileVisibility(View.GONE);
        setListVisibility(View.GONE);
        setSpinnerVisibility(View.VISIBLE);
        findViewById(R.id.layoutWallpapers).setVisibility(View.GONE);
        this.setupTitle.setText(demand);
        this.setupButton.setText(action);
    }

    protected void showAssignmentList(List<Assignment> list) {
        // The list must be an ArrayList, both for the cast and for putParcelableArrayList. The
        // dialog reads it from its arguments under the given key.
        ArrayList<Assignment> assignedPackages = (ArrayList<Assignment>)list;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("args_assignment_list_", assignedPackages);
        DialogFragment dialog = new AssignmentListDialog();
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "assignment_list_dialog_fragment_");
    }

    private void registerPermissionCallback(PermissionCallback callback) {
        // ProtectionManager decides whether location is enabled and calls back either
        // onPermissionMissing or onPermissionGranted.
        ProtectionManager.getInstance().checkLocationEnabled(callback);
    }

    protected StepNavigator getStepNavigator() {
        // All handlers share the navigator held by ProtectionManager, so start and stop calls from
        // any step act on the same instance.
        return ProtectionManager.getInstance().getStepNavigator();
    }
}
