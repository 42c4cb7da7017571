/*
 * Tests SessionManager's session life cycle through what SessionStore holds. A start opens a
 * session and an end records its end. A later start seals the session into the store once more
 * than kContinueSessionMillis has passed, and continues it otherwise. The static AnalyticsConfig
 * fields outlive a single test, so tearDown puts their defaults back.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import app.session.stubs.ShadowTrafficStats;
import com.umeng.analytics.AnalyticsConfig;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    private Context context;
    private SessionManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = new SessionManager();
        AnalyticsConfig.setAppkey("test-app-key");
    }

    @After
    public void tearDown() {
        AnalyticsConfig.kContinueSessionMillis = 30000L;
        AnalyticsConfig.ACTIVITY_DURATION_OPEN = true;
    }

    private List<Record> sealed() {
        return SessionStore.getInstance(context).getRecords();
    }

    @Test
    @Config(shadows = ShadowTrafficStats.class)
    public void startEndAndStartPastTheWindowSealsTheSession() throws Exception {
        int uid = context.getApplicationInfo().uid;
        AnalyticsConfig.setLocation(52.5, 13.4);
        AnalyticsConfig.kContinueSessionMillis = 100;
        ShadowTrafficStats.setUidBytes(uid, 1000, 400);
        // This first read sets the baseline at 1000 received and 400 sent. After the end, the
        // totals move to 1500 and 600, and the sealed session must carry the change: 500 and 200.
        TrafficReader.readTraffic(context);

        long before = System.currentTimeMillis();
        manager.recordSessionStart(context);
        TimingTracker timing = new TimingTracker();
        timing.start("load");
        timing.stop("load");
        timing.saveRecords(context);
        // The 20 ms sleep before the end is what makes the asserted end time at least the start
        // time plus 20.
        Thread.sleep(20);
        manager.recordSessionEnd(context);
        ShadowTrafficStats.setUidBytes(uid, 1500, 600);
        assertTrue(sealed().isEmpty());

        // 150 ms exceeds the 100 ms window, so the next start seals the session before opening a
        // new one.
        Thread.sleep(150);
        manager.recordSessionStart(context);

        List<Record> records = sealed();
        assertEquals(1, records.size());
        Record session = records.get(0);
        // 32 lower-case hex digits, the shape CommonUtils.hash produces.
        assertTrue(session.getId().matches("[0-9a-f]{32}"));
        assertTrue(session.getStartTime() >= before);
        assertTrue(session.getEndTime() >= session.getStartTime() + 20);
        assertEquals(session.getEndTime() - session.getStartTime(), session.getDuration());
        assertEquals(52.5, session.getLocations().get(0).getLatitude(), 0);
        assertEquals(500, session.getTraffic().getReceivedBytes());
        assertEquals(200, session.getTraffic().getSentBytes());
        assertEquals("load", session.getTimingRecords().get(0).name);
        // Sealing moves the saved timing records into the session and leaves none in the default
        // preferences.
        assertNull(TimingTracker.loadRecords(PrefsHelper.getDefaultPrefs(context)));
    }

    @Test
    public void startsWithinTheWindowContinueOneSession() throws Exception {
        manager.recordSessionStart(context);
        manager.recordSessionStart(context);
        manager.recordSessionEnd(context);
        manager.recordSessionStart(context);
        assertTrue(sealed().isEmpty());

        AnalyticsConfig.kContinueSessionMillis = 50;
        Thread.sleep(100);
        // After the 100 ms sleep, the 50 ms window has passed, so this start seals the first
        // session and opens a second one that never gets an end.
        manager.recordSessionStart(context);
        assertEquals(1, sealed().size());

        // this session had no end: it is sealed with no end time and no duration
        Thread.sleep(100);
        manager.recordSessionStart(context);
        Record unended = sealed().get(1);
        assertEquals(0, unended.getEndTime());
        assertEquals(0, unended.getDuration());
        assertTrue(!unended.getId().equals(sealed().get(0).getId()));
    }

    @Test
    public void anEndWithNoStartIsIgnoredWhileTheSwitchIsOn() {
        SharedPreferences prefs = PrefsHelper.getDefaultPrefs(context);
        // With the switch on, an end with no open session writes nothing at all to the default
        // preferences; with the switch off, the same call writes something.
        manager.recordSessionEnd(context);
        assertTrue(prefs.getAll().isEmpty());

        AnalyticsConfig.ACTIVITY_DURATION_OPEN = false;
        manager.recordSessionEnd(context);
        assertTrue(!prefs.getAll().isEmpty());
    }

    @Test
    public void noAppKeyMeansNoSessionId() {
        AnalyticsConfig.setAppkey(null);
        try {
            // With a null app key, the start is expected to throw a RuntimeException and seal
            // nothing.
            manager.recordSessionStart(context);
            fail("a session started without an app key");
        } catch (RuntimeException expected) {
            assertTrue(sealed().isEmpty());
        }
    }
}
