/*
 * Realm-stored badge taken from a ZakaBadge and keyed by id. It has only getters, so code can set
 * its values only through the copy constructor.
 */
package ru.cynetro.android.zakazaka.io.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaBadge;

public class DBBadge extends RealmObject {

    /**
     * Primary key, so a second badge with the same id cannot be stored alongside the first.
     */
    @PrimaryKey
    private long id;
    private String title;
    private String code;
    private String description;
    private String descriptionInactive;
    private Date date;
    private boolean isNew;
    private int actionTotal;
    private int actionCurrent;

    /**
     * No-argument constructor that Realm uses when it creates instances itself.
     */
    public DBBadge()
    {
    }

    /**
     * Copies all nine fields from the badge, including the new-flag and both action counts, with
     * no checks on their values.
     */
    public DBBadge(ZakaBadge badge)
    {
        id = badge.getId();
        title = badge.getTitle();
        code = badge.getCode();
        description = badge.getDescription();
        descriptionInactive = badge.getDescriptionInactive();
        date = badge.getDate();
        isNew = badge.isNew();
        actionTotal = badge.getActionTotal();
        actionCurrent = badge.getActionCurrent();
    }

    public long getId() { return id; }
    public String getTitle() { return title; }
    public String getCode() { return code; }
    public String getDescription() { return description; }
    public String getDescriptionInactive() { return descriptionInactive; }
    public Date getDate() { return date; }
    public boolean isNew() { return isNew; }
    public int getActionTotal() { return actionTotal; }
    public int getActionCurrent() { return actionCurrent; }

}
