/*
 * Response to an events request; the factory builds one locally, already marked OK and owned by
 * the given request, instead of parsing it from a server reply.
 */
package ru.pelraro.libnotify.requests.response;

import ru.pelraro.libnotify.requests.EventsApiRequest;

public class EventsApiResponse extends NotifyApiResponseBase<EventsApiRequest> {

    public static EventsApiResponse forRequest(EventsApiRequest request) {
        EventsApiResponse response = new EventsApiResponse();
        response.status = Status2.OK;
        response.setOwner(request);
        return response;
    }
}
