/*
 * Parameters for a paged "org.list" request filtered by a search string under the "search" key.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class SearchRestrauntPostParams extends BaseListPostParams {

    @JsonProperty("search")
    private String search;

    public SearchRestrauntPostParams(String search, int page, UserInfo userInfo) {
        super("org.list", page, userInfo);
        this.search = search;
    }

    public String getSearch() {
        return search;
    }
}
