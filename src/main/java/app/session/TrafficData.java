/*
 * Serializable pair of byte counts that TrafficReader fills with the change since its previous
 * read. For example, 10000 then 10700 bytes received gives 700.
 */
package app.session;

import java.io.Serializable;

/**
 * The app's bytes received and sent since the last read.
 */
public class TrafficData implements Serializable {

    private long receivedBytes;
    private long sentBytes;

    public void setReceivedBytes(long receivedBytes) {
        this.receivedBytes = receivedBytes;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public void setSentBytes(long sentBytes) {
        this.sentBytes = sentBytes;
    }

    public long getSentBytes() {
        return sentBytes;
    }
}
