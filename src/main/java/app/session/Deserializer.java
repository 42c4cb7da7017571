package app.session;

import java.io.IOException;

/**
 * Fills a ReportResponse from the answer's bytes: status, then message, then payload.
 */
public class Deserializer {

    private final Protocol.Factory factory;

    public Deserializer(Protocol.Factory factory) {
        this.factory = factory;
    }

    public void deserialize(ReportResponse response, byte[] bytes) throws IOException {
        Protocol protocol = factory.getProtocol(bytes);
        response.status = protocol.readInt();
        response.message = protocol.readString();
        response.payload = protocol.readString();
    }
}
