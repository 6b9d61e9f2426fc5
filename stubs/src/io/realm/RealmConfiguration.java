/*
 * Stand-in for Realm's RealmConfiguration: Realm's storage engine is native code built for Android
 * devices and cannot run on the JVM host. A configuration here only names the in-memory store
 * (app files dir + name); the schema version and encryption key concern a file on disk and are
 * taken for the builder's call shape only.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public static class Builder {
        private final File dir;
        private String name = "default.realm";

        public Builder() {
            dir = Realm.getFilesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(dir, name).getAbsolutePath());
        }
    }
}
