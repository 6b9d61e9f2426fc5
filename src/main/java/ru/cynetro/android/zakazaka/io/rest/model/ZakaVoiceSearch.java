/*
 * Holds a voice search response read by Jackson: the hypothesis the server used, a type code, and
 * the matching orgs and items.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaVoiceSearch {

    @JsonProperty("used_hypothesis")
    private String usedHypothesis;

    @JsonProperty("type")
    private int type;

    @JsonProperty("orgs")
    protected List<ZakaOrg> orgs = new ArrayList<>();

    /**
     * The JSON key is "result", not "items". Both lists start empty, so absent keys give empty
     * lists.
     */
    @JsonProperty("result")
    protected List<ZakaItem> items = new ArrayList<>();

    public String getUsedHypothesis() {
        return usedHypothesis;
    }

    public int getType() {
        return type;
    }

    public List<ZakaOrg> getOrgs() {
        return orgs;
    }

    public List<ZakaItem> getItems() {
        return items;
    }
}
