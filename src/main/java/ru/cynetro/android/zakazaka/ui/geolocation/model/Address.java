/*
 * Holds seven strings describing one address, with plain getters and setters, and makes them
 * Parcelable so an instance can travel as an Intent extra. writeToParcel and the private Parcel
 * constructor fix the field order, and CREATOR rebuilds an instance through that constructor. Any
 * field may be null, and writeString and readString carry null across unchanged.
 */
package ru.cynetro.android.zakazaka.ui.geolocation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Delivery address as the user picked it: city (with its site domain), street and the house
 * parts. Passed between the address screens as an extra.
 */
public class Address implements Parcelable {

    private String city;
    private String domain;
    private String street;
    private String house;
    private String housing;
    private String structure;
    private String houseroom;

    public Address() {
    }

    /**
     * Reached only through CREATOR; it reads the fields in exactly the order writeToParcel writes
     * them, so moving one shifts every later field.
     */
    private Address(Parcel in) {
        city = in.readString();
        domain = in.readString();
        street = in.readString();
        house = in.readString();
        housing = in.readString();
        structure = in.readString();
        houseroom = in.readString();
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getHousing() {
        return housing;
    }

    public void setHousing(String housing) {
        this.housing = housing;
    }

    public String getStructure() {
        return structure;
    }

    public void setStructure(String structure) {
        this.structure = structure;
    }

    public String getHouseroom() {
        return houseroom;
    }

    public void setHouseroom(String houseroom) {
        this.houseroom = houseroom;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in the Parcel constructor.
        dest.writeString(city);
        dest.writeString(domain);
        dest.writeString(street);
        dest.writeString(house);
        dest.writeString(housing);
        dest.writeString(structure);
        dest.writeString(houseroom);
    }

    /**
     * The framework finds this public static field by the name CREATOR when it unparcels an
     * Address.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill when it
            // reads typed arrays.
            return new Address[size];
        }
    };
}
