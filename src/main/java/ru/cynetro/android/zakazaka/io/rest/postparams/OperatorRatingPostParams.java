/*
 * Parameters for an "operator.rating" request. They pair a message id with an integer rate, sent
 * as message_id and rate.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class OperatorRatingPostParams extends BasePostParams {

    @JsonProperty("message_id")
    private long messageId;

    @JsonProperty("rate")
    private int rate;

    /**
     * The rate is stored as given. No range is enforced here.
     */
    public OperatorRatingPostParams(long messageId, int rate, UserInfo userInfo) {
        super("operator.rating", userInfo);
        this.messageId = messageId;
        this.rate = rate;
    }

    public long getMessageId() {
        return messageId;
    }

    /**
     * The setters let a caller change the id or rate after construction and before the object is
     * serialized.
     */
    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
