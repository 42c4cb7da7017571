/*
 * Serializable bean for one sealed session, written by SessionStore as part of a list. Every
 * object it points to (the LocationPoint, TrafficData and TimingRecord values) must stay
 * Serializable, or saving fails. Fields stay null or 0 until set, and the tests expect an unended
 * session to keep an end time and duration of 0.
 */
package app.session;

import java.io.Serializable;
import java.util.List;

/**
 * One sealed session: its id, times, places, traffic and timed events.
 */
public class Record implements Serializable {

    private String id;
    private long startTime;
    private long endTime;
    private long duration;
    private List<LocationPoint> locations;
    private TrafficData traffic;
    private List<TimingRecord> timingRecords;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * False both when no list was set and when the list is empty.
     */
    public boolean hasLocations() {
        return locations != null && !locations.isEmpty();
    }

    /**
     * Needs a list from setLocations first; while locations is null, this call throws.
     */
    public void addLocation(LocationPoint point) {
        locations.add(point);
    }

    public List<LocationPoint> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationPoint> locations) {
        this.locations = locations;
    }

    public TrafficData getTraffic() {
        return traffic;
    }

    public void setTraffic(TrafficData traffic) {
        this.traffic = traffic;
    }

    public List<TimingRecord> getTimingRecords() {
        return timingRecords;
    }

    public void setTimingRecords(List<TimingRecord> timingRecords) {
        this.timingRecords = timingRecords;
    }
}
