/*
 * Maps a reply whose result key holds a list of ZakaProfileCommentCan, on top of the fields
 * BaseResponse declares.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaProfileCommentCan;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileCommentsCanResponse extends BaseResponse {
    @JsonProperty("result")
    protected List<ZakaProfileCommentCan> result = new ArrayList<>();

    public List<ZakaProfileCommentCan> getResult() {
        return result;
    }
}
