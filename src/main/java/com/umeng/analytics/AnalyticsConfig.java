package com.umeng.analytics;

import android.content.Context;

/**
 * What the app sets for the library: its app key, its location, and two switches.
 */
public class AnalyticsConfig {

    /** While on, a session end with no start before it is ignored. */
    public static boolean ACTIVITY_DURATION_OPEN = true;

    /** A start within this many milliseconds of the last one continues the session. */
    public static long kContinueSessionMillis = 30000L;

    private static String appkey;
    private static double[] location;

    private AnalyticsConfig() {
    }

    public static void setAppkey(String key) {
        appkey = key;
    }

    /**
     * The key the app set, or null until it sets one.
     */
    public static String getAppkey(Context context) {
        return appkey;
    }

    public static void setLocation(double latitude, double longitude) {
        location = new double[]{latitude, longitude};
    }

    /**
     * {latitude, longitude} as the app set them, or null.
     */
    public static double[] getLocation() {
        return location;
    }
}
