/*
 * Request body for "cart.item.add", carrying a single "item_id" beside the common action, device
 * id, coordinate and app version fields.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartAddItemParams extends BasePostParams {

    @JsonProperty("item_id")
    private long itemId;

    public CartAddItemParams(long itemId, UserInfo deviceInfo) {
        super("cart.item.add", deviceInfo);
        this.itemId = itemId;
    }
}
