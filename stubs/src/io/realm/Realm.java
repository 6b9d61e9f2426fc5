/*
 * Stand-in for Realm (io.realm.Realm): Realm's storage engine is native code built for Android
 * devices and cannot run on the JVM host. This keeps the objects of each configuration in memory
 * (one table per class, keyed by the @PrimaryKey field) and offers only the members the app calls.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    /** Open stores by path; a store lives until deleteRealm or the end of the process. */
    private static final Map<String, Store> STORES = new HashMap<>();

    private static File filesDir;

    private final Store store;
    private boolean inTransaction;

    private Realm(Store store) {
        this.store = store;
    }

    /** Remembers where the app keeps its files: a configuration's path is taken from it. */
    public static synchronized void init(Context context) {
        filesDir = context.getApplicationContext().getFilesDir();
    }

    static synchronized File getFilesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
        }
        return filesDir;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.getPath());
        if (store == null) {
            store = new Store();
            STORES.put(configuration.getPath(), store);
        }
        return new Realm(store);
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        return STORES.remove(configuration.getPath()) != null;
    }

    /** Only one write transaction runs at a time; others wait, as with Realm's write lock. */
    public void beginTransaction() {
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changes must be made within a transaction");
        }
        inTransaction = false;
        store.writeLock.unlock();
    }

    /** Releases the write lock if a transaction was left open; changes are not rolled back. */
    @Override
    public void close() {
        if (inTransaction) {
            inTransaction = false;
            store.writeLock.unlock();
        }
    }

    /** Inserts the object, or replaces the stored one with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        if (!inTransaction) {
            throw new IllegalStateException("Changes must be made within a transaction");
        }
        store.put(object);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** The objects of one configuration: per class, primary key to object, in insertion order. */
    static class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();

        private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
            LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(clazz, table);
            }
            return table;
        }

        synchronized void put(RealmObject object) {
            table(object.getClass()).put(RealmObject.primaryKeyOf(object), object);
            object.store = this;
        }

        synchronized void remove(RealmObject object) {
            table(object.getClass()).remove(RealmObject.primaryKeyOf(object));
            object.store = null;
        }

        synchronized List<RealmObject> objects(Class<?> clazz) {
            return new ArrayList<>(table(clazz).values());
        }
    }
}
