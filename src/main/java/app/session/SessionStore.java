package app.session;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sealed sessions in one file of the app's files dir, so that they outlast the process.
 */
public class SessionStore {

    private static SessionStore instance;

    private final Context context;
    private final File file;

    private SessionStore(Context context) {
        this.context = context;
        this.file = new File(context.getFilesDir(), "sealed_sessions");
    }

    /**
     * The app's one store.
     */
    public static synchronized SessionStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SessionStore(app);
        }
        return instance;
    }

    /**
     * Adds a sealed session to the file; null adds nothing.
     */
    public synchronized void save(Record record) {
        if (record == null) {
            return;
        }
        List<Record> records = getRecords();
        records.add(record);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(records);
        } catch (IOException e) {
            Logger.error("SessionStore", "cannot save the sealed session", e);
        }
    }

    /**
     * The sealed sessions kept so far, oldest first.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<Record> getRecords() {
        if (!file.exists()) {
            return new ArrayList<Record>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<Record>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Logger.error("SessionStore", "cannot read the sealed sessions", e);
            return new ArrayList<Record>();
        }
    }
}
