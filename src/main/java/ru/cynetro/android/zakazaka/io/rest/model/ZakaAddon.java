/*
 * Maps one addon from a server reply through Jackson and carries the two app-only fields beside
 * it. Through Parcelable it can be passed between Android components, with writeToParcel and the
 * private Parcel constructor as the two halves of one format.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.ui.model.Addon;

/**
 * POJO для JSON вида:
 * {
 * "id": 7,
 * "name": "Сыр",
 * "cost": 40
 * }
 * The choice flag and the group exist only in the app: the constructor screen marks the chosen
 * addons and the group they belong to.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaAddon implements Addon, Parcelable {

    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("cost")
    private int cost;

    /**
     * Jackson skips this flag, but the parcel does carry it, so a chosen addon stays chosen after
     * passing between screens.
     */
    @JsonIgnore
    private boolean isChoice;

    @JsonIgnore
    private int group;

    /**
     * Jackson uses this no-argument constructor before it fills the annotated fields.
     */
    public ZakaAddon() {
    }

    private ZakaAddon(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; a field added to only
        // one side would shift every later read.
        id = in.readLong();
        name = in.readString();
        cost = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false.
        isChoice = in.readByte() != 0;
        group = in.readInt();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public int getCost() {
        return cost;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isChoice() {
        return isChoice;
    }

    @Override
    public int getGroup() {
        return group;
    }

    @Override
    public void setGroup(int group) {
        this.group = group;
    }

    @Override
    public void setIsChoice(boolean isChoice) {
        this.isChoice = isChoice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(cost);
        dest.writeByte((byte) (isChoice ? 1 : 0));
        dest.writeInt(group);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and typed arrays from a
     * parcel.
     */
    public static final Creator<ZakaAddon> CREATOR = new Creator<ZakaAddon>() {
        @Override
        public ZakaAddon createFromParcel(Parcel in) {
            return new ZakaAddon(in);
        }

        @Override
        public ZakaAddon[] newArray(int size) {
            return new ZakaAddon[size];
        }
    };
}
