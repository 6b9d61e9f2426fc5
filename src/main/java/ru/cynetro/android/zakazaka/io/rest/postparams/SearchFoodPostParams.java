/*
 * Parameters for a paged "menu.list" text search with a page size of 50. The search can be limited
 * to one organization.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class SearchFoodPostParams extends BaseListPostParams {

    @JsonProperty("search")
    private String search;

    @JsonProperty("org_id")
    private long orgID;

    /**
     * Without an orgID argument, the field keeps its default of 0.
     */
    public SearchFoodPostParams(String search, int page, UserInfo userInfo) {
        super("menu.list", page, userInfo);
        this.search = search;
        // Set after super, so 50 overrides any limit the base constructor chose.
        this.limit = 50;
    }

    public SearchFoodPostParams(String search, int page, long orgID, UserInfo userInfo) {
        super("menu.list", page, userInfo);
        this.search = search;
        this.limit = 50;
        this.orgID = orgID;
    }

    public String getSearch() {
        return search;
    }

    public long getOrgID() {
        return orgID;
    }
}
