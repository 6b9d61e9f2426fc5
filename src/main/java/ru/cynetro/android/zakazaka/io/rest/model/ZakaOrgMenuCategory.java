/*
 * Holds one menu category parsed from JSON, with its sort value, parent id, color and icon text,
 * and moves those six fields through a Parcel. The private Parcel constructor and writeToParcel
 * use the same order (id, name, sort, parent id, color, icon) and must stay in step, because a
 * Parcel keeps no field names.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.ui.model.OrgMenuCategory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaOrgMenuCategory implements OrgMenuCategory, Parcelable {

    /**
     * Reachable only through CREATOR; Jackson uses the public no-argument constructor instead.
     */
    private ZakaOrgMenuCategory(Parcel in) {
        id = in.readLong();
        name = in.readString();
        sort = in.readInt();
        parentID = in.readLong();
        colorRGB = in.readString();
        iconCategory = in.readString();
    }

    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("sort")
    private int sort;

    @JsonProperty("parent_id")
    private long parentID;

    /**
     * The JSON keys color and icon land in colorRGB and iconCategory, so renaming the fields
     * leaves the mapping intact.
     */
    @JsonProperty("color")
    private String colorRGB;

    @JsonProperty("icon")
    private String iconCategory;

    public ZakaOrgMenuCategory() {}

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getSort() {
        return sort;
    }

    @Override
    public long getParentID() {
        return parentID;
    }

    @Override
    public String getColorRGB() {
        return colorRGB;
    }

    @Override
    public String getIconCategory() {
        return iconCategory;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(sort);
        dest.writeLong(parentID);
        dest.writeString(colorRGB);
        dest.writeString(iconCategory);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required static field that Android uses to recreate categories, including inside
     * ZakaOrgDetail's typed category list.
     */
    public static final Creator<ZakaOrgMenuCategory> CREATOR = new Creator<ZakaOrgMenuCategory>() {
        @Override
        public ZakaOrgMenuCategory createFromParcel(Parcel in) {
            return new ZakaOrgMenuCategory(in);
        }

        @Override
        public ZakaOrgMenuCategory[] newArray(int size) {
            return new ZakaOrgMenuCategory[size];
        }
    };
}
