/*
 * Wraps an HttpURLConnection that ConnectionBuilder has already opened, giving its status code and
 * a response body unpacked from gzip when the Content-Encoding header says so. getResponseAsString
 * reads the whole body into memory as UTF-8 and closes the stream afterwards; disconnect releases
 * the connection.
 */
package ru.pelraro.notify.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * An opened HTTP request whose body, if any, has been sent.
 */
public final class HttpConnection {
    public enum Method {
        GET,
        POST,
        PUT
    }

    private final HttpURLConnection connection;

    HttpConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    /**
     * The response body, unpacked when the server sent it gzipped.
     */
    public InputStream getInputStream() throws IOException {
        final InputStream stream = connection.getInputStream();
        // The header comparison ignores case; any other encoding, or none, returns the raw stream.
        return "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? new GZIPInputStream(stream) : stream;
    }

    public String getResponseAsString() throws IOException {
        try (InputStream stream = getInputStream()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            // Reads in 8 KB chunks until read returns -1. The text is decoded only once the body
            // is complete, so a multi-byte character split across two chunks stays whole.
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public void disconnect() {
        connection.disconnect();
    }
}
