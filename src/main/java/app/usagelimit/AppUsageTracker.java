/*
 * Finds the device-wide usage control stored as JSON under "applicationControls" and works out how
 * much usage is left today. postFetchRemainingTime runs on a single background thread. There it
 * reads the control and computes the time left, either from daily minutes against today's
 * foreground usage or from an hour-by-hour allowance string. It passes the same result to the
 * caller's callback and to both registered listeners, and posted fetches run one at a time in
 * posting order.
 */
package app.usagelimit;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oblarix.protecthor.ProtectionManager;
import com.oblarix.protecthor.repository.model.ApplicationControl;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.util.DateUtils;
import storage.Preferences;

/**
 * Computes the time left under the device-wide usage control of the stored config.
 */
public class AppUsageTracker {
    public interface ControlListener {
        void onControl(String time, String type, ApplicationControl control);
    }

    private static final AppUsageTracker INSTANCE = new AppUsageTracker();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile ControlListener controlListener;
    private volatile ControlListener assignmentListener;

    public static AppUsageTracker getInstance() {
        return INSTANCE;
    }

    public void setControlListener(ControlListener listener) {
        controlListener = listener;
    }

    public void setAssignmentListener(ControlListener listener) {
        assignmentListener = listener;
    }

    /**
     * Off the main thread: answers the time left ("HH:mm", null without a device-wide control),
     * the control's type and the control, to the callback and to the listeners.
     */
    public void postFetchRemainingTime(ControlListener callback) {
        executor.execute(() -> {
            ApplicationControl control = getDeviceControl();
            String type = control == null ? null : control.getControlType();
            String time = control == null ? null : getRemainingTime(control);
            // Null entries are skipped, so the callback may be null. The listeners are read when
            // the task runs, so a listener set after posting still receives this result.
            for (ControlListener listener : new ControlListener[] {callback, controlListener, assignmentListener}) {
                if (listener != null) {
                    listener.onControl(time, type, control);
                }
            }
        });
    }

    private ApplicationControl getDeviceControl() {
        String json = Preferences.getInstance().getString("applicationControls");
        List<ApplicationControl> controls = json == null ? null
                : new Gson().fromJson(json, new TypeToken<List<ApplicationControl>>() {}.getType());
        if (controls != null) {
            for (ApplicationControl control : controls) {
                // The first control with no package name is taken as the device-wide one; controls
                // tied to a single app are passed over.
                if (control.getPackageName() == null) {
                    return control;
                }
            }
        }
        return null;
    }

    private String getRemainingTime(ApplicationControl control) {
        long now = System.currentTimeMillis();
        if ("CONTROL_BY_TIME".equals(control.getControlType())) {
            // A missing limit counts as zero minutes. Example: a 90-minute limit with 30 minutes
            // used leaves 60 minutes, and usage above the limit is clamped to zero instead of
            // going negative.
            long limit = TimeUnit.MINUTES.toMillis(control.getTimeLimit() == null ? 0 : control.getTimeLimit());
            return DateUtils.formatDuration(Math.max(0, limit - getForegroundTimeToday(now)));
        }
        if ("CONTROL_BY_HOUR".equals(control.getControlType())) {
            int[] boundaries = getHourBoundaries(control);
            // Outside the allowed hours, no time is left.
            if (boundaries[0] == 0) {
                return "00:00";
            }
            // The value 100 marks a run to midnight, which becomes hour 24 of today. Example: at
            // 14:20 with hours allowed until 18, the result is 18:00 minus 14:20, which is 3 h 40
            // min.
            int endHour = boundaries[1] == 100 ? 24 : boundaries[1];
            return DateUtils.formatDuration(startOfDay(now) + TimeUnit.HOURS.toMillis(endHour) - now);
        }
        return null;
    }

    /**
     * Today's time in the foreground of apps other than this one.
     */
    private long getForegroundTimeToday(long now) {
        Context context = ProtectionManager.getInstance().getContext();
        UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long total = 0;
        for (UsageStats stats : usageStats.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, startOfDay(now), now)) {
            // This app's own foreground time is left out, so time spent on its screens does not
            // use up the limit.
            if (!context.getPackageName().equals(stats.getPackageName())) {
                total += stats.getTotalTimeInForeground();
            }
        }
        return total;
    }

    private static long startOfDay(long millis) {
        // Uses the default time zone, so "today" follows the device's local clock.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Inside allowed hours: {1, hour the run ends}, 100 when it runs to midnight. Outside them:
     * {0, hour the next run starts}, 200 when none is left today.
     */
    public int[] getHourBoundaries(ApplicationControl control) {
        String hours = control.getHours();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean inside = isAllowed(hours, hour);
        int boundary = hour;
        // Walks forward from the current hour while the allowed state stays the same. Example:
        // with hours "000000001111111100000000", hour 10 is inside and the walk stops at 16,
        // giving {1, 16}. Hour 20 is outside and the walk runs to 24, giving {0, 200}.
        while (boundary < 24 && isAllowed(hours, boundary) == inside) {
            boundary++;
        }
        if (inside) {
            return new int[] {1, boundary == 24 ? 100 : boundary};
        }
        return new int[] {0, boundary == 24 ? 200 : boundary};
    }

    private static boolean isAllowed(String hours, int hour) {
        // A null string, an hour past the string's end, or any character other than '1' counts as
        // not allowed.
        return hours != null && hour < hours.length() && hours.charAt(hour) == '1';
    }
}
