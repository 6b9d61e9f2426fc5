/*
 * A top-level menu category with an id, name, sort order, color and icon, plus a list of child
 * categories. It can be built from a generic category, with an empty child list to fill later, or
 * from all of its fields. writeToParcel and the Parcel constructor write and read the same fields
 * in the same order, with the children written as a typed list that uses the child class's
 * CREATOR.
 */
package ru.cynetro.android.zakazaka.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ru.cynetro.android.zakazaka.ui.model.OrgMenuCategory;
import ru.cynetro.android.zakazaka.ui.model.OrgParentMenuCategory;

public class OrgMenuParentCategoryImpl implements OrgParentMenuCategory, Parcelable {

    private long id;
    private String name;
    private int sort;
    /**
     * Created here so the Parcel constructor has a list to fill and the category-copying
     * constructor starts with an empty one.
     */
    private List<OrgMenuChildCategoryImpl> subcategories = new ArrayList<OrgMenuChildCategoryImpl>();
    private String colorRGB;
    private String iconCategory;

    /**
     * Copies only scalar fields; subcategories stays as the empty list created with the field.
     */
    public OrgMenuParentCategoryImpl(OrgMenuCategory orgMenuCategory) {
        this.id = orgMenuCategory.getId();
        this.name = orgMenuCategory.getName();
        this.sort = orgMenuCategory.getSort();
        this.colorRGB = orgMenuCategory.getColorRGB();
        this.iconCategory = orgMenuCategory.getIconCategory();
    }

    /**
     * The given list is stored by reference, not copied.
     */
    public OrgMenuParentCategoryImpl(long id, String name, int sort, List<OrgMenuChildCategoryImpl> subcategories, String colorRGB, String iconCategory) {
        this.id = id;
        this.name = name;
        this.sort = sort;
        this.subcategories = subcategories;
        this.colorRGB = colorRGB;
        this.iconCategory = iconCategory;
    }

    private OrgMenuParentCategoryImpl(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.sort = in.readInt();
        // Fills the list created with the field, using the child CREATOR; it must sit between sort
        // and colorRGB to match writeToParcel.
        in.readTypedList(this.subcategories, OrgMenuChildCategoryImpl.CREATOR);
        this.colorRGB = in.readString();
        this.iconCategory = in.readString();
    }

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
    public List<OrgMenuChildCategoryImpl> getSubcategories() {
        return subcategories;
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeInt(sort);
        // Writes the element count followed by each child's own writeToParcel output.
        parcel.writeTypedList(subcategories);
        parcel.writeString(colorRGB);
        parcel.writeString(iconCategory);
    }

    public static final Parcelable.Creator<OrgMenuParentCategoryImpl> CREATOR = new Parcelable.Creator<OrgMenuParentCategoryImpl>() {
        @Override
        public OrgMenuParentCategoryImpl createFromParcel(Parcel parcel) {
            return new OrgMenuParentCategoryImpl(parcel);
        }

        @Override
        public OrgMenuParentCategoryImpl[] newArray(int size) {
            return new OrgMenuParentCategoryImpl[size];
        }
    };
}
