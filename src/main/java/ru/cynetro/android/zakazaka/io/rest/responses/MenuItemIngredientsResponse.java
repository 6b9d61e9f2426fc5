/*
 * Ingredient list response for a menu item that maps result to ZakaIngredient entries.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaIngredient;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MenuItemIngredientsResponse extends BaseResponse {

    /**
     * Empty by default, so a missing key gives no ingredients rather than null; it is protected so
     * subclasses can reach it.
     */
    @JsonProperty("result")
    protected List<ZakaIngredient> result = new ArrayList<>();

    public List<ZakaIngredient> getResult() {
        return result;
    }
}
