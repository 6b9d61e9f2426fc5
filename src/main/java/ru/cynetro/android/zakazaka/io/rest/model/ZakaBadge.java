/*
 * Represents a badge from the API with a title, code, active and inactive descriptions, a date, a
 * new flag, the action_total and action_current counters, and an image string. Jackson fills it
 * from JSON, with the date handled by CustomJsonDateDeserializer. It can also be copied from a
 * DBBadge, built from a code alone, or rebuilt from a Parcel. getImage prefixes a fixed host to
 * the stored image string on each call.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

import ru.cynetro.android.zakazaka.io.db.DBBadge;
import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonDateDeserializer;
import ru.cynetro.android.zakazaka.ui.model.Badge;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaBadge implements Parcelable, Badge {

    @JsonProperty("id")
    private long id;

    @JsonProperty("title")
    private String title;

    @JsonProperty("code")
    private String code;

    @JsonProperty("description")
    private String description;

    @JsonProperty("description_inactive")
    private String descriptionInactive;

    @JsonProperty("date")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    private Date date;

    @JsonProperty("is_new")
    private boolean isNew;

    @JsonProperty("action_total")
    private int actionTotal;

    @JsonProperty("action_current")
    private int actionCurrent;

    @JsonProperty("image")
    private String image;

    public static final String TYPE_M = "m";
    public static final String TYPE_L = "l";
    public static final String TYPE_M_EMPTY = "m_empty";
    public static final String TYPE_L_EMPTY = "l_empty";

    /**
     * Copies all fields but image from the database object, so image stays null.
     */
    public ZakaBadge(DBBadge dbBadge) {
        this.id = dbBadge.getId();
        this.title = dbBadge.getTitle();
        this.code = dbBadge.getCode();
        this.description = dbBadge.getDescription();
        this.descriptionInactive = dbBadge.getDescriptionInactive();
        this.date = dbBadge.getDate();
        this.isNew = dbBadge.isNew();
        this.actionTotal = dbBadge.getActionTotal();
        this.actionCurrent = dbBadge.getActionCurrent();
    }

    public ZakaBadge() {
    }

    /**
     * Sets only code; every other field keeps its default of null, 0 or false.
     */
    public ZakaBadge(String code) {
        this.code = code;
    }

    private ZakaBadge(Parcel in) {
        id = in.readLong();
        title = in.readString();
        code = in.readString();
        description = in.readString();
        descriptionInactive = in.readString();
        // -1 marks a missing date
        long tmpDate = in.readLong();
        date = tmpDate == -1 ? null : new Date(tmpDate);
        // isNew travels as a byte, 1 for true and 0 for false, matching how writeToParcel stores
        // it.
        isNew = in.readByte() != 0;
        actionTotal = in.readInt();
        actionCurrent = in.readInt();
        image = in.readString();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDescriptionInactive() {
        return descriptionInactive;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Override
    public int getActionTotal() {
        return actionTotal;
    }

    @Override
    public int getActionCurrent() {
        return actionCurrent;
    }

    @Override
    public String getImage() {
        // Returns the fixed host prefix followed by the stored image string, so a stored
        // "/b/1.png" yields the prefix plus "/b/1.png". The parcel carries only the raw stored
        // value.
        return String.format("%s%s", "https://api.shop.example", image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: id, title, code, description,
        // descriptionInactive, date, isNew, actionTotal, actionCurrent, image.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(code);
        dest.writeString(description);
        dest.writeString(descriptionInactive);
        // A null date is written as -1 so the reader can restore null; any other date is written
        // as epoch milliseconds.
        dest.writeLong(date != null ? date.getTime() : -1);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeInt(actionTotal);
        dest.writeInt(actionCurrent);
        dest.writeString(image);
    }

    public static final Parcelable.Creator<ZakaBadge> CREATOR
            = new Parcelable.Creator<ZakaBadge>() {
        public ZakaBadge createFromParcel(Parcel in) {
            return new ZakaBadge(in);
        }

        public ZakaBadge[] newArray(int size) {
            return new ZakaBadge[size];
        }
    };
}
