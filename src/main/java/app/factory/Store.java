/*
 * Carries a Context and two Settings instances, settings and prefs, all fixed at construction. The
 * getters return exactly what was passed in, and nothing is checked for null.
 */
package app.factory;

import android.content.Context;

import settings.Settings;

public class Store {
    private final Context context;
    private final Settings settings;
    private final Settings prefs;

    public Store(Context context, Settings settings, Settings prefs) {
        this.context = context;
        this.settings = settings;
        this.prefs = prefs;
    }

    public Context getContext() {
        return context;
    }

    public Settings getSettings() {
        return settings;
    }

    public Settings getPrefs() {
        return prefs;
    }
}
