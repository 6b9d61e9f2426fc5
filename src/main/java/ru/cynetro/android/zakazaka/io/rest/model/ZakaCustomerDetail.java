package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Public profile of another customer: name, avatar path, how many orders and reviews they have,
 * and their badges.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaCustomerDetail {

    @JsonProperty("name")
    private String name;

    /**
     * Relative path; the screen adds the host.
     */
    @JsonProperty("avatarURL")
    private String avatarURL;

    @JsonProperty("orders")
    private int orders;

    @JsonProperty("comments")
    private int comments;

    @JsonProperty("badges")
    private List<ZakaBadge> badges = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public int getOrders() {
        return orders;
    }

    public int getComments() {
        return comments;
    }

    public List<ZakaBadge> getBadges() {
        return badges;
    }
}
