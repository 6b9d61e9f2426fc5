/*
 * Holds the referrer, push token, install time, and last user id and login time given to an
 * instance request, and getId turns them into one string that identifies the request for
 * persistence.
 */
package ru.pelraro.libnotify.requests;

import androidx.core.util.Pair;

import java.util.Locale;

import ru.pelraro.notify.core.requests.RequestPersistentId;
import ru.pelraro.notify.core.utils.Gsonable;

/**
 * Uniquely id request data.
 */
class InstanceRequestData implements RequestPersistentId, Gsonable {

    final String referrer;
    final String pushToken;
    final Long installTimestamp;
    final String lastUserId;
    final Long lastUserLoginTimestamp;

    /**
     * Leaves every field null; being private, it can only be used from inside the class or
     * reflectively.
     */
    private InstanceRequestData() {
        this.referrer = null;
        this.pushToken = null;
        this.installTimestamp = null;
        this.lastUserId = null;
        this.lastUserLoginTimestamp = null;
    }

    /**
     * Each pair is split into two fields, and a null pair nulls both of its fields.
     */
    InstanceRequestData(final Pair<String, Long> referrer, final Pair<String, Long> lastEventInfo, final String pushToken) {
        if (referrer == null) {
            this.referrer = null;
            this.installTimestamp = null;
        } else {
            this.referrer = referrer.first;
            this.installTimestamp = referrer.second;
        }

        this.pushToken = pushToken;

        if (lastEventInfo == null) {
            this.lastUserId = null;
            this.lastUserLoginTimestamp = null;
        } else {
            this.lastUserId = lastEventInfo.first;
            this.lastUserLoginTimestamp = lastEventInfo.second;
        }
    }

    /**
     * Id for persisting request by storage system.
     *
     * @return Request id.
     * @see RequestPersistentId#getId()
     */
    @Override
    public String getId() {
        // Null fields are formatted as the text "null"; for example, only token "t" set gives
        // "instance_null_t_null_null_null". Equal field values therefore always give equal ids.
        return String.format(Locale.US, "instance_%s_%s_%s_%s_%s", referrer, pushToken, installTimestamp, lastUserId, lastUserLoginTimestamp);
    }
}
