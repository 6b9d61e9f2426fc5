/*
 * Sends a push status report to the notify API at instance/<instance id>/pushstatus. The payload
 * is a NotifyPushStatusData, built from arguments or restored from JSON. getPostData turns it into
 * a JSON body with metadata, ts and status and caches the bytes, and the answer is parsed as
 * NotifyPushStatusApiResponse. The push id is sent as the metadata, as a nested JSON object when
 * it parses as one and as a plain string otherwise.
 */
package ru.pelraro.libnotify.requests;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.libnotify.requests.response.NotifyPushStatusApiResponse;
import ru.pelraro.notify.core.api.ApplicationModule;
import ru.pelraro.notify.core.api.NetworkManager;
import ru.pelraro.notify.core.requests.RequestSerializedData;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.storage.InstanceData;
import ru.pelraro.notify.core.utils.ClientException;
import ru.pelraro.notify.core.utils.FileLog;
import ru.pelraro.notify.core.utils.json.JsonParser;

public final class PushStatusApiRequest extends NotifyApiRequestBase {
    /**
     * Encoded body, built on the first getPostData call and reused on later calls; the payload
     * field is final, so cached bytes match it.
     */
    private byte[] postDataCache;

    PushStatusApiRequest(InstanceData instance, NetworkManager networkManager,
                         ApplicationModule.ApplicationStartConfig startConfig,
                         String pushId, String pushStatus, long timestamp) {
        super(instance, networkManager, startConfig, new NotifyPushStatusData(pushId, pushStatus, timestamp));
    }

    PushStatusApiRequest(InstanceData instance, NetworkManager networkManager,
                         ApplicationModule.ApplicationStartConfig startConfig,
                         RequestSerializedData serializedData) {
        super(instance, networkManager, startConfig, JsonParser.fromJson(serializedData.json, NotifyPushStatusData.class));
    }

    @Override
    protected final ResponseBase parseJsonAnswer(String responseText) {
        return JsonParser.fromJson(responseText, NotifyPushStatusApiResponse.class);
    }

    @Override
    protected final byte[] getPostData() throws ClientException {
        if (postDataCache == null) {
            final JSONObject json = new JSONObject();
            try {
                // The cast holds because both constructors pass a NotifyPushStatusData to the base
                // class.
                final NotifyPushStatusData statusData = (NotifyPushStatusData) requestData;
                if (!TextUtils.isEmpty(statusData.id)) {
                    try {
                        // An id such as {"k":1} is sent as an object; an id such as abc fails to
                        // parse and the catch sends it as a string.
                        json.put("metadata", new JSONObject(statusData.id));
                    } catch (JSONException e) {
                        FileLog.e("PushStatusApiRequest", e, "failed to put meta param %s as json", statusData.id);
                        json.put("metadata", statusData.id);
                    }
                } else {
                    final String template = "Argument %s can't be null or empty";
                    final String error = String.format(Locale.US, template, "metadata");
                    FileLog.e("PushStatusApiRequest", error);
                    // This exception is not caught by the handlers below, so a null or empty id
                    // escapes as IllegalArgumentException rather than ClientException, and nothing
                    // is cached.
                    throw new IllegalArgumentException("Argument can't be null or empty");
                }
                json.put("ts", statusData.timestamp);
                // A null status leaves the key out, since JSONObject.put with a null value removes
                // the mapping.
                json.put("status", statusData.status);

                postDataCache = json.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new ClientException(e.toString(), ClientException.ClientReason.DEFAULT);
            } catch (JSONException e) {
                throw new ClientException(e);
            }
        }
        return postDataCache;
    }

    @Override
    protected final String getMethodName() {
        // The instance id is read on every call, so the path follows the current InstanceData id.
        return String.format("%s/%s/%s", "instance", instanceData.getId(), "pushstatus");
    }

    @Override
    public final String getApiNameForStatistics() {
        return "pushstatus";
    }
}
