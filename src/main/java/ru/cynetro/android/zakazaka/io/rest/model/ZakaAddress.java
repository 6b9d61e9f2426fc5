/*
 * Represents an address from the API as a ProfileAddress. It is filled by Jackson from JSON,
 * copied from a DBAddress, or rebuilt from a Parcel. Every field is plain text except the numeric
 * id. The coordinate string is parsed into a LatLng only when getCoordLatLng is called.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import ru.cynetro.android.zakazaka.io.db.DBAddress;
import ru.cynetro.android.zakazaka.ui.model.ProfileAddress;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaAddress implements ProfileAddress, Parcelable {

    @JsonProperty("id")
    private long id;

    @JsonProperty("street")
    private String street;

    @JsonProperty("house")
    private String house;

    @JsonProperty("building")
    private String building;

    @JsonProperty("structure")
    private String structure;

    @JsonProperty("flat")
    private String flat;

    /**
     * Raw coordinate text; stringToLatLng expects the layout noted there.
     */
    @JsonProperty("coord")
    private String coord;

    @JsonProperty("city")
    private String city;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getStreet() {
        return street;
    }

    @Override
    public String getHouse() {
        return house;
    }

    @Override
    public String getBuilding() {
        return building;
    }

    @Override
    public String getStructure() {
        return structure;
    }

    @Override
    public String getFlat() {
        return flat;
    }

    @Override
    public String getCoord() {
        return coord;
    }

    /**
     * Parses on every call. For "55.75,37.61" the comma is at index 5, so latitude 55.75 comes
     * from chars 0 to 4 and longitude 37.61 from index 6 onward.
     */
    public LatLng getCoordLatLng() {
        return stringToLatLng(coord);
    }

    @Override
    public String getCity() {
        return city;
    }

    public ZakaAddress() {
    }

    /**
     * Copies each field one to one from the database object.
     */
    public ZakaAddress(DBAddress dbAddress) {
        this.id = dbAddress.getId();
        this.street = dbAddress.getStreet();
        this.house = dbAddress.getHouse();
        this.building = dbAddress.getBuilding();
        this.structure = dbAddress.getStructure();
        this.flat = dbAddress.getFlat();
        this.coord = dbAddress.getCoord();
        this.city = dbAddress.getCity();
    }

    /**
     * Reads in the same order as writeToParcel: id, street, house, building, structure, flat,
     * coord, city.
     */
    private ZakaAddress(Parcel in) {
        id = in.readLong();
        street = in.readString();
        house = in.readString();
        building = in.readString();
        structure = in.readString();
        flat = in.readString();
        coord = in.readString();
        city = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(street);
        dest.writeString(house);
        dest.writeString(building);
        dest.writeString(structure);
        dest.writeString(flat);
        dest.writeString(coord);
        dest.writeString(city);
    }

    public static final Parcelable.Creator<ZakaAddress> CREATOR
            = new Parcelable.Creator<ZakaAddress>() {
        public ZakaAddress createFromParcel(Parcel in) {
            return new ZakaAddress(in);
        }

        public ZakaAddress[] newArray(int size) {
            return new ZakaAddress[size];
        }
    };

    // coord is "lat,lng"
    private LatLng stringToLatLng(String coord) {
        // A coord with no comma makes indexOf return -1, so substring(0, -1) throws
        // StringIndexOutOfBoundsException. A null coord throws NullPointerException, and
        // non-numeric parts throw NumberFormatException.
        return new LatLng(
                Double.parseDouble(coord.substring(0, coord.indexOf(","))),
                Double.parseDouble(coord.substring(coord.indexOf(",") + 1)));
    }
}
