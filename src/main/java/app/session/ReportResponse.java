package app.session;

/**
 * The report server's answer: a status (1 for taken), a message, and a payload for the app.
 */
public class ReportResponse {

    public int status;
    String message;
    String payload;

    public String getMessage() {
        return message;
    }

    public String getPayload() {
        return payload;
    }
}
