/*
 * Base for requests to the notify push API. It holds the instance data and a persistent payload,
 * builds the URL from a server root plus the subclass's method name, and sends bodies as gzipped
 * JSON posts. Two static helpers add fields to a JSONObject: one skips nulls, the other rejects
 * them. Serialization writes the payload as JSON so the request can be rebuilt later, except that
 * ConstantRequestData payloads serialize to an empty string.
 */
package ru.pelraro.libnotify.requests;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.libnotify.requests.response.NotifyApiResponseBase;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.requests.ConstantRequestData;
import ru.pelraro.notify.core.requests.RequestBase;
import ru.pelraro.notify.core.requests.RequestPersistentId;
import ru.pelraro.notify.core.requests.RequestSerializedData;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.json.JsonParser;

public abstract class NotifyApiRequestBase<T extends NotifyApiResponseBase> extends RequestBase<T> {
    protected final InstanceData instanceData;
    protected final RequestPersistentId requestData;

    NotifyApiRequestBase(InstanceData instance, NetworkManager networkManager,
                         ApplicationModule.ApplicationStartConfig startConfig, RequestPersistentId request) {
        // The Android context for the base request is read from the instance data, so instance
        // must not be null.
        super(instance.getContext(), networkManager, startConfig);
        instanceData = instance;
        requestData = request;
    }

    static void putIfNotNull(JSONObject json, String key, Object value) throws JSONException {
        if (value == null) {
            return;
        }
        json.put(key, value);
    }

    /**
     * On null it logs the key name and throws IllegalArgumentException; the exception message
     * omits the key, so only the log says which field was missing.
     */
    static void putRequired(JSONObject json, String key, Object value) throws JSONException {
        if (value == null) {
            final String template = "Argument %s can't be null";
            final String error = String.format(Locale.US, template, key);
            FileLog.e("NotifyApiRequestBase", error);
            throw new IllegalArgumentException("Argument can't be null");
        }
        json.put(key, value);
    }

    @Override
    protected RequestPersistentId getRequestData() {
        return requestData;
    }

    @Override
    protected String getRequestUrl() {
        // With the property set to "srv" and method name "m", the URL is "srv/push/api/m"; without
        // it, the built-in root is used with the same "/m" suffix.
        final String server = System.getProperty("zakazaka.server");
        return String.format(Locale.US, "%s/%s", server != null ? server + "/push/api" : "https://push-api.example/api", getMethodName());
    }

    @Override
    public RequestSerializedData getSerializedData() {
        if (requestData instanceof ConstantRequestData) {
            // ConstantRequestData payloads are not written out, so a descriptor built from such a
            // request carries empty JSON.
            return new RequestSerializedData("");
        }
        return new RequestSerializedData(JsonParser.toJson(requestData));
    }

    @Override
    protected boolean postJsonData() {
        return true;
    }

    @Override
    protected boolean postGzipData() {
        return true;
    }
}
