package app.session;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A TimingRecord rebuilt from one entry as TimingTracker.saveRecords writes it: a JSON array of
 * the name and the duration.
 */
public class SerializedRecord extends TimingRecord {

    public SerializedRecord(String line) throws JSONException {
        super(null, 0);
        JSONArray entry = new JSONArray(line);
        name = entry.getString(0);
        duration = entry.getLong(1);
    }
}
