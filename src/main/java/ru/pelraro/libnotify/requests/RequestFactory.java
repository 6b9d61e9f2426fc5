package ru.pelraro.libnotify.requests;

/**
 * Creates each kind of notify request from caller inputs, returning the concrete request type for
 * each.
 */
public interface RequestFactory {
    CallbackApiRequest createCallbackRequest(String callbackUrl);

    ContentApiRequest createContentRequest(String metadata, String contentUrl);

    InstanceRequest createInstanceRequest();

    PushStatusApiRequest createPushStatusRequest(String metadata, String status, long timestamp);

    EventsApiRequest createEventsRequest();
}
