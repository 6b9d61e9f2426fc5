/*
 * Builds a request whose method name and URL both come from one callback URL string, held in a
 * ConstantRequestData that is either created fresh or restored from its JSON form. The server's
 * answer text is never read, and the request reports itself as "callback" for statistics.
 */
package ru.pelraro.libnotify.requests;

import android.content.Context;

import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.requests.ConstantRequestData;
import ru.pelraro.notify.core.requests.RequestSerializedData;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.utils.json.JsonParser;

public final class CallbackApiRequest extends ConstantDataRequestBase<ResponseBase<CallbackApiRequest>> {
    CallbackApiRequest(Context context, NetworkManager networkManager,
                       ApplicationModule.ApplicationStartConfig startConfig,
                       String callbackUrl) {
        // The second ConstantRequestData argument is null, so only the URL string is kept; the
        // base class returns it as both method name and request URL.
        super(context, networkManager, startConfig, new ConstantRequestData(callbackUrl, null));
    }

    CallbackApiRequest(Context context, NetworkManager networkManager,
                       ApplicationModule.ApplicationStartConfig startConfig,
                       RequestSerializedData serializedData) {
        // Restores a request from the JSON that ConstantDataRequestBase.getSerializedData wrote,
        // so both constructors end with the same kind of payload.
        super(context, networkManager, startConfig, JsonParser.fromJson(serializedData.json, ConstantRequestData.class));
    }

    @Override
    protected final ResponseBase<CallbackApiRequest> parseJsonAnswer(String responseText) {
        // The response text is ignored and isOk always returns true, so every reply handed here
        // counts as success.
        return new ResponseBase<CallbackApiRequest>() {
            @Override
            public boolean isOk() {
                return true;
            }
        };
    }

    @Override
    public final String getApiNameForStatistics() {
        return "callback";
    }
}
