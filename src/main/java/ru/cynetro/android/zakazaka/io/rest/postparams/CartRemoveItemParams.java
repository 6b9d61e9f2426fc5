/*
 * Request body for "cart.item.remove", with an item id and an optional remove_all flag.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartRemoveItemParams extends BasePostParams {

    @JsonProperty("item_id")
    private long itemId;

    /**
     * A Boolean object rather than a primitive, so the two-argument constructor leaves it null
     * instead of false.
     */
    @JsonProperty("remove_all")
    private Boolean removeAll;

    public CartRemoveItemParams(long itemId, UserInfo deviceInfo) {
        super("cart.item.remove", deviceInfo);
        this.itemId = itemId;
    }

    public CartRemoveItemParams(long itemId, Boolean removeAll, UserInfo deviceInfo) {
        super("cart.item.remove", deviceInfo);
        this.itemId = itemId;
        this.removeAll = removeAll;
    }
}
