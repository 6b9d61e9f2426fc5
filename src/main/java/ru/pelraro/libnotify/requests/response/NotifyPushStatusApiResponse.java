/*
 * Response to a push status request, adding nothing to the shared notify response base.
 */
package ru.pelraro.libnotify.requests.response;

import ru.pelraro.libnotify.requests.PushStatusApiRequest;

public class NotifyPushStatusApiResponse extends NotifyApiResponseBase<PushStatusApiRequest> {

}
