/*
 * Parameters for a paged "org.menu.item.list" request. They select the menu items of one category,
 * and optionally one organization, under category_id and org_id.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class OrgMenuItemListPostParams extends BaseListPostParams {

    @JsonProperty("category_id")
    private long categoryId;

    @JsonProperty("org_id")
    private long orgID;

    /**
     * This form uses the base class's default page size and sends the given organization id.
     */
    public OrgMenuItemListPostParams(long categoryId, int page, UserInfo userInfo, long orgID) {
        super("org.menu.item.list", page, userInfo);
        this.categoryId = categoryId;
        this.orgID = orgID;
    }

    /**
     * This form takes an explicit limit but has no organization id parameter.
     */
    public OrgMenuItemListPostParams(long categoryId, int page, int limit, UserInfo userInfo) {
        super("org.menu.item.list", page, limit, userInfo);
        this.categoryId = categoryId;
        this.orgID = orgID;
    }

    /**
     * This form takes an explicit limit and an explicit organization id.
     */
    public OrgMenuItemListPostParams(long categoryId, int page, int limit, UserInfo userInfo, long orgID) {
        super("org.menu.item.list", page, limit, userInfo);
        this.categoryId = categoryId;
        this.orgID = orgID;
    }
}
