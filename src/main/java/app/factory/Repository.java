/*
 * Bundles a Context with a Store so that both can be passed around as one object. It only holds
 * and returns them.
 */
package app.factory;

import android.content.Context;

public class Repository {
    private final Context context;
    private final Store store;

    public Repository(Context context, Store store) {
        this.context = context;
        this.store = store;
    }

    public Context getContext() {
        return context;
    }

    public Store getStore() {
        return store;
    }
}
