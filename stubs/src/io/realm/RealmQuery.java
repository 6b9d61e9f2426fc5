/*
 * Stand-in for Realm's RealmQuery: Realm's storage engine is native code built for Android devices
 * and cannot run on the JVM host. A query here filters the in-memory table of one class by field
 * equality and returns the matches in insertion order.
 */
package io.realm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final Map<String, Object> equalities = new LinkedHashMap<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        equalities.put(fieldName, value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        equalities.put(fieldName, value);
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (RealmObject object : store.objects(clazz)) {
            if (matches(object)) {
                matches.add(clazz.cast(object));
            }
        }
        return new RealmResults<>(store, matches);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(RealmObject object) {
        for (Map.Entry<String, Object> equality : equalities.entrySet()) {
            if (!Objects.equals(RealmObject.fieldValue(object, equality.getKey()), equality.getValue())) {
                return false;
            }
        }
        return true;
    }
}
