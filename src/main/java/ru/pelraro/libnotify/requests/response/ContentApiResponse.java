/*
 * Response that carries a content stream for a content request; it counts as successful only when
 * that stream is set, whatever else it holds.
 */
package ru.pelraro.libnotify.requests.response;

import java.io.InputStream;

import ru.pelraro.libnotify.requests.ContentApiRequest;
import ru.pelraro.notify.core.requests.response.ResponseBase;

public class ContentApiResponse extends ResponseBase<ContentApiRequest> {

    @SuppressWarnings("NullableProblems")
    public InputStream content;

    @Override
    public boolean isOk() {
        return content != null;
    }
}
