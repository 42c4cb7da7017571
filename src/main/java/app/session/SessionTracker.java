/*
 * Keeps per-app session statistics in the default SharedPreferences obtained through PrefsHelper.
 * The constructor loads the launch count, activity count, last session duration and last session
 * start. markStart and markEnd time a session in memory, recordSession and recordActivity raise
 * the counters, and save writes all four values back in one synchronous commit. markStart must run
 * before recordSession and markEnd, because both read sessionStartTime. Every preference key is
 * rebuilt at run time by decodeString from a slice of encodedChars.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 真正处理会话时长／启动次数
 * 使用pref存放数据
 */
public class SessionTracker {

    /**
     * decodeString reads this table in [start, end) slices. It is declared before the static key
     * fields, so it is already filled when their initializers run; otherwise class initialization
     * would fail.
     */
    private static short[] encodedChars = { 4383, 4376, 4368, 4373, 4380, 4381, 4390, 4363, 4380, 4360, 4364, 4380, 4362, 4365,
            4362, 4441, 1594, 1591, 1573, 1570, 1545, 1572, 1587, 1575, 1571, 1587, 1573, 1570, 1545, 1573, 1574, 1587,
            1592, 1570, 1545, 1595, 1573, 1323, 1325, 1339, 1339, 1341, 1323, 1323, 1342, 1325, 1332, 1287, 1322, 1341,
            1321, 1325, 1341, 1323, 1324, 8984, 8990, 8968, 8968, 8974, 8984, 8984, 8973, 8990, 8967, 9012, 8985, 8974,
            8986, 8990, 8974, 8984, 8991, 9008, 9015, 9023, 9018, 9011, 9010, 8969, 8996, 9011, 8999, 8995, 9011, 8997,
            8994, 8997, 9078, 9446, 9451, 9465, 9470, 9429, 9464, 9455, 9467, 9471, 9455, 9465, 9470, 9429, 9465, 9466,
            9455, 9444, 9470, 9429, 9447, 9465, 5900, 5889, 5907, 5908, 5951, 5906, 5893, 5905, 5909, 5893, 5907, 5908,
            5951, 5908, 5897, 5901, 5893, 9857, 9863, 9873, 9873, 9879, 9857, 9857, 9876, 9863, 9886, 9901, 9856, 9879,
            9859, 9863, 9879, 9857, 9862, 749, 746, 738, 743, 750, 751, 724, 761, 750, 762, 766, 750, 760, 767, 760,
            683, 5711, 5698, 5712, 5719, 5756, 5713, 5702, 5714, 5718, 5702, 5712, 5719, 5756, 5712, 5715, 5702, 5709,
            5719, 5756, 5710, 5712, 1671, 1674, 1688, 1695, 1716, 1689, 1678, 1690, 1694, 1678, 1688, 1695, 1716, 1695,
            1666, 1670, 1678, 9617, 9630, 9605, 9604, 9603, 9640, 9622, 9620, 9603, 9630, 9601, 9622, 9603, 9618, 9640,
            9603, 9630, 9626, 9618, 6101, 6106, 6081, 6080, 6087, 6124, 6098, 6096, 6087, 6106, 6085, 6098, 6087, 6102,
            6124, 6087, 6106, 6110, 6102, 4422, 4416, 4438, 4438, 4432, 4422, 4422, 4435, 4416, 4441, 4458, 4423, 4432,
            4420, 4416, 4432, 4422, 4417, 2520, 2527, 2519, 2514, 2523, 2522, 2529, 2508, 2523, 2511, 2507, 2523, 2509,
            2506, 2509, 2462, 370, 383, 365, 362, 321, 364, 379, 367, 363, 379, 365, 362, 321, 365, 366, 379, 368, 362,
            321, 371, 365, 862, 851, 833, 838, 877, 832, 855, 835, 839, 855, 833, 838, 877, 838, 859, 863, 855, 742,
            745, 754, 755, 756, 735, 737, 739, 756, 745, 758, 737, 756, 741, 735, 756, 745, 749, 741 };

    private static String keyH = decodeString(237, 255, 4405);
    private static String keyI = decodeString(255, 271, 2494);
    private static String keyJ = decodeString(271, 292, 286);
    private static String keyK = decodeString(292, 309, 818);
    private static String keyL = decodeString(309, 328, 640);

    // 会话时长上限：1小时（毫秒）
    private final int sessionTimeout = 3600000;

    public int sessionCount;
    public int activityCount;
    public long lastSessionTime;
    /**
     * Length in milliseconds of the last timed session, set by markEnd. It is stored as recorded,
     * and getSessionDuration caps it when read.
     */
    private int sessionDuration;


