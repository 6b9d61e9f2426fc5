/*
 * Keeps downloaded content as files in a subdirectory of the app's cache directory, one file per
 * key, named by the key's hash. openStream reads a key's file when it exists. edit hands out an
 * Editor that writes to a sibling ".tmp" file; on commit it closes that file and renames it onto
 * the key's file, so readers of the key open only the renamed result. The editor's getInputStream
 * just reopens the key through openStream.
 */
package ru.pelraro.libnotify.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.Utils;

/**
 * Downloaded content (notification images) kept as files in the application's cache directory,
 * one file per key (the content URL), named by the key's SHA-256.
 */
public final class CachedInstanceData implements ContentStorage {
    private static final String TAG = "CachedInstanceData";
    private static final String CACHE_DIR = "libnotify_content";

    private final InstanceData instanceData;

    CachedInstanceData(InstanceData instanceData) {
        this.instanceData = instanceData;
    }

    /**
     * The directory is created on each call if it is missing. A failed mkdirs is only logged, and
     * the returned File still points inside the directory. The same key always maps to the same
     * file name.
     */
    private File file(String key) {
        final File dir = new File(instanceData.getContext().getCacheDir(), CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            FileLog.e(TAG, "Failed to create %s", dir);
        }
        return new File(dir, Utils.stringToSHA256(key));
    }

    /**
     * The stored content, or null when there is none.
     */
    @Override
    public InputStream openStream(String contentFileKey) {
        try {
            final File file = file(contentFileKey);
            // The missing-file case and the FileNotFoundException case both answer null, so
            // callers treat either one as a cache miss.
            return file.exists() ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Writes go to a temporary file, which commit() puts in place of the stored content.
     */
    @Override
    public Editor edit(final String contentFileKey) {
        final File target = file(contentFileKey);
        // The temp file sits next to the target, named as the target path plus ".tmp".
        final File temp = new File(target.getPath() + ".tmp");
        return new Editor() {
            private OutputStream output;

            @Override
            public OutputStream getOutputStream() {
                // The stream is opened on the first call and reused, so repeated calls all write
                // into one temp file.
                if (output == null) {
                    try {
                        output = new FileOutputStream(temp);
                    } catch (FileNotFoundException e) {
                        throw new IllegalStateException("Failed to write " + temp, e);
                    }
                }
                return output;
            }

            @Override
            public InputStream getInputStream() {
                return openStream(contentFileKey);
            }

            @Override
            public void commit() {
                try {
                    // Closing before the rename writes out the file; if getOutputStream was never
                    // called there is nothing to close.
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    FileLog.e(TAG, "Failed to close " + temp, e);
                }
                if (!temp.renameTo(target)) {
                    FileLog.e(TAG, "Failed to store content for %s", contentFileKey);
                }
            }
        };
    }
}
