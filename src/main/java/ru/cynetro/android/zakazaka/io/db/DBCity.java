/*
 * Realm-stored city keyed by id and built from a ZakaCity or through setters. It holds the city's
 * name, a prepositional form of the name and a domain string.
 */
package ru.cynetro.android.zakazaka.io.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;

public class DBCity extends RealmObject {

    @PrimaryKey
    private long id;
    private String name;
    private String prepositionalName;
    private String domain;

    /**
     * Required by Realm to create instances when reading stored cities.
     */
    public DBCity()
    {
    }

    /**
     * Copies the four fields unchanged, so values stay null wherever the source returns null.
     */
    public DBCity(ZakaCity city)
    {
        id = city.getId();
        name = city.getName();
        prepositionalName = city.getPrepositionalName();
        domain = city.getDomain();
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPrepositionalName() { return prepositionalName; }
    public void setPrepositionalName(String prepositionalName) { this.prepositionalName = prepositionalName; }

    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }

}
