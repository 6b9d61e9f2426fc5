/*
 * Request parameters for the "voice.search" method: one search string goes out under the
 * array-style key hypotheses[], and the user info goes to the base constructor.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class VoiceSearchPostParams extends BasePostParams {

    @JsonProperty("hypotheses[]")
    private String search;

    public VoiceSearchPostParams(UserInfo info, String search) {
        super("voice.search", info);
        this.search = search;
    }

    public String getSearch() {
        return search;
    }

}
