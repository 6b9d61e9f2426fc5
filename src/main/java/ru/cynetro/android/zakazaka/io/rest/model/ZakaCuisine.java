/*
 * Holds one cuisine, with an id, a name and a main flag, as read from JSON by Jackson and passed
 * between Android components as a Parcelable. The Parcel layout is the id, then the name, then the
 * flag as one byte. The protected Parcel constructor reads in that order, so a subclass can read
 * these fields first and then its own.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonBooleanDeserializer;
import ru.cynetro.android.zakazaka.ui.model.Cuisine;

/**
 * POJO для JSON вида:
 * {
 *  "id": 777,
 *  "name": "Кухня 5"
 * }
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaCuisine implements Cuisine, Parcelable {

    @JsonProperty("id")
    protected long id;

    @JsonProperty("name")
    protected String name;

    /**
     * Read through the custom boolean deserializer rather than Jackson's default handling; the
     * two-argument constructor leaves it false.
     */
    @JsonProperty("is_main")
    @JsonDeserialize(using = CustomJsonBooleanDeserializer.class)
    protected boolean isMain;

    public ZakaCuisine(){}

    public ZakaCuisine(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public ZakaCuisine(long id, String name, boolean isMain) {
        this.id = id;
        this.name = name;
        this.isMain = isMain;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public boolean isMain() {
        return isMain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeByte(this.isMain ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read in exactly the order writeToParcel writes; a byte of 0 means false and any other
     * value means true.
     */
    protected ZakaCuisine(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.isMain = in.readByte() != 0;
    }

    public static final Creator<ZakaCuisine> CREATOR = new Creator<ZakaCuisine>() {
        @Override
        public ZakaCuisine createFromParcel(Parcel source) {
            return new ZakaCuisine(source);
        }

        @Override
        public ZakaCuisine[] newArray(int size) {
            return new ZakaCuisine[size];
        }
    };
}
