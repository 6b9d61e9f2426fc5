/*
 * A child menu category holding an id, name, sort order and its parent's id and name. It can be
 * built directly, copied from another category plus a parent name, or restored from a Parcel in
 * the field order that writeToParcel uses.
 */
package ru.cynetro.android.zakazaka.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.cynetro.android.zakazaka.ui.model.OrgChildMenuCategory;
import ru.cynetro.android.zakazaka.ui.model.OrgMenuCategory;

public class OrgMenuChildCategoryImpl implements OrgChildMenuCategory, Parcelable {

    private long id;
    private String name;
    private int sort;
    private String parentName;
    private long parentId;

    /**
     * This constructor leaves parentId at 0 and parentName at null.
     */
    public OrgMenuChildCategoryImpl(long id, String name, int sort) {
        this.id = id;
        this.name = name;
        this.sort = sort;
    }

    /**
     * Copies the id, name, sort and parent id from the given category; the parent name comes from
     * the caller because the source only supplies the parent's id.
     */
    public OrgMenuChildCategoryImpl(final OrgMenuCategory orgMenuCategoryImpl, String parentName) {
        this.id = orgMenuCategoryImpl.getId();
        this.name = orgMenuCategoryImpl.getName();
        this.sort = orgMenuCategoryImpl.getSort();
        this.parentId = orgMenuCategoryImpl.getParentID();
        this.parentName = parentName;
    }

    /**
     * The read order (id, name, sort, parentId, parentName) must match writeToParcel exactly, or
     * the fields end up with the wrong values.
     */
    private OrgMenuChildCategoryImpl(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.sort = in.readInt();
        this.parentId = in.readLong();
        this.parentName = in.readString();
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
    public long getParentId() {
        return parentId;
    }

    @Override
    public String getParentName() {
        return parentName;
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
        parcel.writeLong(parentId);
        parcel.writeString(parentName);
    }

    /**
     * Parcel factory that Parcelable requires, and which the parent category also uses to read its
     * typed list of children.
     */
    public static final Parcelable.Creator<OrgMenuChildCategoryImpl> CREATOR = new Parcelable.Creator<OrgMenuChildCategoryImpl>() {
        @Override
        public OrgMenuChildCategoryImpl createFromParcel(Parcel parcel) {
            return new OrgMenuChildCategoryImpl(parcel);
        }

        @Override
        public OrgMenuChildCategoryImpl[] newArray(int size) {
            return new OrgMenuChildCategoryImpl[size];
        }
    };
}
