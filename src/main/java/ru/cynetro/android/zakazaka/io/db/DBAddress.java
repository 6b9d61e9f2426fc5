/*
 * Realm-stored copy of a street address, filled field by field from a ZakaAddress and keyed by its
 * id.
 */
package ru.cynetro.android.zakazaka.io.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaAddress;

public class DBAddress extends RealmObject {

    /**
     * Primary key, so only one stored address exists per id. copyToRealm of a second object with
     * the same id fails, while copyToRealmOrUpdate replaces the stored one.
     */
    @PrimaryKey
    private long id;
    private String street;
    private String house;
    private String building;
    private String structure;
    private String flat;
    private String coord;
    private String city;

    /**
     * Realm needs this no-argument constructor to create instances when reading.
     */
    public DBAddress()
    {
    }

    /**
     * Copies every field as it is, nulls included, and the coordinate stays one unparsed string. A
     * null address throws NullPointerException at the first getter.
     */
    public DBAddress(ZakaAddress address)
    {
        id = address.getId();
        street = address.getStreet();
        house = address.getHouse();
        building = address.getBuilding();
        structure = address.getStructure();
        flat = address.getFlat();
        coord = address.getCoord();
        city = address.getCity();
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }

    public String getHouse() { return house; }
    public void setHouse(String house) { this.house = house; }

    public String getBuilding() { return building; }
    public void setBuilding(String building) { this.building = building; }

    public String getStructure() { return structure; }
    public void setStructure(String structure) { this.structure = structure; }

    public String getFlat() { return flat; }
    public void setFlat(String flat) { this.flat = flat; }

    public String getCoord() { return coord; }
    public void setCoord(String coord) { this.coord = coord; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

}
