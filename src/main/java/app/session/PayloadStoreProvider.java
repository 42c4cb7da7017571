/*
 * Lazily builds a PayloadStore for the application context and hands it out. Calls are
 * synchronized, and a different application context replaces the held store.
 */
package app.session;

import android.content.Context;

public class PayloadStoreProvider {

    private static PayloadStore store;

    private PayloadStoreProvider() {
    }

    /**
     * The app's one PayloadStore.
     */
    public static synchronized PayloadStore get(Context context) {
        Context app = context.getApplicationContext();
        if (store == null || store.context != app) {
            store = new PayloadStore(app);
        }
        return store;
    }
}
