/*
 * Reports how many bytes the app's uid received and sent since the previous call. readUidBytes
 * reads the cumulative counters through reflection. readTraffic stores them in preferences as the
 * new baseline and returns the difference from the old one. It returns null on the first call,
 * when any counter or delta is not positive, or on any exception.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class TrafficReader {

    public static TrafficData readTraffic(Context ctx) {

        String rxKey = decodeString(0, 4, 4669);
        String txKey = decodeString(4, 8, 4035);
        try {
            TrafficData trafficData = new TrafficData();
            // If uid is -1, readUidBytes returns null and indexing it below throws. The catch then
            // logs the error and returns null.
            long[] transferData = readUidBytes(ctx);
            // rx, tx
            if (transferData[0] <= 0 || transferData[1] <= 0) {
                return null;
            }

            SharedPreferences prefs = PrefsHelper.getDefaultPrefs(ctx);
            long prevTx = prefs.getLong(txKey, -1);
            long prevRx = prefs.getLong(rxKey, -1);
            // The baseline is overwritten before the old one is checked, so even a call that
            // returns null sets the reference point for the next call.
            prefs.edit()
                    .putLong(txKey, transferData[1])
                    .putLong(rxKey, transferData[0])
                    .commit();

            if (prevTx <= 0 || prevRx <= 0) {
                return null;
            }

            // For example, stored rx 1,000 and current rx 1,500 give 500 received. A counter that
            // dropped below its stored value gives a negative delta, and the method returns null.
            transferData[0] -= prevRx;
            transferData[1] -= prevTx;
            if (transferData[0] <= 0 || transferData[1] <= 0) {
                return null;
            }

            trafficData.setReceivedBytes(transferData[0]);
            trafficData.setSentBytes(transferData[1]);

            return trafficData;
        } catch (Exception e) {
            Logger.error(decodeString(8, 21, 427), decodeString(21, 57, 1034));
        }

        return null;
    }

    /**
     * 读取进程自己的接受发送总流量
     *
     * @return 接收和发送的字节数；uid为-1时返回null
     */
    private static long[] readUidBytes(Context ctx) throws Exception {
        // Looks up a class by its decoded name and two of its methods that take an int. Because
        // invoke is called with a null receiver, both methods must be static.
        Class<?> trafficStats = Class.forName(decodeString(57, 81, 3850));
        Method getUidRxBytes = trafficStats.getMethod(decodeString(81, 94, 1098), int.class);
        Method getUidTxBytes = trafficStats.getMethod(decodeString(94, 107, 2770), int.class);
        int uid = ctx.getApplicationInfo().uid;
        if (uid == -1) {
            return null;
        } else {
            // Each result is cast from the reflective call to Long, rx first, matching the order
            // in which readTraffic reads them.
            return new long[]{
                    (Long) getUidRxBytes.invoke(null, uid),
                    (Long) getUidTxBytes.invoke(null, uid)
            };
        }
    }

    private static short[] encodedChars = { 4697, 4691, 4681, 4687, 4022, 4019, 4023, 4017, 486, 452, 457, 456, 455, 450, 456, 448,
            490, 460, 462, 453, 479, 1145, 1134, 1121, 1066, 1126, 1135, 1145, 1145, 1066, 1150, 1122, 1131, 1124, 1066,
            1080, 1060, 1080, 1066, 1122, 1131, 1145, 1066, 1133, 1135, 1150, 1066, 1124, 1125, 1066, 1150, 1144, 1131,
            1132, 1132, 1123, 1129, 3947, 3940, 3950, 3960, 3941, 3939, 3950, 3876, 3940, 3951, 3966, 3876, 3934, 3960,
            3947, 3948, 3948, 3939, 3945, 3929, 3966, 3947, 3966, 3961, 1069, 1071, 1086, 1055, 1059, 1070, 1048, 1074,
            1032, 1075, 1086, 1071, 1081, 2741, 2743, 2726, 2695, 2747, 2742, 2694, 2730, 2704, 2731, 2726, 2743, 2721,
            5021, 5016, 5020, 5018, 6079, 6069, 6063, 6057 };

    private static String keyA = decodeString(107, 111, 5096);
    private static String keyB = decodeString(111, 115, 6107);

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[(end - start)];

        for(int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }
}
