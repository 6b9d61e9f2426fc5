package ru.pelraro.notify.core.requests;

/**
 * A request's data as JSON, from which the request can be built again.
 */
public final class RequestSerializedData {
    public final String json;

    public RequestSerializedData(String json) {
        this.json = json;
    }
}
