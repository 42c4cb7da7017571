package app.session;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the fields of an answer as DataOutputStream wrote them: an int, then UTF strings.
 */
public class Protocol {

    private final DataInputStream in;

    public Protocol(byte[] bytes) {
        this.in = new DataInputStream(new ByteArrayInputStream(bytes));
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public String readString() throws IOException {
        return in.readUTF();
    }

    public static class Factory {

        public Protocol getProtocol(byte[] bytes) {
            return new Protocol(bytes);
        }
    }
}
