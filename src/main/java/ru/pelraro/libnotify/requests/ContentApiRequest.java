/*
 * Fetches a notification's content cache-first. execute asks the ContentStorage for a stored
 * stream, and only on a miss opens the HTTP connection, copies the body into a storage Editor,
 * commits it and answers with a stream read back from storage. Both constructors end in a
 * ConstantRequestData whose data is the URL and whose id is the logic key; one builds it from
 * those two values, the other from serialized JSON. The storage is held as a Lazy and is only
 * asked for inside execute, so building or restoring a request does not reach it.
 */
package ru.pelraro.libnotify.requests;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dagger.Lazy;

import ru.pelraro.libnotify.requests.response.ContentApiResponse;
import ru.pelraro.libnotify.storage.ContentStorage;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.requests.ConstantRequestData;
import ru.pelraro.notify.core.requests.RequestSerializedData;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.HttpConnection;
import ru.pelraro.notify.core.utils.ServerException;
import ru.pelraro.notify.core.utils.json.JsonParser;

/**
 * Downloads one content URL (an image) for a notification into the content storage; content
 * already stored is not downloaded again. The response carries a stream of the stored content.
 */
public final class ContentApiRequest extends ConstantDataRequestBase<ContentApiResponse> {
    private final Lazy<ContentStorage> contentStorage;

    ContentApiRequest(Context context, NetworkManager networkManager,
                      ApplicationModule.ApplicationStartConfig startConfig,
                      Lazy<ContentStorage> contentStorage, String url, String logicKey) {
        // The URL becomes the constant data and the logic key its id; getUrl and getLogicKey read
        // them back from there.
        super(context, networkManager, startConfig, new ConstantRequestData(url, logicKey));
        this.contentStorage = contentStorage;
    }

    ContentApiRequest(Context context, NetworkManager networkManager,
                      ApplicationModule.ApplicationStartConfig startConfig,
                      Lazy<ContentStorage> contentStorage, RequestSerializedData serializedData) {
        // Rebuilds the same constant data from its JSON form, so a restored request downloads the
        // same URL for the same logic key.
        super(context, networkManager, startConfig, JsonParser.fromJson(serializedData.json, ConstantRequestData.class));
        this.contentStorage = contentStorage;
    }

    public String getUrl() {
        return constantData.getData();
    }

    /**
     * The key of the notification logic that asked for the content.
     */
    public String getLogicKey() {
        return constantData.getId();
    }

    @Override
    public String getApiNameForStatistics() {
        return "content";
    }

    @Override
    public ContentApiResponse execute() throws IOException, ClientException, ServerException {
        final ContentApiResponse response = new ContentApiResponse();
        response.setOwner(this);
        // Cache check first: a non-null stream means the content is already stored, and no
        // connection is opened at all.
        response.content = contentStorage.get().openStream(getUrl());
        if (response.content != null) {
            return response;
        }
        // From here on the finally block disconnects the connection, whether the copy succeeds or
        // throws.
        final HttpConnection connection = openConnection();
        try {
            // The editor uses the same key as the cache check, so a later execute for this URL
            // finds the stored copy.
            final ContentStorage.Editor editor = contentStorage.get().edit(getUrl());
            final OutputStream out = editor.getOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // Copies in 8 KB chunks and writes only the bytes read; for example, a read of
                // 3000 bytes writes buffer[0..3000). read returns -1 at the end of the stream.
                final byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException | RuntimeException e) {
                // On a failed copy the output is closed and the exception rethrown, so commit is
                // skipped and the copy is not put under the key.
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            // Commit comes before the read-back, so the response stream reads the stored copy and
            // not the connection.
            editor.commit();
            response.content = editor.getInputStream();
        } finally {
            connection.disconnect();
        }
        return response;
    }

    /**
     * Content is binary and read by execute(); it is never parsed as JSON.
     */
    @Override
    protected ContentApiResponse parseJsonAnswer(String answer) {
        throw new UnsupportedOperationException("Content is not JSON");
    }
}
