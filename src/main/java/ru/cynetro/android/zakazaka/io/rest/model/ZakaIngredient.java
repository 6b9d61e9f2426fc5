/*
 * Describes an ingredient group, with a group id, a title, a type code and its list of addons, as
 * read from JSON and passed as a Parcelable. The Parcel holds the id, title, type and addons in
 * that order. The addons are written as a typed list and rebuilt with ZakaAddon's CREATOR.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.ui.model.Ingredient;

/**
 * POJO для JSON вида:
 * {
 * "id": 1,
 * "title": "Выберите 1 напиток",
 * "type": 1,
 * "addons": []
 * }
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaIngredient implements Ingredient, Parcelable {

    @JsonProperty("id")
    private long groupID;

    @JsonProperty("title")
    private String title;

    @JsonProperty("type")
    private int type;

    /**
     * Starts as an empty list, so JSON without an addons key yields an empty list instead of null.
     */
    @JsonProperty("addons")
    protected List<ZakaAddon> addons = new ArrayList<>();

    /**
     * Named values for the type field; the class itself never compares against them.
     */
    public static final int TYPE_ANY_COMPANENTS = 0;
    public static final int TYPE_ONE_COMPONENT = 1;

    public ZakaIngredient() {
    }

    @Override
    public long getGroupID() {
        return groupID;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public List<ZakaAddon> getAddons() {
        return addons;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupID);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeTypedList(addons);
    }

    private ZakaIngredient(Parcel in) {
        groupID = in.readLong();
        title = in.readString();
        type = in.readInt();
        // createTypedArrayList returns a new list that replaces the initial one; a list written as
        // null comes back as null.
        addons = in.createTypedArrayList(ZakaAddon.CREATOR);
    }

    public static final Creator<ZakaIngredient> CREATOR = new Creator<ZakaIngredient>() {
        @Override
        public ZakaIngredient createFromParcel(Parcel in) {
            return new ZakaIngredient(in);
        }

        @Override
        public ZakaIngredient[] newArray(int size) {
            return new ZakaIngredient[size];
        }
    };
}
