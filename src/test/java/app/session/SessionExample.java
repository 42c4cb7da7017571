/*
 * Runs the library end to end as an app would and prints what comes back. It opens a session,
 * times two named events and saves them, then ends the session. It starts again once the continue
 * window has passed, so the first session is sealed and readable from SessionStore. It then sends
 * one report to a local ReportServer with a SessionTracker listening, saves the tracker, and
 * prints the kept payload and the counters loaded back.
 */
package app.session;

import android.content.Context;

import app.session.stubs.ReportServer;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.AnalyticsConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library as an app uses it, under Robolectric. Not a test: it prints what each call gave
 * back. Run it with: mvn test -Dtest=SessionExample
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AnalyticsConfig.setAppkey("example-app-key");
        AnalyticsConfig.setLocation(48.8566, 2.3522);
        // A 1000 ms window lets the 1200 ms sleep below pass it, so the next start seals the first
        // session instead of continuing it.
        AnalyticsConfig.kContinueSessionMillis = 1000;
        SessionManager sessions = new SessionManager();

        sessions.recordSessionStart(context);
        TimingTracker timing = new TimingTracker();
        timing.start("open-screen");
        Thread.sleep(120);
        timing.stop("open-screen");
        timing.start("load-list");
        Thread.sleep(40);
        timing.stop("load-list");
        timing.saveRecords(context);
        sessions.recordSessionEnd(context);

        Thread.sleep(1200);
        sessions.recordSessionStart(context);
        // get(0) relies on the location set above having been recorded in the sealed session.
        for (Record session : SessionStore.getInstance(context).getRecords()) {
            System.out.println("sealed session " + session.getId() + ": start "
                    + session.getStartTime() + ", end " + session.getEndTime() + ", duration "
                    + session.getDuration() + " ms, location "
                    + session.getLocations().get(0).getLatitude() + ","
                    + session.getLocations().get(0).getLongitude());
            for (TimingRecord record : session.getTimingRecords()) {
                System.out.println("  timing " + record.name + ": " + record.duration + " ms");
            }
        }

        ReportServer server = new ReportServer(0);
        try {
            // Writes into the existing array, so the server's free port replaces the first
            // address.
            AnalyticsConstants.REPORT_URLS[0] = server.url();
            SessionTracker tracker = new SessionTracker(context);
            ReportUploader uploader = new ReportUploader(context);
            uploader.setListener(tracker);
            int result = uploader.send("one report".getBytes("UTF-8"));
            // Writes the tracker's counters, which loadStats reads back below.
            tracker.save();
            System.out.println("send result " + result + " (success is "
                    + ReportUploader.STATUS_SUCCESS + ")");
        } finally {
            server.stop();
        }
        System.out.println("kept payload: " + PayloadStoreProvider.get(context).getPayload());
        SessionStats stats = SessionTracker.loadStats(context);
        System.out.println("stats: " + stats.getSessionCount() + " successes, "
                + stats.getActivityCount() + " failures, last request "
                + stats.getSessionDuration() + " ms");
    }
}
