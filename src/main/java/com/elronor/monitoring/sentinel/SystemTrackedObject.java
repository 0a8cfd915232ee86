package com.elronor.monitoring.sentinel;

import java.text.SimpleDateFormat;

/**
 * Base of the objects reported to the tracking server: the kinds of value their fields hold and
 * the formats of date and time values.
 */
public class SystemTrackedObject {

    public enum SentinelDataType { VARIABLE_STRING, FIXED_STRING, LONG, TIME, DATE }

    public static final SimpleDateFormat SENTINEL_FORMAT_DATE = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat SENTINEL_FORMAT_TIME = new SimpleDateFormat("HHmmss");
}
