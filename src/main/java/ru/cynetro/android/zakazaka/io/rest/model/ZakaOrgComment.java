/*
 * Extends the profile comment with a name and an image path, read from the name and image keys of
 * the same JSON object.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.ui.model.OrgComment;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaOrgComment extends ZakaProfileComment implements OrgComment {

    @JsonProperty("name")
    private String name;

    @JsonProperty("image")
    private String image;

    @Override
    public String getName() {
        return name;
    }

    /**
     * Host-prefixed like the other image getters.
     */
    @Override
    public String getImage() {
        return String.format("%s%s", "https://api.delivery-service.example", image);
    }
}
