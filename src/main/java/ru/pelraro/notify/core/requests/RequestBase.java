/*
 * Defines how one HTTP request is sent and its answer read. A subclass gives the URL, method, body
 * and parser; openConnection builds the connection through the network manager and rejects any
 * status outside 2xx, and execute reads the body, parses it, ties the response to its request and
 * always disconnects. The thrown exception types carry meaning for callers: ActionExecutorImpl
 * retries IOException and ServerException with a status of 500 or above.
 */
package ru.pelraro.notify.core.requests;

import android.content.Context;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.HttpConnection;
import ru.pelraro.notify.core.utils.ServerException;

/**
 * One HTTP call of the library: the subclass gives the URL, method, body and answer parsing.
 * A status outside 2xx fails with ServerException.
 */
public abstract class RequestBase<T extends ResponseBase> {
    protected final Context context;
    protected final NetworkManager network;
    protected final ApplicationModule.ApplicationStartConfig appConfig;

    protected RequestBase(Context context, NetworkManager network, ApplicationModule.ApplicationStartConfig appConfig) {
        this.context = context;
        this.network = network;
        this.appConfig = appConfig;
    }

    protected abstract String getMethodName();

    protected abstract String getRequestUrl();

    /**
     * Drives getId and toString; null is allowed and gives a null id.
     */
    protected abstract RequestPersistentId getRequestData();

    protected abstract T parseJsonAnswer(String answer);

    /**
     * Used by the action factory to store the request and rebuild it after a restart.
     */
    public abstract RequestSerializedData getSerializedData();

    public abstract String getApiNameForStatistics();

    /**
     * Whether the body is JSON.
     */
    protected boolean postJsonData() {
        return false;
    }

    /**
     * Whether the body is sent gzip-compressed.
     */
    protected boolean postGzipData() {
        return false;
    }

    /**
     * The body, or null for none.
     */
    protected byte[] getPostData() throws ClientException {
        return null;
    }

    /**
     * POST for requests that send JSON, GET otherwise.
     */
    protected HttpConnection.Method getHttpMethod() {
        // Overriding postJsonData alone also switches the method to POST.
        return postJsonData() ? HttpConnection.Method.POST : HttpConnection.Method.GET;
    }

    public String getId() {
        final RequestPersistentId data = getRequestData();
        return data == null ? null : data.getId();
    }

    /**
     * Opens the connection, sends the body and checks the status.
     */
    protected HttpConnection openConnection() throws IOException, ClientException, ServerException {
        final HttpConnection.Method method = getHttpMethod();
        final String url = getRequestUrl();
        FileLog.v(getApiNameForStatistics(), "%s %s", method, url);
        // For GET, getPostData is never called, so a GET request sends no body even when the
        // subclass returns one.
        final HttpConnection connection = network.getConnectionBuilder(url)
                .setMethod(method)
                .setPostData(method == HttpConnection.Method.GET ? null : getPostData(), postJsonData(), postGzipData())
                .build();
        final int code = connection.getResponseCode();
        // For example, 204 passes, while 304 or 404 throws ServerException carrying that code.
        if (code < 200 || code >= 300) {
            // Disconnected here because the caller gets no connection to close when this throws.
            connection.disconnect();
            throw new ServerException(code);
        }
        return connection;
    }

    @SuppressWarnings("unchecked")
    public T execute() throws IOException, NoSuchAlgorithmException, ClientException, ServerException {
        // Throws before the try block on a bad status, and that connection has already been
        // disconnected above.
        final HttpConnection connection = openConnection();
        try {
            final String answer = connection.getResponseAsString();
            FileLog.v(getApiNameForStatistics(), "answer: %s", answer);
            final T response = parseJsonAnswer(answer);
            // A parser that returns null is reported as a ClientException, so ActionExecutorImpl
            // does not retry it.
            if (response == null) {
                throw new ClientException("Empty answer", ClientException.ClientReason.DEFAULT);
            }
            // Lets listeners that get the response from the bus find the request it answers.
            response.setOwner(this);
            return response;
        } finally {
            // Runs on every path, including after a successful parse, so the returned response
            // must not depend on the open connection.
            connection.disconnect();
        }
    }

    @Override
    public String toString() {
        // With a null id this prints, for example, "SomeRequest{null}".
        return getClass().getSimpleName() + "{" + getId() + "}";
    }
}
