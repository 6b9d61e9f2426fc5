/*
 * City model that Jackson fills from a JSON reply, that can be rebuilt from its cached DBCity
 * copy, and that travels between screens as a Parcel. Unknown JSON keys are ignored, and any
 * absent key leaves its field null, or 0 for the id.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.db.DBCity;
import ru.cynetro.android.zakazaka.ui.model.City;

/**
 * POJO для JSON вида:
 * {
 * "id": 1,
 * "name": "Казань",
 * "domain": "kazan.example",
 * "prepositional_name": "Казани"
 * }
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaCity implements City, Parcelable {

    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("domain")
    private String domain;

    @JsonProperty("prepositional_name")
    private String prepositionalName;

    /**
     * Jackson builds the object through this no-argument constructor and then sets the annotated
     * fields.
     */
    public ZakaCity() {
    }

    /**
     * Rebuilds a city from its cached copy.
     */
    public ZakaCity(DBCity dbCity) {
        id = dbCity.getId();
        name = dbCity.getName();
        domain = dbCity.getDomain();
        prepositionalName = dbCity.getPrepositionalName();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, and a null string comes back
     * as null.
     */
    private ZakaCity(Parcel in) {
        id = in.readLong();
        name = in.readString();
        domain = in.readString();
        prepositionalName = in.readString();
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
    public String getDomain() {
        return domain;
    }

    @Override
    public String getPrepositionalName() {
        return prepositionalName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in the Parcel constructor.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(domain);
        dest.writeString(prepositionalName);
    }

    /**
     * The Parcelable machinery looks for this public static field named CREATOR to rebuild cities
     * from a Parcel.
     */
    public static final Creator<ZakaCity> CREATOR = new Creator<ZakaCity>() {
        @Override
        public ZakaCity createFromParcel(Parcel in) {
            return new ZakaCity(in);
        }

        @Override
        public ZakaCity[] newArray(int size) {
            return new ZakaCity[size];
        }
    };
}
