/*
 * Decides whether a call from a given number should be blocked. isCallBlocked first checks the
 * track_device preference, then an additional profile stored as JSON, whose schedulings
 * (isScheduleActive, isDayEnabled) gate its rule list. Without an active scheduled profile, it
 * falls back to the stored call_blacklist and then call_whitelist. Numbers are compared through
 * isNumberListed, which strips service codes and normalises both sides to E.164 via toE164Number.
 * toE164Number tries each region from getCountryCodes in turn: the network country, the app's
 * configured locale and the default locale.
 */
package app.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.oblarix.protecthor.DeviceSyncManager;
import com.oblarix.protecthor.ProtectionManager;
import com.oblarix.protecthor.repository.model.AdditionalProfile;
import com.oblarix.protecthor.repository.model.PhoneNumberRule;
import com.oblarix.protecthor.repository.model.Scheduling;

import app.system.NetworkUtils;
import storage.Preferences;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class CallBlocker {
    private static final String logTag = "b";

    /**
     * Returns the regions to try when parsing numbers, in priority order: network country, then
     * app locale country, then the default locale country. addIfAbsent drops null, empty and
     * case-insensitive duplicates among the first two.
     */
    public static List getCountryCodes() {
        ArrayList candidates = new ArrayList();
        addIfAbsent(candidates, NetworkUtils.getCountryCode());
        addIfAbsent(candidates, ProtectionManager.getInstance().getContext().getResources().getConfiguration().locale.getCountry());
        ArrayList countryCodes = new ArrayList();
        Iterator candidateIterator = candidates.iterator();
        while (candidateIterator.hasNext()) {
            // new Locale("", code).getCountry() upper-cases the code, so "us" becomes "US", and
            // the exact-match check against the default region below compares normalised codes.
            countryCodes.add(new Locale("", (String) candidateIterator.next()).getCountry());
        }
        boolean hasDefault = false;
        Iterator codeIterator = countryCodes.iterator();
        while (true) {
            if (!codeIterator.hasNext()) {
                break;
            } else if (((String) codeIterator.next()).equals(Locale.getDefault().getCountry())) {
                hasDefault = true;
                break;
            }
        }
        // The default region is appended last, so it is only used when the network and app locale
        // regions give no valid parse.
        if (!hasDefault) {
            countryCodes.add(Locale.getDefault().getCountry());
        }
        return countryCodes;
    }

    /**
     * Tries the regions in getCountryCodes order and returns the first parse that libphonenumber
     * judges both valid and possible, formatted as E.164 (a leading + and the country calling
     * code). If no region qualifies, or the input is empty, the input string is returned
     * unchanged, so callers may compare raw and formatted numbers.
     */
    public static String toE164Number(String number) {
        log("getE164Number", "getE164Number: " + number);
        if (!"".equals(number)) {
            List countryCodes = getCountryCodes();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Iterator codeIterator = countryCodes.iterator();
            while (codeIterator.hasNext()) {
                Phonenumber.PhoneNumber phoneNumber = null;
                try {
                    phoneNumber = phoneUtil.parse(number, (String) codeIterator.next());
                } catch (NumberParseException e) {
                    // A parse failure for one region is only printed, and the loop goes on to the
                    // next region.
                    e.printStackTrace();
                }
                if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber) && phoneUtil.isPossibleNumber(phoneNumber)) {
                    number = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
                    break;
                }
            }
        }
        log("getE164Number", "getE164Number formatted: " + number);
        return number;
    }

    public static boolean isScheduleActive(List schedulings) {
        // The long English weekday name, for example "MONDAY" after upper-casing, which
        // dayOfWeekIndex maps to 0 to 6.
        int dayOfWeekIndex = DateUtils.dayOfWeekIndex(Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH).toUpperCase());
        long currentTimeMillis = System.currentTimeMillis();
        for (Scheduling scheduling : (List<Scheduling>) schedulings) {
            // Any one scheduling that matches is enough. All of these must hold: today's bit is
            // set in activityDays; now is after the start date; now is before the end date plus
            // 86,400,000 ms, so the whole end day counts; and the local time of day is strictly
            // between timeFrom and timeTo. For example, "08:00:00" parses to 28,800,000 ms in UTC,
            // which is compared with milliseconds since local midnight. An empty list returns
            // false.
            if (isDayEnabled(scheduling.getActivityDays().intValue(), dayOfWeekIndex) && DateUtils.parseMillis("yyyy-MM-dd", scheduling.getStartDate()) < currentTimeMillis && DateUtils.parseMillis("yyyy-MM-dd", scheduling.getEndDate()) + 86400000L > currentTimeMillis && DateUtils.parseMillis("HH:mm:ss", scheduling.getTimeFrom()) < DateUtils.millisSinceMidnight(currentTimeMillis) && DateUtils.parseMillis("HH:mm:ss", scheduling.getTimeTo()) > DateUtils.millisSinceMidnight(currentTimeMillis)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when tracking is off or the number is null. An ACTIVE profile that tracks
     * calls and has an active schedule decides on its own: WHITELIST blocks numbers not in its
     * rules, and any other non-null rule type blocks numbers in them. An empty rule list or a null
     * rule type allows the call. Otherwise the stored preference lists decide.
     */
    public static boolean isCallBlocked(String number) {
        if (!Preferences.getInstance().getBoolean("track_device")) {
            return false;
        }
        boolean blocked = false;
        if (number != null) {
            Gson gson = new Gson();
            String profileJson = Preferences.getInstance().getString("additionalProfile");
            // Gson returns null for a null JSON string, so a missing profile skips straight to the
            // stored lists.
            AdditionalProfile additionalProfile = gson.fromJson(profileJson, AdditionalProfile.class);
            if (additionalProfile != null && additionalProfile.getStatus().equals("ACTIVE") && additionalProfile.getTrackCalls()) {
                String phoneNumberRule = additionalProfile.getPhoneNumberRule();
                List schedulings = additionalProfile.getSchedulings();
                if (isScheduleActive(schedulings)) {
                    List phoneNumberRules = additionalProfile.getPhoneNumberRules();
                    ArrayList ruleNumbers = new ArrayList();
                    Iterator ruleIterator = phoneNumberRules.iterator();
                    while (ruleIterator.hasNext()) {
                        ruleNumbers.add(((PhoneNumberRule) ruleIterator.next()).getNumber());
                    }
                    if (!ruleNumbers.isEmpty()) {
                        if (phoneNumberRule != null) {
                            if (phoneNumberRule.equals("WHITELIST")) {
                                blocked = !isNumberListed(ruleNumbers, number);
                            } else {
                                blocked = isNumberListed(ruleNumbers, number);
                            }
                        } else {
                            // A missing rule type is reported to the device log and Crashlytics,
                            // but the call is still allowed. Any exception while reporting is
                            // swallowed so it cannot change the result.
                            try {
                                DeviceSyncManager.getInstance().logWarning(logTag, "isCallBlocked", "phoneNumberRule == NULL");
                                String message = logTag + ":isCallBlocked:phoneNumberRule == NULL";
                                FirebaseCrashlytics.getInstance().log(message);
                                FirebaseCrashlytics.getInstance().recordException(new Exception(message));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // Returning here means an active scheduled profile overrides the stored lists
                    // entirely, even when its rule list is empty.
                    return blocked;
                }
            }
            // Without an active scheduled profile, use the stored black- and whitelists.
            Set blacklist = Preferences.getInstance().getStringSet("call_blacklist");
            List blacklistNumbers = (blacklist == null || blacklist.size() <= 0) ? Collections.emptyList() : new ArrayList(blacklist);
            // The blacklist takes precedence: the whitelist is read only when no blacklist entries
            // are stored. With neither list the call is allowed.
            if (!blacklistNumbers.isEmpty()) {
                blocked = isNumberListed(blacklistNumbers, number);
            } else {
                Set whitelist = Preferences.getInstance().getStringSet("call_whitelist");
                List whitelistNumbers = (whitelist == null || whitelist.size() <= 0) ? Collections.emptyList() : new ArrayList(whitelist);
                if (!whitelistNumbers.isEmpty()) {
                    blocked = !isNumberListed(whitelistNumbers, number);
                }
            }
        }
        return blocked;
    }

    /**
     * Reads activityDays as a 7-bit mask whose leftmost bit is Monday (index 0). For example, 65
     * is 1000001, enabling Monday and Sunday, and 3 pads to 0000011, enabling Saturday and Sunday.
     * Values above 127 give more than seven digits, and the index then counts from the left of the
     * longer string.
     */
    private static boolean isDayEnabled(long activityDays, int dayIndex) {
        String binaryString = Long.toBinaryString(activityDays);
        if (binaryString.length() < 7) {
            StringBuilder sb = new StringBuilder(binaryString);
            while (sb.length() < 7) {
                sb.insert(0, "0");
            }
            binaryString = sb.toString();
        }
        return binaryString.substring(dayIndex, dayIndex + 1).equals("1");
    }

    /**
     * Returns true if the number parses as valid and possible in any candidate region. It accepts
     * national formats too, not only numbers already written in E.164 form.
     */
    public static boolean isE164Number(String number) {
        log("isE164Number", "isE164Number: " + number);
        List<String> countryCodes = getCountryCodes();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        for (String countryCode : countryCodes) {
            Phonenumber.PhoneNumber phoneNumber = null;
            try {
                phoneNumber = phoneUtil.parse(number, countryCode);
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
            if (phoneNumber != null && phoneUtil.isValidNumber(phoneNumber) && phoneUtil.isPossibleNumber(phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every "31#" and "31*" sequence, then every remaining * and #, and compares the E.164
     * form of the result with the E.164 form of each listed number. For example, "*31#0612345678"
     * loses "31#" and then the star, leaving "0612345678" before normalisation. An empty list
     * returns false without touching the number.
     */
    public static boolean isNumberListed(List numbers, String number) {
        if (!numbers.isEmpty()) {
            if (number.contains("31#")) {
                number = number.replace("31#", "");
            }
            if (number.contains("31*")) {
                number = number.replace("31*", "");
            }
            while (number.contains("*")) {
                number = number.replace("*", "");
            }
            while (number.contains("#")) {
                number = number.replace("#", "");
            }
            String e164Number = toE164Number(number);
            Iterator numberIterator = numbers.iterator();
            while (numberIterator.hasNext()) {
                String alertNumber = (String) numberIterator.next();
                // Each listed number is normalised on every call, so the cost grows with the list
                // size times the number of candidate regions.
                String alertE164Number = toE164Number(alertNumber);
                log("isPhoneNumberAlert", "alertNumbers: " + alertNumber + " e164:" + e164Number);
                if (e164Number.equals(alertE164Number)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void addIfAbsent(List codes, String code) {
        // A null list, null code or empty code is ignored. Matching ignores case, so "us" is not
        // added when "US" is present.
        if (code != null && !code.isEmpty() && codes != null) {
            boolean found = false;
            Iterator iterator = codes.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                } else if (code.equalsIgnoreCase((String) iterator.next())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                codes.add(code);
            }
        }
    }

    private static void log(String method, String message) {
        DeviceSyncManager.getInstance().logDebug(logTag, method, message);
    }
}
