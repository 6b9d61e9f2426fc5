/*
 * Extends the cuisine with a sort order, an image path and a popular flag. An instance is built
 * from JSON, from a DBCuisineDetail database record, or from an id, a name and a flag alone.
 * Parceling is layered: the base class writes and reads its three fields, then this class appends
 * and reads its own three, so both sides must keep the same order. Its own CREATOR hides the
 * parent's, so unparceling through it restores the detail fields too.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.db.DBCuisineDetail;
import ru.cynetro.android.zakazaka.ui.model.CuisineDetail;

/**
 * POJO для JSON вида:
 * {
 * "id": 777,
 * "name": "Кухня 5",
 * "image": "/storage/cuisines/image_777.png",     // у популярной кухни image=null
 * "sort":1002,
 * "popular":true,                                // boolean
 * "image_android":"\/storage\/cuisines\/image_777.png"
 * }
 */

//for zakazaka - cuisines - get cuisines and popular cuisines (use image_android)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaCuisineDetail extends ZakaCuisine implements CuisineDetail {

    @JsonProperty("sort")
    private int sort;

    /**
     * Bound to the image_android key; a plain image key in the JSON is unknown here and is dropped
     * by ignoreUnknown.
     */
    @JsonProperty("image_android")
    private String image;

    @JsonProperty("popular")
    private boolean isPopular;

    public ZakaCuisineDetail() {
    }

    public ZakaCuisineDetail(DBCuisineDetail detail) {
        super(detail.getId(), detail.getName(), detail.isMain());
        this.sort = detail.getSort();
        this.image = detail.getImage();
        this.isPopular = detail.isPopular();
    }

    /**
     * Leaves sort at 0, image null and isMain false.
     */
    public ZakaCuisineDetail(long id, String name, boolean popular) {
        super(id, name);
        this.isPopular = popular;
    }

    @Override
    public boolean isPopular() {
        return isPopular;
    }

    @Override
    public int getSort() {
        return sort;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The cuisine's own fields first, then these in the order the Parcel constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.sort);
        dest.writeString(this.image);
        dest.writeByte(this.isPopular ? (byte) 1 : (byte) 0);
    }

    /**
     * Calls the base Parcel constructor first, which consumes id, name and isMain before sort is
     * read.
     */
    private ZakaCuisineDetail(Parcel in) {
        super(in);
        this.sort = in.readInt();
        this.image = in.readString();
        this.isPopular = in.readByte() != 0;
    }

    public static final Creator<ZakaCuisineDetail> CREATOR = new Creator<ZakaCuisineDetail>() {
        @Override
        public ZakaCuisineDetail createFromParcel(Parcel source) {
            return new ZakaCuisineDetail(source);
        }

        @Override
        public ZakaCuisineDetail[] newArray(int size) {
            return new ZakaCuisineDetail[size];
        }
    };
}
