/*
 * Parameters for a paged "menu.list" request with the is_bunus flag always true. The page size
 * defaults to 50.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class ScoreItemsPostParams extends BaseListPostParams {

    /**
     * The JSON key is spelled "is_bunus" exactly as written here.
     */
    @JsonProperty("is_bunus")
    protected boolean isBonus = true;

    /**
     * The limit is assigned after super, so it replaces any value the base constructor set.
     */
    public ScoreItemsPostParams(int page, int limit, UserInfo userInfo) {
        super("menu.list", page, userInfo);
        this.limit = limit;
    }

    public ScoreItemsPostParams(int page, UserInfo userInfo) {
        super("menu.list", page, userInfo);
        this.limit = 50;
    }
}
