package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO для JSON вида:
 * {
 * "id": 1
 * }
 * The served city that holds the point; id 0 means the point is outside every served city.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaCityDetect {

    @JsonProperty("id")
    private long id;

    public long getId() {
        return id;
    }
}
