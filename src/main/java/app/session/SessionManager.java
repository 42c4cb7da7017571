/*
 * Tracks app sessions in the default SharedPreferences file from PrefsHelper. recordSessionStart
 * asks isNewSession whether the stored timestamps show that the previous session has lapsed. If
 * they do, createSession makes a new id, lets loadSession build a Record from the values stored
 * before and clear them, then writes the new id and start time and passes the Record, or null, to
 * SessionStore. recordSessionStart and recordSessionEnd also write timestamps that later calls
 * read back. decodeString rebuilds every preference key from the class table at the point of use.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.AnalyticsConfig;

import java.util.Arrays;
import java.util.List;

public class SessionManager {

    private static short[] ENCODED_STRINGS = new short[]{
        5157 ,
        5147 ,
        5175 ,
        5168 ,
        5157 ,
        5174 ,
        5168 ,
        5147 ,
        5168 ,
        5165 ,
        5161 ,
        5153 ,
        2882 ,
        2940 ,
        2886 ,
        2893 ,
        2887 ,
        2940 ,
        2903 ,
        2890 ,
        2894 ,
        2886 ,
        8734 ,
        8712 ,
        8734 ,
        8734 ,
        8708 ,
        8706 ,
        8707 ,
        8754 ,
        8708 ,
        8713 ,
        6283 ,
        6301 ,
        6283 ,
        6283 ,
        6289 ,
        6295 ,
        6294 ,
        6311 ,
        6283 ,
        6284 ,
        6297 ,
        6282 ,
        6284 ,
        6311 ,
        6284 ,
        6289 ,
        6293 ,
        6301 ,
        1466 ,
        1452 ,
        1466 ,
        1466 ,
        1440 ,
        1446 ,
        1447 ,
        1430 ,
        1452 ,
        1447 ,
        1453 ,
        1430 ,
        1469 ,
        1440 ,
        1444 ,
        1452 ,
        2840 ,
        2830 ,
        2840 ,
        2840 ,
        2818 ,
        2820 ,
        2821 ,
        2868 ,
        2840 ,
        2847 ,
        2826 ,
        2841 ,
        2847 ,
        2868 ,
        2847 ,
        2818 ,
        2822 ,
        2830 ,
        8046 ,
        8056 ,
        8046 ,
        8046 ,
        8052 ,
        8050 ,
        8051 ,
        8002 ,
        8056 ,
        8051 ,
        8057 ,
        8002 ,
        8041 ,
        8052 ,
        8048 ,
        8056 ,
        72 ,
        94 ,
        72 ,
        72 ,
        82 ,
        84 ,
        85 ,
        100 ,
        82 ,
        95 ,
        9331 ,
        9293 ,
        9313 ,
        9318 ,
        9331 ,
        9312 ,
        9318 ,
        9293 ,
        9318 ,
        9339 ,
        9343 ,
        9335 ,
        9471 ,
        9409 ,
        9467 ,
        9456 ,
        9466 ,
        9409 ,
        9450 ,
        9463 ,
        9459 ,
        9467 ,
        9104 ,
        9106 ,
        9093 ,
        9112 ,
        9095 ,
        9112 ,
        9093 ,
        9112 ,
        9108 ,
        9090 ,
        7847 ,
        7833 ,
        7861 ,
        7858 ,
        7847 ,
        7860 ,
        7858 ,
        7833 ,
        7858 ,
        7855 ,
        7851 ,
        7843 ,
        4336 ,
        4302 ,
        4340 ,
        4351 ,
        4341 ,
        4302 ,
        4325 ,
        4344 ,
        4348 ,
        4340 ,
        1920 ,
        1954 ,
        1967 ,
        1966 ,
        1953 ,
        1956 ,
        1966 ,
        1958 ,
        1932 ,
        1962 ,
        1960 ,
        1955 ,
        1977 ,
        9370 ,
        9371 ,
        9383 ,
        9360 ,
        9350 ,
        9344 ,
        9368 ,
        9360 ,
        9429 ,
        9366 ,
        9364 ,
        9369 ,
        9369 ,
        9360 ,
        9361 ,
        9429 ,
        9367 ,
        9360 ,
        9363 ,
        9370 ,
        9351 ,
        9360 ,
        9429 ,
        9370 ,
        9371 ,
        9381 ,
        9364 ,
        9344 ,
        9350 ,
        9360 ,
        5726 ,
        5704 ,
        5726 ,
        5726 ,
        5700 ,
        5698 ,
        5699 ,
        5746 ,
        5700 ,
        5705 ,
        8570 ,
        8556 ,
        8570 ,
        8570 ,
        8544 ,
        8550 ,
        8551 ,
        8534 ,
        8570 ,
        8573 ,
        8552 ,
        8571 ,
        8573 ,
        8534 ,
        8573 ,
        8544 ,
        8548 ,
        8556 ,
        3372 ,
        3386 ,
        3372 ,
        3372 ,
        3382 ,
        3376 ,
        3377 ,
        3328 ,
        3386 ,
        3377 ,
        3387 ,
        3328 ,
        3371 ,
        3382 ,
        3378 ,
        3386 ,
        5510 ,
        5559 ,
        5559 ,
        5548 ,
        5538 ,
        5566 ,
        5607 ,
        5550 ,
        5556 ,
        5607 ,
        5545 ,
        5554 ,
        5547 ,
        5547 ,
        5607 ,
        5544 ,
        5557 ,
        5607 ,
        5538 ,
        5546 ,
        5559 ,
        5555 ,
        5566 ,
        5611 ,
        5607 ,
        5527 ,
        5547 ,
        5538 ,
        5542 ,
        5556 ,
        5538 ,
        5607 ,
        5540 ,
        5551 ,
        5538 ,
        5540 ,
        5548 ,
        5607 ,
        5510 ,
        5545 ,
        5539 ,
        5557 ,
        5544 ,
        5550 ,
        5539 ,
        5514 ,
        5542 ,
        5545 ,
        5550 ,
        5537 ,
        5538 ,
        5556 ,
        5555 ,
        5609 ,
        5567 ,
        5546 ,
        5547 ,
        9028 ,
        9062 ,
        9067 ,
        9066 ,
        9061 ,
        9056 ,
        9066 ,
        9058 ,
        9032 ,
        9070 ,
        9068 ,
        9063 ,
        9085 ,
        3550 ,
        3577 ,
        3564 ,
        3583 ,
        3577 ,
        3501 ,
        3555 ,
        3560 ,
        3578 ,
        3501 ,
        3582 ,
        3560 ,
        3582 ,
        3582 ,
        3556 ,
        3554 ,
        3555 ,
        3511 ,
        3501 ,
        1905 ,
        1895 ,
        1905 ,
        1905 ,
        1899 ,
        1901 ,
        1900 ,
        1885 ,
        1899 ,
        1894 ,
        3920 ,
        3949 ,
        3937 ,
        3952 ,
        3963 ,
        3953 ,
        3893 ,
        3958 ,
        3936 ,
        3943 ,
        3943 ,
        3952 ,
        3963 ,
        3937 ,
        3893 ,
        3942 ,
        3952 ,
        3942 ,
        3942 ,
        3964 ,
        3962 ,
        3963 ,
        3887 ,
        3893 ,
        7746 ,
        7804 ,
        7760 ,
        7767 ,
        7746 ,
        7761 ,
        7767 ,
        7804 ,
        7767 ,
        7754 ,
        7758 ,
        7750 ,
        2790 ,
        2776 ,
        2786 ,
        2793 ,
        2787 ,
        2776 ,
        2803 ,
        2798 ,
        2794 ,
        2786 ,
        3483 ,
        3493 ,
        3465 ,
        3470 ,
        3483 ,
        3464 ,
        3470 ,
        3493 ,
        3470 ,
        3475 ,
        3479 ,
        3487 ,
        1562 ,
        1592 ,
        1589 ,
        1588 ,
        1595 ,
        1598 ,
        1588 ,
        1596 ,
        1558 ,
        1584 ,
        1586 ,
        1593 ,
        1571 ,
        2465 ,
        2464 ,
        2462 ,
        2479 ,
        2491 ,
        2493 ,
        2475 ,
        2542 ,
        2477 ,
        2479 ,
        2466 ,
        2466 ,
        2475 ,
        2474 ,
        2542 ,
        2476 ,
        2475 ,
        2472 ,
        2465 ,
        2492 ,
        2475 ,
        2542 ,
        2465 ,
        2464 ,
        2460 ,
        2475 ,
        2493 ,
        2491 ,
        2467 ,
        2475 ,
        5330 ,
        5356 ,
        5334 ,
        5341 ,
        5335 ,
        5356 ,
        5319 ,
        5338 ,
        5342 ,
        5334 ,
        5404 ,
        5386 ,
        5404 ,
        5404 ,
        5382 ,
        5376 ,
        5377 ,
        5424 ,
        5386 ,
        5377 ,
        5387 ,
        5424 ,
        5403 ,
        5382 ,
        5378 ,
        5386 ,
        5173 ,
        5155 ,
        5173 ,
        5173 ,
        5167 ,
        5161 ,
        5160 ,
        5145 ,
        5173 ,
        5170 ,
        5159 ,
        5172 ,
        5170 ,
        5145 ,
        5170 ,
        5167 ,
        5163 ,
        5155 ,
        9313 ,
        9335 ,
        9313 ,
        9313 ,
        9339 ,
        9341 ,
        9340 ,
        9293 ,
        9335 ,
        9340 ,
        9334 ,
        9293 ,
        9318 ,
        9339 ,
        9343 ,
        9335 ,
        4903 ,
        4913 ,
        4903 ,
        4903 ,
        4925 ,
        4923 ,
        4922 ,
        4875 ,
        4925 ,
        4912 ,
        1779 ,
        1777 ,
        1766 ,
        1787 ,
        1764 ,
        1787 ,
        1766 ,
        1787 ,
        1783 ,
        1761 
    };

    /**
     * Rebuilt once at class load from ranges 477 to 531, after the table above has been filled,
     * since static fields initialize in textual order.
     */
    private static String reservedKey = decodeString(477, 495, 5190);
    private static String spareKey = decodeString(495, 511, 9234);
    private static String backupKey = decodeString(511, 521, 4948);
    private static String extraKey = decodeString(521, 531, 1682);
    private final String primaryName = decodeString(0, 12, 5188);

    private final String secondaryName = decodeString(12, 22, 2851);

    /**
     * Returns null without touching preferences when no id is stored. Otherwise it builds a Record
     * from the stored times plus the current location, traffic and timing records. clearStoredKeys
     * runs last, after every read, so the Record holds the values that were stored when the call
     * began.
     */
    public Record loadSession(Context context) {
        SharedPreferences preferences = PrefsHelper.getDefaultPrefs(context);
        String id = preferences.getString(decodeString(207, 217, 5677), null);
        if (id == null) {
            return null;
        }
        // Missing times read as 0.
        long startTime = preferences.getLong(decodeString(217, 235, 8457), 0);
        long endTime = preferences.getLong(decodeString(235, 251, 3423), 0);

        long duration = 0;

        // An end time of 0 means none is stored, so the duration stays 0. For example, start 1000
        // and end 4000 give 3000, and an end 500 ms before the start gives -500.
        if (endTime != 0) {
            duration = endTime - startTime;
            // offsets of more than one day are dropped
            if (Math.abs(duration) > 86400000L) {
                duration = 0;
            }
        }
        Record session = new Record();
        session.setId(id);
        session.setStartTime(startTime);
        session.setEndTime(endTime);
        session.setDuration(duration);

        double[] location = AnalyticsConfig.getLocation();
        // The point is stamped with the current time, not with either session time.
        if (location != null) {
            LocationPoint point = new LocationPoint(location[0], location[1],
                    System.currentTimeMillis());
            // hasLocations decides whether to append to an existing list or to start a one-element
            // list.
            if (session.hasLocations()) {
                session.addLocation(point);
            } else {
                session.setLocations(Arrays.asList(point));
            }
        }

        TrafficData trafficData = TrafficReader.readTraffic(context);
        if (trafficData != null) {
            session.setTraffic(trafficData);
        }

        // Timing records are set only when at least one exists; null or an empty list leaves the
        // Record as it is.
        List<TimingRecord> records = TimingTracker.loadRecords(preferences);
        if (records != null && records.size() > 0) {
            session.setTimingRecords(records);
        }
        clearStoredKeys(preferences);
        return session;
    }

    /**
     * Removes five keys and writes an empty string under a sixth, then commits synchronously, so
     * the changes are stored before loadSession returns and createSession opens its own editor.
     */
    private void clearStoredKeys(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(decodeString(66, 84, 2923) );
        editor.remove(decodeString(84, 100, 7965) );

        editor.remove(decodeString(100, 110, 59) );
        editor.remove(decodeString(110, 122, 9234) );
        editor.remove(decodeString(122, 132, 9374) );
        editor.putString(decodeString(132, 142, 9201), "");
        editor.commit();
    }

    /**
     * Hashes the current time, the app key and the device id, joined as text, so calls a
     * millisecond or more apart hash different input. A null app key throws RuntimeException
     * before any hashing.
     */
    public String generateSessionId(Context context) {
        String deviceId = DeviceInfo.getDeviceId(context);
        String appKey = AnalyticsConfig.getAppkey(context);
        long currentTimeMillis = System.currentTimeMillis();
        if (appKey == null) {
            throw new RuntimeException(decodeString(251, 308, 5575));
        }
        return CommonUtils.hash(currentTimeMillis + appKey + deviceId);
    }

    /**
     * Keeps the current session or starts a new one, then writes the current time under one key
     * and 0 under another in a single commit. A null preferences object returns early with nothing
     * written.
     */
    public void recordSessionStart(Context context) {
        SharedPreferences preferences = PrefsHelper.getDefaultPrefs(context);
        if (preferences == null) {
            return;
        }
        String tag = decodeString(308, 321, 8969);
        
        String sessionId = null;

        if (isNewSession(preferences)) {
            sessionId = createSession(context, preferences);
            Logger.debug(tag, decodeString(321, 340, 3469) + sessionId);
        } else {
            // A continuing session reuses the stored id; the id is only logged here, so a null
            // value has no further effect.
            sessionId = preferences.getString(decodeString(340, 350, 1794), null);
            Logger.debug(tag, decodeString(350, 374, 3861) + sessionId);
        }

        SharedPreferences.Editor editor = preferences.edit();
        long currentTimeMillis = System.currentTimeMillis();
        editor.putLong(decodeString(374, 386, 7715), currentTimeMillis);
        editor.putLong(decodeString(386, 396, 2695), 0);
        editor.commit();
    }


    /**
     * Writes 0 under the duration key and the current time under two other keys. When
     * ACTIVITY_DURATION_OPEN is set and the duration key holds 0 or is missing, it logs an error
     * and writes nothing. A repeated end call, made after the first call has reset the key to 0,
     * therefore changes nothing.
     */
    public void recordSessionEnd(Context context) {
        SharedPreferences preferences = PrefsHelper.getDefaultPrefs(context);
        if (preferences == null) {
            return;
        }

        String durationKey = decodeString(396, 408, 3578);
        long prevValue = preferences.getLong(durationKey, 0);

        if (prevValue == 0 && AnalyticsConfig.ACTIVITY_DURATION_OPEN) {
            Logger.error(decodeString(408, 421, 1623), decodeString(421, 451, 2510) );
            return;
        }

        long currentMillis = System.currentTimeMillis();

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(durationKey, 0);
        editor.putLong(decodeString(451, 461, 5299) , currentMillis);
        editor.putLong(decodeString(461, 477, 5487) , currentMillis);

        editor.commit();
    }

    /**
     * Returns false at once when a start time is stored and less than kContinueSessionMillis has
     * passed since it. Otherwise it returns true only when more than that window has passed since
     * the stored pause time. Missing values read as 0, so on a first run the first check is
     * skipped and the second sees the whole clock value as the gap. With a window of 30000, a
     * start 10000 ms ago gives false, and a pause 40000 ms ago with no stored start gives true.
     */
    private boolean isNewSession(SharedPreferences preferences) {
        long prevStartTime = preferences.getLong(decodeString(142, 154, 7878), 0);
        long prevPauseTime = preferences.getLong(decodeString(154, 164, 4241) , 0);
        long currentTime = System.currentTimeMillis();

        if (prevStartTime != 0
                && currentTime - prevStartTime < AnalyticsConfig.kContinueSessionMillis) {
            Logger.error(decodeString(164, 177, 1997) , decodeString(177, 207, 9461));
            return false;
        }

        // A gap of exactly kContinueSessionMillis is not enough; it must be strictly greater.
        if (currentTime - prevPauseTime > AnalyticsConfig.kContinueSessionMillis) {
            return true;
        }
        return false;
    }

    /**
     * Order matters: loadSession reads and clears the earlier values before this editor writes the
     * new id, start time and 0. The Record is therefore built from what was stored before this
     * call, not from the new session.
     */
    private String createSession(Context context, SharedPreferences preferences) {
        SessionStore store = SessionStore.getInstance(context);
        String sessionId = generateSessionId(context);
        
        Record sealedSession = loadSession(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(decodeString(22, 32, 8813), sessionId);
        long currentTimeMillis = System.currentTimeMillis();
        editor.putLong(decodeString(32, 50, 6392), currentTimeMillis);
        editor.putLong(decodeString(50, 66, 1481), 0);
        editor.commit();

        // SessionStore.save gets null when loadSession found no stored id, as on a first run.
        if (sealedSession != null) {
            store.save(sealedSession);
            
        } else {
            store.save(null);
        }
        return sessionId;
    }
    
    /**
     * @param start the start index of the ENCODED_STRINGS array
     * @param end the end index of the ENCODED_STRINGS array
     * @param key the int key to decrypt the ENCODED_STRINGS
     * @return the decrypted string
     */
    private static String decodeString(int start, int end, int key ){
        // Same scheme as the other classes: one character per entry in [start, end), each XORed
        // with key. Bounds outside the table or an end below start throw.
        char[] ic = new char[end - start];
        for(int index = 0; index < end - start; index++){
            ic[index] = (char)(ENCODED_STRINGS[start+index]^key);
        }
        return new String(ic);
    }
}
