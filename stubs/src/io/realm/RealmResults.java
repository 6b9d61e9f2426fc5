/*
 * Stand-in for Realm's RealmResults: Realm's storage engine is native code built for Android
 * devices and cannot run on the JVM host. The results are a snapshot list of the matching
 * in-memory objects; deleteAllFromRealm takes them all out of their store.
 */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm.Store store;
    private final List<E> objects;

    RealmResults(Realm.Store store, List<E> objects) {
        this.store = store;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public boolean deleteAllFromRealm() {
        if (objects.isEmpty()) {
            return false;
        }
        for (E object : objects) {
            store.remove(object);
        }
        objects.clear();
        return true;
    }
}
