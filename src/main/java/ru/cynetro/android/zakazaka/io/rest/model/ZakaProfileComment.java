/*
 * Holds one review comment parsed from JSON: its author id, rating, text and date, the
 * organization it concerns, and an optional reply with its type and date. It has no setters or
 * Parcel support, so its fields are set only by Jackson and the getters only read them. Two
 * getters derive text: a space-prefixed organization name and a host-prefixed image URL.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonDateDeserializer;
import ru.cynetro.android.zakazaka.ui.model.ProfileComment;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaProfileComment implements ProfileComment {

    public static final int REQUEST_SERVICE = 0;
    public static final int REQUEST_ORG = 1;
    @JsonProperty("id")
    private long id;

    @JsonProperty("org_name")
    private String orgName;

    @JsonProperty("org_id")
    private long orgId;

    @JsonProperty("org_image")
    private String orgImage;

    @JsonProperty("customer_id")
    private long customerId;

    @JsonProperty("editable")
    private boolean editable;

    @JsonProperty("rating")
    private float rating;

    /**
     * Explicitly null until the JSON supplies text, so callers must allow for a missing comment
     * body.
     */
    @JsonProperty("text")
    private String text = null;

    @JsonProperty("date")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    private Date date;

    @JsonProperty("reply")
    private String reply;

    @JsonProperty(("reply_type"))
    private int replyType;

    @JsonProperty("reply_date")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    private Date replyDate;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getCustomerId() { return customerId; }

    @Override
    public float getRating() {
        return rating;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public String getReply() {
        return reply;
    }

    @Override
    public Date getReplyDate() {
        return replyDate;
    }

    @Override
    public int getReplyType() {
        return replyType;
    }

    /**
     * Adds a leading space for joining after other text: "Cafe" becomes " Cafe", while a null or
     * empty name becomes an empty string.
     */
    @Override
    public String getOrgName() {
        if (orgName == null || orgName.equals("")) {
            return "";
        } else {
            return " " + orgName;
        }
    }

    /**
     * The name as parsed, with no added space and no null replacement.
     */
    @Override
    public String getCleanOrgName() {
        return orgName;
    }

    @Override
    public String getOrgImage() {
        // Like the other image getters, prefixes the relative path with the fixed host; a null
        // path ends in the text null.
        return String.format("%s%s", "https://api.delivery-service.example", orgImage);
    }

    @Override
    public long getOrgId() {
        return orgId;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }
}
