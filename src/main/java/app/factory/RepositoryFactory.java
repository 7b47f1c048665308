/*
 * Builds a Repository from two suppliers: each get call reads a Context and a store object from
 * them and passes both to newRepository. The constructor and create only keep the suppliers.
 */
package app.factory;

import android.content.Context;

import dagger.internal.Factory;

import java.util.function.Supplier;

public final class RepositoryFactory implements Factory {
    private final Supplier contextSupplier;
    private final Supplier storeSupplier;

    public RepositoryFactory(Supplier contextSupplier, Supplier storeSupplier) {
        this.contextSupplier = contextSupplier;
        this.storeSupplier = storeSupplier;
    }

    public static RepositoryFactory create(Supplier contextSupplier, Supplier storeSupplier) {
        return new RepositoryFactory(contextSupplier, storeSupplier);
    }

    public static Repository newRepository(Context context, Object store) {
        // The cast throws ClassCastException when the supplied object is not a Store.
        return new Repository(context, (Store) store);
    }

    @Override
    public Repository get() {
        return newRepository((Context) contextSupplier.get(), storeSupplier.get());
    }
}
