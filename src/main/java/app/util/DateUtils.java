/*
 * Date and time helpers for the call-blocking code: fixed-pattern formatting and parsing in UTC, a
 * local time-of-day measure, a duration formatter and a weekday-name index. Each call creates its
 * own SimpleDateFormat, so no formatter state is shared between calls or threads.
 */
package app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.oblarix.protecthor.DeviceSyncManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class DateUtils {
    /**
     * Formats now as a UTC day and parses that text back, which yields the epoch millis of the
     * current UTC midnight. The 0 return covers only a null parse result.
     */
    public static long todayUtcMillis() {
        Date today;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            today = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
        } catch (ParseException e) {
            throw new RuntimeException(e.getLocalizedMessage());
        }
        if (today != null) {
            return today.getTime();
        }
        return 0;
    }

    public static String formatDate(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(millis));
    }

    /**
     * Hours are not capped at 24, and the minutes are the remainder after whole hours: 5,400,000
     * ms gives "01:30", and 90,000,000 ms gives "25:00".
     */
    public static String formatDuration(long millis) {
        return String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis), TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)));
    }

    /**
     * This measures from local midnight of today. Adding 0 days changes nothing.
     */
    public static long millisSinceMidnight(long millis) {
        // Uses the device's default time zone, unlike the UTC parsing helpers, so the result is a
        // local time of day when millis is the current time.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 0);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return millis - midnight.getTimeInMillis();
    }

    /**
     * Parses in UTC, so a time-only pattern gives millis since 00:00 (for example, "08:30:00" with
     * "HH:mm:ss" gives 30,600,000), and a date gives that date's UTC midnight. Null input or a
     * parse error returns 0. Errors are also logged and sent to Crashlytics, and any failure while
     * reporting is swallowed.
     */
    public static long parseMillis(String pattern, String value) {
        Date date = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (value != null) {
                date = simpleDateFormat.parse(value);
            }
        } catch (ParseException e) {
            DeviceSyncManager.getInstance().logError("DateTime", "getTimeMsFromString", e);
            try {
                String message = "DateTime:getTimeMsFromString:" + e;
                FirebaseCrashlytics.getInstance().log(message);
                FirebaseCrashlytics.getInstance().recordException(new Exception(message));
            } catch (Exception ignored) {
            }
        }
        if (date != null) {
            return date.getTime();
        }
        return 0;
    }

    // Monday-based index; unknown names count as Monday.
    public static int dayOfWeekIndex(String day) {
        switch (day) {
            case "TUESDAY":
                return 1;
            case "WEDNESDAY":
                return 2;
            case "THURSDAY":
                return 3;
            case "FRIDAY":
                return 4;
            case "SATURDAY":
                return 5;
            case "SUNDAY":
                return 6;
            case "MONDAY":
            default:
                return 0;
        }
    }
}
