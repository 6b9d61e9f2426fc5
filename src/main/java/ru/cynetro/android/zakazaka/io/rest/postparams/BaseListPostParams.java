package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

/**
 * Common body for paged lists: callers pass the number of items already shown, which is sent as
 * "offset". A limit left at 0 lets the server use its own page size.
 */
public class BaseListPostParams extends BasePostParams {

    @JsonProperty("offset")
    private int page;

    @JsonProperty("limit")
    protected int limit;

    public BaseListPostParams(String action, int page, UserInfo userInfo) {
        super(action, userInfo);
        this.page = page;
    }

    public BaseListPostParams(String action, int page, int limit, UserInfo userInfo) {
        super(action, userInfo);
        this.page = page;
        this.limit = limit;
    }
}
