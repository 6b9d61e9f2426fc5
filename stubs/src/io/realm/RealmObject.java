/*
 * Stand-in for Realm's RealmObject: Realm's storage engine is native code built for Android
 * devices and cannot run on the JVM host. A stored object remembers its in-memory store so that
 * deleteFromRealm can take it out; its primary key is the field marked @PrimaryKey.
 */
package io.realm;

import java.lang.reflect.Field;

import io.realm.annotations.PrimaryKey;

public abstract class RealmObject {

    /** The store holding this object, or null while it is not stored. */
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        store.remove(this);
    }

    static Object primaryKeyOf(RealmObject object) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return fieldValue(object, field);
                }
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
    }

    static Object fieldValue(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            try {
                return fieldValue(object, c.getDeclaredField(fieldName));
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in " + object.getClass());
    }

    private static Object fieldValue(Object object, Field field) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
