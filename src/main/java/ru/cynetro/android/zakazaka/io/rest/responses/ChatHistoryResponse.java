/*
 * Chat history response that maps result to a list of ZakaMessageChat.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaMessageChat;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatHistoryResponse extends BaseResponse {

    /**
     * Defaults to an empty list, so missing history reads as zero messages rather than null; it is
     * protected so subclasses can reach it.
     */
    @JsonProperty("result")
    protected List<ZakaMessageChat> result = new ArrayList<>();

    public List<ZakaMessageChat> getResult() {
        return result;
    }

}
