/*
 * Realm-stored record, one per id, holding a name, a code, a URL and a work flag, built from
 * separate values rather than from a model object.
 */
package ru.cynetro.android.zakazaka.io.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBIndexingRestraunt extends RealmObject {

    /**
     * Primary key, so one record exists per id.
     */
    @PrimaryKey
    private long id;
    private String name;
    private String code;
    private boolean isWork;
    private String url;

    public DBIndexingRestraunt()
    {
    }

    /**
     * The indexingIsOk argument is stored as isWork, so isWork() returns that flag, and setWork
     * changes it.
     */
    public DBIndexingRestraunt(long restrauntId, String restrauntName, String restrauntCode,
                               boolean indexingIsOk, String restrauntUrl)
    {
        id = restrauntId;
        name = restrauntName;
        code = restrauntCode;
        isWork = indexingIsOk;
        url = restrauntUrl;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public boolean isWork() { return isWork; }
    public void setWork(boolean isWork) { this.isWork = isWork; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

}
