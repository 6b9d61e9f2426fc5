/*
 * Keyed content store: open a stored file for reading as a stream, or get an editor to write one
 * and then call commit.
 */
package ru.pelraro.libnotify.storage;

import java.io.InputStream;
import java.io.OutputStream;

public interface ContentStorage {

    interface Editor {
        OutputStream getOutputStream();
        InputStream getInputStream();
        void commit();
    }

    InputStream openStream(String contentFileKey);

    Editor edit(String contentFileKey);
}
