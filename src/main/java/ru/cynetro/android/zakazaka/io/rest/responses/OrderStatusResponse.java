/*
 * Order status response holding a list of ZakaOrderStatus, plus public int code groups for status,
 * payment and phone type.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderStatus;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderStatusResponse extends BaseResponse {

    public static final int STATUS_PROGRESS = 0;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_CANCELED = 2;

    /**
     * The values don't follow declaration order: PAYMENT_CARD_WAIT is 2 and PAYMENT_CARD_ONLINE is
     * 3.
     */
    public static final int PAYMENT_CASH = 0;
    public static final int PAYMENT_COURIER = 1;
    public static final int PAYMENT_CARD_ONLINE = 3;
    public static final int PAYMENT_CARD_WAIT = 2;

    public static final int PHONE_TYPE_RESTAURANT = 0;
    public static final int PHONE_TYPE_COURIER = 1;

    @JsonProperty("result")
    private List<ZakaOrderStatus> result = new ArrayList<>();

    public List<ZakaOrderStatus> getResult() {
        return result;
    }

    /**
     * Copies into the existing list, so a list obtained earlier from getResult sees the new items;
     * passing that same list clears it first and leaves it empty.
     */
    public void setResult(List<ZakaOrderStatus> list) {
        result.clear();
        result.addAll(list);
    }
}
