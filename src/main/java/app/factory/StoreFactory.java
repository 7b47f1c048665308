/*
 * Builds a Store from three suppliers, reading a Context and two Settings values at each get call
 * and passing them to newStore in the order context, settings, prefs.
 */
package app.factory;

import android.content.Context;

import dagger.internal.Factory;

import java.util.function.Supplier;
import settings.Settings;

public final class StoreFactory implements Factory {
    private final Supplier contextSupplier;
    private final Supplier settingsSupplier;
    private final Supplier prefsSupplier;

    public StoreFactory(Supplier contextSupplier, Supplier settingsSupplier, Supplier prefsSupplier) {
        this.contextSupplier = contextSupplier;
        this.settingsSupplier = settingsSupplier;
        this.prefsSupplier = prefsSupplier;
    }

    public static StoreFactory create(Supplier contextSupplier, Supplier settingsSupplier, Supplier prefsSupplier) {
        return new StoreFactory(contextSupplier, settingsSupplier, prefsSupplier);
    }

    /**
     * Both Settings arguments are passed positionally, so swapping settings and prefs compiles
     * but wires the Store wrongly.
     */
    public static Store newStore(Context context, Settings settings, Settings prefs) {
        return new Store(context, settings, prefs);
    }

    @Override
    public Store get() {
        // Every supplier is asked again on each call, and newStore always constructs a new Store,
        // so nothing is cached here. A supplier that returns a non-Settings object fails at the
        // cast with ClassCastException.
        return newStore((Context) contextSupplier.get(), (Settings) settingsSupplier.get(), (Settings) prefsSupplier.get());
    }
}
