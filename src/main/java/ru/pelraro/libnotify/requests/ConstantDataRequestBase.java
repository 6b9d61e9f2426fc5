/*
 * Base for requests defined entirely by one ConstantRequestData value. Its data string serves as
 * both method name and request URL, the same object is the persistent request id, and its JSON
 * form is the serialized data that lets the request be rebuilt. Subclasses add only response
 * parsing and a statistics name.
 */
package ru.pelraro.libnotify.requests;

import android.content.Context;

import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.requests.ConstantRequestData;
import ru.pelraro.notify.core.requests.RequestBase;
import ru.pelraro.notify.core.requests.RequestPersistentId;
import ru.pelraro.notify.core.requests.RequestSerializedData;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.utils.json.JsonParser;

abstract class ConstantDataRequestBase<T extends ResponseBase> extends RequestBase<T> {
    protected final ConstantRequestData constantData;

    ConstantDataRequestBase(Context context, NetworkManager networkManager,
                            ApplicationModule.ApplicationStartConfig startConfig, ConstantRequestData data) {
        super(context, networkManager, startConfig);
        this.constantData = data;
    }

    @Override
    protected String getMethodName() {
        return constantData.getData();
    }

    @Override
    protected RequestPersistentId getRequestData() {
        return constantData;
    }

    @Override
    protected String getRequestUrl() {
        return constantData.getData();
    }

    @Override
    public RequestSerializedData getSerializedData() {
        // Round-trips with subclass constructors that pass this JSON back through
        // JsonParser.fromJson into ConstantRequestData, as CallbackApiRequest does.
        return new RequestSerializedData(JsonParser.toJson(constantData));
    }
}
