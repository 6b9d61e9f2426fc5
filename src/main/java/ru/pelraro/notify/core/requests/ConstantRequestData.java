package ru.pelraro.notify.core.requests;

import ru.pelraro.notify.core.utils.Gsonable;

/**
 * Request data that is one string (e.g. a URL) and an optional id.
 */
public final class ConstantRequestData implements RequestPersistentId, Gsonable {
    private final String data;
    private final String id;

    private ConstantRequestData() { /* For GSON */
        data = null;
        id = null;
    }

    public ConstantRequestData(String data, String id) {
        this.data = data;
        this.id = id;
    }

    public String getData() {
        return data;
    }

    @Override
    public String getId() {
        return id;
    }
}
