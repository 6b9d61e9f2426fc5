package ru.cynetro.android.zakazaka.io.rest.model;

import ru.cynetro.android.zakazaka.io.db.DBIndexingRestraunt;

/**
 * Restaurant remembered for a deep link: read back from the local cache, not from the server.
 */
public class IndexingRestraunt {

    private long id;
    private String name;
    private String code;
    private boolean isWork;

    public IndexingRestraunt(DBIndexingRestraunt dbIndexingRestraunt) {
        id = dbIndexingRestraunt.getId();
        name = dbIndexingRestraunt.getName();
        code = dbIndexingRestraunt.getCode();
        isWork = dbIndexingRestraunt.isWork();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isWork() {
        return isWork;
    }
}
