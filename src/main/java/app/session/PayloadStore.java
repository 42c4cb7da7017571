package app.session;

import android.content.Context;

/**
 * Keeps the payload of the report server's last answer in a preferences file of its own.
 */
public class PayloadStore {

    private static final String PREFS_NAME = "report_payload";
    private static final String KEY_PAYLOAD = "payload";

    final Context context;
    private String payload;

    public PayloadStore(Context context) {
        this.context = context;
        this.payload = PrefsHelper.getPrefs(context, PREFS_NAME).getString(KEY_PAYLOAD, null);
    }

    public void update(String payload) {
        this.payload = payload;
    }

    public void save() {
        PrefsHelper.getPrefs(context, PREFS_NAME).edit().putString(KEY_PAYLOAD, payload).commit();
    }

    public String getPayload() {
        return payload;
    }
}
