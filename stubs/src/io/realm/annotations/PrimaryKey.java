/*
 * Stand-in for Realm's @PrimaryKey: Realm's storage engine is native code built for Android
 * devices and cannot run on the JVM host. The in-memory store reads this mark at run time to key
 * each class's objects (copyToRealmOrUpdate replaces the object with the same key).
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
