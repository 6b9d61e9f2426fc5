/*
 * Request body for "city.street.search": a city id and search text. The action, offset and device
 * info are passed up to BaseListPostParams. With no getters, Jackson reads the private fields
 * through their annotations.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class CItyStreetListPostParams extends BaseListPostParams {

    @JsonProperty("city_id")
    private long cityId;

    @JsonProperty("search")
    private String search;

    public CItyStreetListPostParams(long city_id, String search, int offset, UserInfo deviceInfo) {
        super("city.street.search", offset, deviceInfo);
        this.cityId = city_id;
        this.search = search;
    }
}
