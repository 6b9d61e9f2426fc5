/*
 * Prepares and opens one HTTP request. The caller sets the method and an optional body. build()
 * then compresses the body if asked and asks the host's NetworkSyncInterceptor whether the
 * exchange may run. It opens the connection with the provider's SSL factory, sends the body, and
 * waits for the response code before reporting completion to the interceptor. The HttpConnection
 * it returns has already received the response status.
 */
package ru.pelraro.notify.core.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import ru.pelraro.notify.core.api.NetworkSyncInterceptor;

/**
 * Sets up one HTTP request and opens it: method, optional JSON body (gzip-compressed when asked).
 */
public final class ConnectionBuilder {
    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * Shared by all builders, so each request gets its own id that pairs onBeforeRequest with
     * onRequestCompleted.
     */
    private static final AtomicInteger syncIds = new AtomicInteger();

    private final String url;
    private final SocketFactoryProvider socketFactoryProvider;
    private final NetworkSyncInterceptor interceptor;
    private HttpConnection.Method method = HttpConnection.Method.GET;
    private byte[] body;
    private boolean gzip;
    private boolean json;

    public ConnectionBuilder(String url, SocketFactoryProvider socketFactoryProvider, NetworkSyncInterceptor interceptor) {
        this.url = url;
        this.socketFactoryProvider = socketFactoryProvider;
        this.interceptor = interceptor;
    }

    public ConnectionBuilder setMethod(HttpConnection.Method method) {
        this.method = method;
        return this;
    }

    public ConnectionBuilder setPostData(byte[] body, boolean json, boolean gzip) {
        this.body = body;
        this.json = json;
        this.gzip = gzip;
        return this;
    }

    /**
     * Opens the connection and sends the body. The host's interceptor, when set, may refuse it.
     */
    public HttpConnection build() throws IOException, ClientException {
        byte[] data = body;
        // Compression happens first, so the size reported to the interceptor and the fixed
        // streaming length are both the bytes actually sent.
        if (data != null && gzip) {
            final ByteArrayOutputStream packed = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer; reading packed before the close would
            // yield incomplete gzip data.
            try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
                out.write(data);
            }
            data = packed.toByteArray();
        }
        final int syncId = syncIds.incrementAndGet();
        // A request without a body is reported as a DOWNLOAD of size 0; one with a body is an
        // UPLOAD of its byte length.
        final NetworkSyncInterceptor.DataRequestAction action = data == null
                ? NetworkSyncInterceptor.DataRequestAction.DOWNLOAD
                : NetworkSyncInterceptor.DataRequestAction.UPLOAD;
        final int size = data == null ? 0 : data.length;
        // With no interceptor there is no check. A refusal throws before any connection is opened,
        // and completion is never reported for it.
        if (interceptor != null && interceptor.onBeforeRequest(syncId, action, size)
                == NetworkSyncInterceptor.DataExchangeResolution.DISABLED) {
            throw new ClientException("Request is refused by the network sync interceptor",
                    ClientException.ClientReason.NETWORK_DISABLED);
        }
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            final HttpsURLConnection https = (HttpsURLConnection) connection;
            // The provider receives the connection's default factory and returns the one to use.
            https.setSSLSocketFactory(socketFactoryProvider.getSSLFactory(https.getSSLSocketFactory()));
        }
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        connection.setRequestMethod(method.name());
        // Setting Accept-Encoding explicitly leaves decoding of gzipped responses to
        // HttpConnection.getInputStream.
        connection.setRequestProperty("Accept-Encoding", "gzip");
        if (data != null) {
            connection.setDoOutput(true);
            if (json) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            if (gzip) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            // The body is streamed without buffering, and exactly data.length bytes must then be
            // written.
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            } catch (Throwable e) {
                // A failed send closes the connection before rethrowing, so its socket is not left
                // open.
                connection.disconnect();
                throw e;
            }
        }
        final HttpConnection result = new HttpConnection(connection);
        try {
            // Reading the status here makes the exchange finish inside build(), so network errors
            // surface from this method and the connection is closed on any failure.
            result.getResponseCode();
        } catch (Throwable e) {
            connection.disconnect();
            throw e;
        }
        if (interceptor != null) {
            // Reached only after a response code arrived, so failed requests get onBeforeRequest
            // without a matching completion call.
            interceptor.onRequestCompleted(syncId, action, size);
        }
        return result;
    }
}
