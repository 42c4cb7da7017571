/*
 * Stand-in for the device's per-app traffic counters: Robolectric answers "unsupported" (-1) for
 * every uid, so this Robolectric shadow of android.net.TrafficStats gives the byte counts that the
 * caller sets for a uid, and -1 for any other. Used through @Config(shadows = ...).
 */
package app.session.stubs;

import android.net.TrafficStats;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TrafficStats.class)
public class ShadowTrafficStats {

    private static final Map<Integer, long[]> counts = new HashMap<>();

    /**
     * The totals that the device reports for the uid from now on.
     */
    public static void setUidBytes(int uid, long receivedBytes, long sentBytes) {
        counts.put(uid, new long[]{receivedBytes, sentBytes});
    }

    @Implementation
    protected static long getUidRxBytes(int uid) {
        long[] c = counts.get(uid);
        return c == null ? TrafficStats.UNSUPPORTED : c[0];
    }

    @Implementation
    protected static long getUidTxBytes(int uid) {
        long[] c = counts.get(uid);
        return c == null ? TrafficStats.UNSUPPORTED : c[1];
    }
}