    // 会话开始时间点
    private long sessionStartTime = 0;
    /**
     * Cached install time. Zero means it has not been found yet, so isInstallTimeMissing reads
     * preferences again on each call until a non-zero value appears.
     */
    private long installTime = 0;


    private Context appContext;

    /**
     * 初始化状态
     *
     * @param context the Context
     */
    public SessionTracker(Context context) {
        loadPrefs(context);
    }


    private void loadPrefs(Context context) {
    	// 记住应用的Context
        appContext = context.getApplicationContext();

        // Each missing entry defaults to zero, so a fresh install starts with zero counts and
        // isFirstSession returns true.
        SharedPreferences prefs = PrefsHelper.getDefaultPrefs(context);
        sessionCount = prefs.getInt(decodeString(55, 73, 9067), 0);
        activityCount = prefs.getInt(decodeString(73, 89, 9046), 0);
        sessionDuration = prefs.getInt(decodeString(89, 110, 9354), 0);
        lastSessionTime = prefs.getLong(decodeString(110, 127, 5984), 0);
    }
    

    /**
     * 获得当前记录的会话时长
     * @return 会话时长（毫秒）
     */
    public int getSessionDuration(){
        // Clamps to the one-hour sessionTimeout. A stored 5,400,000 ms returns 3,600,000, while
        // 1,200,000 is returned unchanged.
        if (sessionDuration > sessionTimeout) {
            return sessionTimeout;
        } else {
            return sessionDuration;
        }
    }


    /**
     * 检查是否是首次启动
     * @return <code>true</code> 如果是首次启动。
     */
    public boolean isFirstSession() {
        return lastSessionTime == 0;
    }

    /**
     * 累加启动次数
     */
    public void recordSession() {
        sessionCount += 1;
        // Copies the start time stamped by markStart. If markStart was never called, this stores
        // zero and isFirstSession stays true.
        lastSessionTime = sessionStartTime;
    }

    /**
     * Increment the Activity count.
     */
    public void recordActivity(){
        activityCount += 1;
    }

    /**
     * 标记会话开始时间（当前时间）
     */
    public void markStart() {
        sessionStartTime = System.currentTimeMillis();
    }

    /**
     * 标记会话结束时间（当前时间）
     */
    public void markEnd() {
        long sessionEndTime = System.currentTimeMillis();
        // The long difference is narrowed to int, which keeps only its low 32 bits, so intervals
        // longer than Integer.MAX_VALUE ms (about 24.8 days) wrap. Without an earlier markStart
        // the start is zero, and the whole epoch time is narrowed.
        sessionDuration = (int) (sessionEndTime - sessionStartTime);
    }

    /**
     * 持久化
     */
    public void save() {

        // commit blocks the calling thread until the write finishes, and its boolean result is
        // ignored.
        SharedPreferences.Editor ed = PrefsHelper.getDefaultPrefs(appContext).edit();
        ed.putInt(decodeString(127, 145, 9970), sessionCount)
                .putInt(decodeString(145, 161, 651), activityCount)
                .putInt(decodeString(161, 182, 5667), sessionDuration)
                .putLong(decodeString(182, 199, 1771), lastSessionTime)
                .commit();
    }

    public void saveTimestamp() {
        SharedPreferences.Editor ed = PrefsHelper.getDefaultPrefs(appContext).edit();
        ed.putLong(decodeString(199, 218, 9719), System.currentTimeMillis()).commit();
    }

    public boolean isInstallTimeMissing(){
        if (installTime == 0){
            // A stored zero or an absent entry leaves installTime at zero, so the next call reads
            // preferences again.
            installTime = PrefsHelper.getDefaultPrefs(appContext).getLong(decodeString(218, 237, 6067), 0);
        }
        return installTime == 0;
    }

    public long getInstallTime(){
        // When no install time is stored, the current time is returned instead and is not cached.
        return isInstallTimeMissing() ? System.currentTimeMillis() : installTime;
    }

    /**
     * Static reader that needs no instance. It fills a new SessionStats from three int entries,
     * each defaulting to zero.
     */
    public static SessionStats loadStats(Context context) {
        SharedPreferences prefs = PrefsHelper.getDefaultPrefs(context);
        SessionStats stats = new SessionStats();
        stats.setActivityCount(prefs.getInt(decodeString(0, 16, 4473), 0));
        stats.setSessionDuration(prefs.getInt(decodeString(16, 37, 1622), 0));
        stats.setSessionCount(prefs.getInt(decodeString(37, 55, 1368), 0));
        return  stats;
    }


    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[(end - start)];

        for(int i = 0; i < end - start; ++i) {
            // Each output char is the table value XOR key. end is exclusive, so (0, 16, k) yields
            // 16 chars.
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }
}
