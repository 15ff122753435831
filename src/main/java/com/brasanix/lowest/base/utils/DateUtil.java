/*
 * Turns a timestamp into display text, either as elapsed words from named string resources or as a
 * date formatted by a pattern.
 */
package com.brasanix.lowest.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Times within the last hour or day are told in words ("5 minutes ago"), older ones by the
     * pattern.
     */
    public static String getFormatTimeByWord(MCResource resource, long time, String pattern) {
        long passed = System.currentTimeMillis() - time;
        // Each tier needs passed >= 0, so a future time skips the words and goes to the pattern;
        // e.g. 150000 ms ago puts 150000 / MINUTE = 2 in place of "{0}".
        if (passed >= 0 && passed < MINUTE) {
            return resource.getString("mc_forum_time_just_now");
        } else if (passed >= 0 && passed < HOUR) {
            return resource.getString("mc_forum_time_minutes_ago").replace("{0}", String.valueOf(passed / MINUTE));
        } else if (passed >= 0 && passed < 24 * HOUR) {
            return resource.getString("mc_forum_time_hours_ago").replace("{0}", String.valueOf(passed / HOUR));
        }
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * The day only, e.g. "2024-12-23".
     */
    public static String getFormatTimeExceptHourAndSecond(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }
}
