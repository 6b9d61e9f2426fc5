/*
 * Common shape of notify API responses: a top-level status, an optional detail status, a
 * description and the server time. Success depends on status alone, so a null status or any value
 * other than OK, including RATELIMIT and NOT_ENOUGH_DATA, counts as failure. Both enums give their
 * known values SerializedName labels; UNKNOWN has none.
 */
package ru.pelraro.libnotify.requests.response;

import ru.pelraro.libnotify.requests.NotifyApiRequestBase;
import ru.pelraro.notify.core.requests.response.ResponseBase;
import ru.pelraro.notify.core.utils.json.SerializedName;

public abstract class NotifyApiResponseBase<T extends NotifyApiRequestBase> extends ResponseBase<T> {

    public enum Status2 {

        @SerializedName("OK")
        OK,

        @SerializedName("ERROR")
        ERROR,

        @SerializedName("RATELIMIT")
        RATELIMIT,

        @SerializedName("NOT_ENOUGH_DATA")
        NOT_ENOUGH_DATA,

        @SuppressWarnings("unused")
        UNKNOWN
    }

    @SuppressWarnings("unused")
    public enum DetailStatus {

        @SerializedName("INCORRECT_SIGNATURE")
        INCORRECT_SIGNATURE,

        @SerializedName("UNDEFINED_PLATFORM")
        UNDEFINED_PLATFORM,

        @SerializedName("UNDEFINED_APPLICATION")
        UNDEFINED_APPLICATION,

        @SerializedName("REQUEST_ERROR")
        REQUEST_ERROR,

        @SuppressWarnings("unused")
        UNKNOWN
    }

    public Status2 status;

    /**
     * Private and read only by toString in this class.
     */
    private String description;

    public DetailStatus detail_status;

    /**
     * Boxed, so it stays null when no time was set.
     */
    public Long server_time;

    @Override
    public boolean isOk() {
        return status == Status2.OK;
    }

    @Override
    public String toString() {
        // The label names the base class even when a subclass is printed, and null fields print as
        // the text null.
        final StringBuilder sb = new StringBuilder("NotifyApiResponseBase{");
        sb.append("status=").append(status);
        sb.append(", description='").append(description).append('\'');
        sb.append(", detail_status='").append(detail_status).append('\'');
        sb.append(", server_time='").append(server_time).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
