package app.factory;

import android.content.Context;

import settings.Settings2;

public class Store {
    private final Context context;
    private final Settings2 settings;
    private final Settings2 prefs;

    public Store(Context context, Settings2 settings, Settings2 prefs) {
        this.context = context;
        this.settings = settings;
        this.prefs = prefs;
    }

    public Context getContext() {
        return context;
    }

    public Settings2 getSettings() {
        return settings;
    }

    public Settings2 getPrefs() {
        return prefs;
    }
}
