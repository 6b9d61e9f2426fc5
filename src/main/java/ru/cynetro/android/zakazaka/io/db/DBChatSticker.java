/*
 * Realm-stored chat sticker holding an id, used as primary key, and an image string, both copied
 * from a ZakaChatSticker.
 */
package ru.cynetro.android.zakazaka.io.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaChatSticker;

public class DBChatSticker extends RealmObject {

    @PrimaryKey
    private long id;
    private String image;

    public DBChatSticker()
    {
    }

    /**
     * A null sticker throws NullPointerException at the first getter.
     */
    public DBChatSticker(ZakaChatSticker sticker)
    {
        id = sticker.getId();
        image = sticker.getImage();
    }

    public long getId() { return id; }
    public String getImage() { return image; }

}
