/*
 * Tests TrafficReader.readTraffic against ShadowTrafficStats, which sets the per-uid received and
 * sent byte totals. A read returns the change since the previous read, or null when there is no
 * usable baseline.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.session.stubs.ShadowTrafficStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTrafficStats.class)
public class TrafficReaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final int uid = context.getApplicationInfo().uid;

    @Test
    public void firstReadIsTheBaselineAndLaterReadsGiveTheChange() {
        ShadowTrafficStats.setUidBytes(uid, 10000, 2000);
        assertNull(TrafficReader.readTraffic(context));

        ShadowTrafficStats.setUidBytes(uid, 10700, 2300);
        TrafficData traffic = TrafficReader.readTraffic(context);
        assertEquals(700, traffic.getReceivedBytes());
        assertEquals(300, traffic.getSentBytes());
    }

    @Test
    public void aDropStartsANewBaselineAndUnsupportedCountersGiveNothing() {
        ShadowTrafficStats.setUidBytes(uid, 10000, 2000);
        TrafficReader.readTraffic(context);
        ShadowTrafficStats.setUidBytes(uid, 500, 100);
        // Totals below the baseline (500 under 10000) give null and become the new baseline, so
        // the next read gives 800 - 500 = 300.
        assertNull(TrafficReader.readTraffic(context));
        ShadowTrafficStats.setUidBytes(uid, 800, 150);
        assertEquals(300, TrafficReader.readTraffic(context).getReceivedBytes());

        // TrafficStats reports -1 (UNSUPPORTED) where per-uid counters are unavailable, and such a
        // read gives null.
        ShadowTrafficStats.setUidBytes(uid, -1, -1);
        assertNull(TrafficReader.readTraffic(context));
    }
}
