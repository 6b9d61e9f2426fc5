/*
 * Sticker list response that maps result to ZakaChatSticker objects and has a setter that replaces
 * the whole list.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaChatSticker;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatStickersResponse extends BaseResponse {

    /**
     * Empty by default, so a missing key gives an empty list; setResult swaps the reference, so
     * passing null makes getResult return null.
     */
    @JsonProperty("result")
    protected List<ZakaChatSticker> result = new ArrayList<>();

    public List<ZakaChatSticker> getResult() {
        return result;
    }

    public void setResult(List<ZakaChatSticker> result) {
        this.result = result;
    }
}
