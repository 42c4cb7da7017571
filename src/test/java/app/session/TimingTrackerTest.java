/*
 * Tests TimingTracker: timers start and stop by name, saveRecords appends the stopped ones to the
 * default preferences, and loadRecords reads them back in order, or gives null when nothing was
 * saved.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimingTrackerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PrefsHelper.getDefaultPrefs(context);

    @Test
    public void stoppedTimersAreSavedAndLoadedBack() throws Exception {
        TimingTracker tracker = new TimingTracker();
        tracker.start("open");
        tracker.start("render");
        Thread.sleep(30);
        tracker.stop("render");
        // Only "open" is still running, so this stops it. "render", stopped first, is saved first.
        tracker.stopLongestRunning();
        tracker.saveRecords(context);
        tracker.start("upload");
        tracker.stop("upload");
        // The second save appends "upload" after the first two, so three records come back.
        tracker.saveRecords(context);

        List<TimingRecord> records = TimingTracker.loadRecords(prefs);
        assertEquals(3, records.size());
        assertEquals("render", records.get(0).name);
        assertTrue(records.get(0).duration >= 30);
        assertEquals("open", records.get(1).name);
        assertTrue(records.get(1).duration >= 30);
        assertEquals("upload", records.get(2).name);
    }

    @Test
    public void stopLongestRunningStopsTheEarliestStarted() throws Exception {
        TimingTracker tracker = new TimingTracker();
        tracker.start("early");
        Thread.sleep(30);
        tracker.start("late");
        // Stops only "early", the earlier start. "late" keeps running and is not saved.
        tracker.stopLongestRunning();
        tracker.saveRecords(context);

        List<TimingRecord> records = TimingTracker.loadRecords(prefs);
        assertEquals(1, records.size());
        assertEquals("early", records.get(0).name);
        assertTrue(records.get(0).duration >= 30);
    }

    @Test
    public void unmatchedOrUnnamedTimersSaveNothing() {
        assertNull(TimingTracker.loadRecords(prefs));

        TimingTracker tracker = new TimingTracker();
        // A stop with no start, an empty name and a null name each leave nothing to save, so
        // loadRecords still gives null.
        tracker.stop("never-started");
        tracker.start("");
        tracker.stop("");
        tracker.start(null);
        tracker.stopLongestRunning();
        tracker.saveRecords(context);
        assertNull(TimingTracker.loadRecords(prefs));
    }
}
