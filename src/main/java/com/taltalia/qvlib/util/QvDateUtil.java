package com.taltalia.qvlib.util;

import java.util.TimeZone;

public class QvDateUtil {

    /**
     * The phone's standard time-zone offset from UTC in minutes, e.g. 330 for UTC+05:30. Daylight
     * saving is sent separately.
     */
    public static int getTimeInterval() {
        return TimeZone.getDefault().getRawOffset() / 60000;
    }
}
