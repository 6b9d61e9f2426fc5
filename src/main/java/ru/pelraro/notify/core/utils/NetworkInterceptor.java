/*
 * Hook called with a URL, a transfer phase and a data size; it may throw ClientException.
 */
package ru.pelraro.notify.core.utils;

public interface NetworkInterceptor {
    void check(String url, NetworkAction networkAction, int dataSize) throws ClientException;

    enum NetworkAction {
        BEFORE_DOWNLOAD, BEFORE_UPLOAD, AFTER_DOWNLOAD, AFTER_UPLOAD
    }
}
