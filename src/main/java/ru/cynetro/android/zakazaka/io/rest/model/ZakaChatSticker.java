/*
 * Holds a chat sticker's numeric id and image string and exposes both through the ChatSticker
 * interface. It is either filled by Jackson from JSON, ignoring unknown keys, or copied from a
 * DBChatSticker.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.db.DBChatSticker;
import ru.cynetro.android.zakazaka.ui.model.ChatSticker;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ZakaChatSticker implements ChatSticker {

    @JsonProperty("id")
    private long id;

    @JsonProperty("image")
    private String image;

    public ZakaChatSticker() {

    }

    public ZakaChatSticker(DBChatSticker dbChatSticker) {
        this.id = dbChatSticker.getId();
        this.image = dbChatSticker.getImage();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getImage() {
        return image;
    }
}
