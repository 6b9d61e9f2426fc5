/*
 * Parameters for a "menu.item.ingredients" request. They name one menu item by id under item_id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class MenuItemIngredientsPostParams extends BasePostParams {

    @JsonProperty("item_id")
    private long itemID;

    /**
     * Note the argument order (UserInfo, long). It is the reverse of several sibling classes.
     */
    public MenuItemIngredientsPostParams(UserInfo userInfo, long itemID) {
        super("menu.item.ingredients", userInfo);
        this.itemID = itemID;
    }

    public long getItemID() {
        return itemID;
    }
}
