/*
 * Times named operations. start stamps the current time under a name in the pending map, and stop
 * removes that entry and appends a TimingRecord with the elapsed milliseconds. saveRecords flushes
 * the in-memory records into one delimited string preference, appending them to whatever is
 * already stored. loadRecords reverses this by splitting the stored string and parsing each line
 * into a SerializedRecord. pending and records each have their own lock, so start and stop may run
 * on different threads.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimingTracker {

	private static short[] encodedChars = { 5606, 5604, 5619, 5614, 5617, 5614, 5619, 5614, 5602, 5620, 2164, 6450, 6448, 6439,
            6458, 6437, 6458, 6439, 6458, 6454, 6432, 1032, 895, 774, 769, 855, 774, 776, 769, 832, 889, 7868, 564, 566,
            545, 572, 547, 572, 545, 572, 560, 550, 721, 723, 708, 729, 710, 729, 708, 729, 725, 707, 4140, 4144, 4153,
            4157, 4143, 4153, 4220, 4159, 4157, 4144, 4144, 4220, 4219, 4147, 4146, 4108, 4157, 4155, 4153, 4111, 4136,
            4157, 4142, 4136, 4212, 4217, 4143, 4213, 4219, 4220, 4158, 4153, 4154, 4147, 4142, 4153, 4220, 4147, 4146,
            4108, 4157, 4155, 4153, 4121, 4146, 4152, 1183, 1213, 1200, 1201, 1214, 1211, 1201, 1209, 1171, 1205, 1207,
            1212, 1190, 7596, 7598, 7609, 7588, 7611, 7588, 7609, 7588, 7592, 7614 };

	private static String keyA = decodeString(111, 121, 7629);

    /**
     * Start times keyed by name. A name started twice keeps only the later time.
     */
    private final Map<String,Long> pending = new HashMap<String,Long>();
    /**
     * Finished timings waiting for saveRecords, which empties the list after appending it.
     */
    private final ArrayList<TimingRecord> records = new ArrayList<TimingRecord>();


    public void start(String name) {

        if(TextUtils.isEmpty(name))
            return;

        synchronized (pending) {
            pending.put(name, System.currentTimeMillis());
        }
    }


    public void stop(String name) {
        
        if(TextUtils.isEmpty(name))
            return;

        Long time;
        synchronized (pending){
            time = pending.remove(name);
        }

        // The name was never started or was already stopped. An error naming it is logged and no
        // record is added.
        if(time == null) {
            String fmt = decodeString(52, 98, 4188);
            String msg = String.format(fmt, name);
            Logger.error(decodeString(98, 111, 1234), msg);
            return;
        }

        long nowTime = System.currentTimeMillis();
        long cost = nowTime - time;

        synchronized (records){
            records.add(new TimingRecord(name, cost));
        }

    }


    public void stopLongestRunning(){

        String longestName = null;
        long earliestStartTime = Long.MAX_VALUE;

        synchronized (pending){
            for (Map.Entry<String, Long> e: pending.entrySet()){
                // Picks the entry with the least stored start time, the one running longest. Ties
                // keep the first one seen, and an empty map stops nothing.
                if(e.getValue() < earliestStartTime){
                    earliestStartTime = e.getValue();
                    longestName = e.getKey();
                }
            }
        }

        // stop runs after the pending lock is released. If another thread stops the same name in
        // between, stop finds nothing and logs an error instead.
        if(longestName != null){
            stop(longestName);
        }
    }


    public synchronized void saveRecords(Context ctx){

        SharedPreferences prefs = PrefsHelper.getDefaultPrefs(ctx);
        SharedPreferences.Editor ed = prefs.edit();

        // With no records nothing is read or changed, but the commit below still runs.
        if(records.size() > 0) {

            String oldRaw = prefs.getString(decodeString(11, 21, 6483), "");

            StringBuilder sb = new StringBuilder();

            // 把旧记录接上，并加上分隔符
            if(!TextUtils.isEmpty(oldRaw)) {
                sb.append(oldRaw);
                sb.append(decodeString(21, 22, 1075));
            }

            synchronized (records){
                for (TimingRecord r : records) {
                    sb.append(String.format(decodeString(22, 31, 804), r.name, r.duration));
                    sb.append(decodeString(31, 32, 7815));
                }

                // 清除内存中的数据
                records.clear();
            }

            // Every record appends a one-character separator after itself, so removing the last
            // char leaves the joined string without a trailing one. The list is non-empty here, so
            // at least one char exists to remove.
            sb.deleteCharAt(sb.length() - 1); // 去掉末尾多余的分隔符

            // 存在pref中
            ed.remove(decodeString(32, 42, 597));
            ed.putString(decodeString(42, 52, 688), sb.toString());
        }

        ed.commit();

    }


    public static List<TimingRecord> loadRecords(SharedPreferences prefs) {

        String raw = prefs.getString(decodeString(0, 10, 5511), "");

        // An empty or absent entry gives null rather than an empty list, so callers must check for
        // null.
        if("".equals(raw)){
            return null;
        }

        ArrayList<TimingRecord> records = new ArrayList<TimingRecord>();

        try {
            // String.split treats the decoded separator as a regular expression, and empty lines
            // are skipped.
            String[] lines = raw.split(decodeString(10, 11, 2127));
            for (String line : lines){
                if (!TextUtils.isEmpty(line)){
                    SerializedRecord sr = new SerializedRecord(line);
                    records.add(sr);
                }
            }

        } catch (Exception e) {
            // A parse failure stops the loop but keeps the records parsed before it.
            e.printStackTrace();
        }

        return records.size() > 0 ? records : null;
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[(end - start)];

        for(int i = 0; i < end - start; ++i) {
            chars[i] = (char)(encodedChars[start + i] ^ key);
        }

        return new String(chars);
    }
}
