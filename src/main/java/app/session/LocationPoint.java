/*
 * Immutable, serializable position with a time stamp. Record keeps a list of these, so the class
 * must stay Serializable for SessionStore to write sessions to its file.
 */
package app.session;

import java.io.Serializable;

/**
 * A place the app reported, and when it was taken.
 */
public class LocationPoint implements Serializable {

    private final double latitude;
    private final double longitude;
    private final long time;

    public LocationPoint(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }
}
