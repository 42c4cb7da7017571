package app.session;

import java.io.Serializable;

/**
 * The app's bytes received and sent since the last read.
 */
public class TrafficData implements Serializable {

    private int receivedBytes;
    private int sentBytes;

    public void setReceivedBytes(int receivedBytes) {
        this.receivedBytes = receivedBytes;
    }

    public int getReceivedBytes() {
        return receivedBytes;
    }

    public void setSentBytes(int sentBytes) {
        this.sentBytes = sentBytes;
    }

    public int getSentBytes() {
        return sentBytes;
    }
}
