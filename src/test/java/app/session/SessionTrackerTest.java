/*
 * Tests SessionTracker's counters and timestamps as saved to the default preferences and read
 * back, both by a new SessionTracker and by the static loadStats. In the first test, the tracker
 * listens on ReportUploader, which counts each failed address and each success. The other tests
 * drive it directly through markStart, recordSession, recordActivity and saveTimestamp.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.session.stubs.ReportServer;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.AnalyticsConstants;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void uploaderRequestsAreCountedSavedAndLoaded() throws Exception {
        AnalyticsConfig.setAppkey("test-app-key");
        ReportServer server = new ReportServer(0);
        try {
            String dead = ReportUploaderTest.deadUrl();
            // Two dead addresses come before the live one, so the expected counts are two failures
            // (activityCount) and one success (sessionCount).
            AnalyticsConstants.REPORT_URLS = new String[]{dead, dead, server.url()};
            SessionTracker tracker = new SessionTracker(context);
            ReportUploader uploader = new ReportUploader(context);
            uploader.setListener(tracker);

            assertEquals(ReportUploader.STATUS_SUCCESS, uploader.send(new byte[]{1, 2, 3}));
            tracker.save();
        } finally {
            server.stop();
        }

        SessionStats stats = SessionTracker.loadStats(context);
        assertEquals(1, stats.getSessionCount());
        assertEquals(2, stats.getActivityCount());
        SessionTracker reloaded = new SessionTracker(context);
        assertEquals(1, reloaded.sessionCount);
        assertEquals(2, reloaded.activityCount);
        assertFalse(reloaded.isFirstSession());
    }

    @Test
    public void durationIsCappedAtOneHourAndFirstSessionEndsWithASuccess() {
        SessionTracker tracker = new SessionTracker(context);
        assertTrue(tracker.isFirstSession());
        tracker.markStart();
        tracker.recordSession();
        tracker.recordActivity();
        tracker.recordActivity();
        // A recorded success ends the first session, so isFirstSession is now false.
        assertFalse(tracker.isFirstSession());
        tracker.save();

        // the duration is the one stored int that is 0: the counts are 1 and 2
        SharedPreferences prefs = PrefsHelper.getDefaultPrefs(context);
        String durationKey = null;
        // The loop picks the key by its value, so the test doesn't depend on key names.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (Integer.valueOf(0).equals(entry.getValue())) {
                durationKey = entry.getKey();
            }
        }
        prefs.edit().putInt(durationKey, 5400000).commit();

        // 5400000 ms is 90 minutes. A new tracker caps it at 3600000, one hour, while loadStats
        // returns the stored value unchanged.
        assertEquals(3600000, new SessionTracker(context).getSessionDuration());
        assertEquals(5400000, SessionTracker.loadStats(context).getSessionDuration());
    }

    @Test
    public void installTimeIsMissingUntilSaved() throws Exception {
        SessionTracker tracker = new SessionTracker(context);
        assertTrue(tracker.isInstallTimeMissing());

        long before = System.currentTimeMillis();
        // Stores the current time as the install time. A later tracker reads it back, and repeated
        // getInstallTime calls return that stored value rather than a new clock reading.
        tracker.saveTimestamp();
        SessionTracker later = new SessionTracker(context);
        assertFalse(later.isInstallTimeMissing());
        long installTime = later.getInstallTime();
        assertTrue(installTime >= before);
        Thread.sleep(5);
        assertEquals(installTime, later.getInstallTime());
    }
}
