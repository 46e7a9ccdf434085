/*
 * Pulls a time out of config names and converts it to the unit each caller needs; isValid
 * separately replaces null or empty text with a default.
 */
package com.talrarex.keyguard.common.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The board settings app names its time configs with the time at their end, a count and a unit:
 * LOCK_AFTER_5S, STAND_BY_30M. A config without such an ending, SYSTEM_NO_SLEEP for one, has no
 * time.
 */
public class GlobalCustomTimeUtil {

    /**
     * Anchored at the end, so only a final underscore, digits and one upper-case S, M or H count:
     * LOCK_AFTER_5S gives 5 and S, while lower-case units do not match.
     */
    private static final Pattern TIME_SUFFIX = Pattern.compile("_(\\d+)([SMH])$");

    public static String isValid(String value, String def) {
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * @return the config's time in seconds, or -1 when it has none
     */
    private static int getSeconds(String config) {
        // Null is matched as empty text, which never matches, so the result is -1.
        Matcher matcher = TIME_SUFFIX.matcher(config == null ? "" : config);
        if (!matcher.find()) {
            return -1;
        }
        // A digit run too long for int makes parseInt throw NumberFormatException.
        int count = Integer.parseInt(matcher.group(1));
        switch (matcher.group(2)) {
            case "H":
                // 2H gives 2 * 3600 = 7200; 30M below gives 1800.
                return count * 3600;
            case "M":
                return count * 60;
            default:
                return count;
        }
    }

    /**
     * @return milliseconds for SCREEN_OFF_TIMEOUT, or -1 when the config has no time
     */
    public static int getSleepTime(String config) {
        int seconds = getSeconds(config);
        // 5S becomes 5000; the -1 marker is passed through unscaled rather than becoming -1000.
        return seconds == -1 ? -1 : seconds * 1000;
    }

    /**
     * @return seconds, or -1 when the config has no time
     */
    public static int getStandByTime(String config) {
        return getSeconds(config);
    }

    /**
     * @return seconds, or -1 when the config has no time
     */
    public static int getAutoLockTime(String config) {
        return getSeconds(config);
    }
}
