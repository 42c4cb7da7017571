package com.umeng.analytics;

public class AnalyticsConstants {

    /**
     * The report server's addresses, tried in order. By default the stub report server on this
     * machine (stubs/); the app may put its own addresses here.
     */
    public static String[] REPORT_URLS = {"http://localhost:18080/report"};

    private AnalyticsConstants() {
    }
}
