package app.session;

import java.io.Serializable;

/**
 * How long one named event took, in milliseconds.
 */
public class TimingRecord implements Serializable {

    public String name;
    public long duration;

    public TimingRecord(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }
}
