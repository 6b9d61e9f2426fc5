/*
 * Request body for "cart.constructor.setamount": the same "key" and "org_id" pair as the remove
 * request, plus an int "amount". All values are stored as given; no range check on amount happens
 * here, so zero or negative values are kept unchanged.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class CartConstructorSetAmountPostParams extends BasePostParams {
    @JsonProperty("key")
    private String key;

    @JsonProperty("org_id")
    private long orgID;

    @JsonProperty("amount")
    private int amount;

    public CartConstructorSetAmountPostParams(String key, long orgID, int amount, UserInfo deviceInfo) {
        super("cart.constructor.setamount", deviceInfo);
        this.key = key;
        this.orgID = orgID;
        this.amount = amount;
    }

    public String getKey() {
        return key;
    }

    public long getOrgID() {
        return orgID;
    }

    public int getAmount() {
        return amount;
    }
}
