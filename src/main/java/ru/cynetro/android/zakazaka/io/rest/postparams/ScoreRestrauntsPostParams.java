/*
 * Parameters for a paged "org.list" request with has_bonus always true.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class ScoreRestrauntsPostParams extends BaseListPostParams {

    @JsonProperty("has_bonus")
    protected boolean hasBonus = true;

    public ScoreRestrauntsPostParams(int page, UserInfo userInfo) {
        super("org.list", page, userInfo);
    }
}
