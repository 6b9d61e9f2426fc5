/*
 * Represents one support-chat message, which is text, an image path or a sticker id, plus the
 * date, read state, sender side and an int data code, as deserialized from the server's JSON. The
 * JSON keys type and status are booleans that land in the operator-sender and read flags through a
 * custom deserializer, and the date goes through a custom date deserializer. Image and avatar
 * paths arrive relative and are turned into full addresses on each get. Setters let other code
 * build or change an instance outside deserialization; the class is not Parcelable.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonBooleanDeserializer;
import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonDateDeserializer;
import ru.cynetro.android.zakazaka.ui.model.MessageChat;
import ru.cynetro.android.zakazaka.utils.Utils;

/**
 * POJO для JSON вида:
 * {
 * "type":false,
 * "status":true,
 * "message":"Права",
 * "date":"2017-11-25T09:11:59Z",
 * "id":56245
 * }
 * or:
 * {
 * "type":false,
 * "status":false,
 * "image":"\/storage\/attachments\/image_53072.png",
 * "date":"2017-11-25T09:13:16Z",
 * "id":56249
 * }
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaMessageChat implements MessageChat {

    @JsonProperty("id")
    private long id;

    @JsonProperty("date")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    private Date date;

    @JsonProperty("avatar")
    private String avatar;

    /**
     * True marks a message sent by the operator; the JSON key is type, but it is not a
     * message-kind code.
     */
    @JsonProperty("type")
    @JsonDeserialize(using = CustomJsonBooleanDeserializer.class)
    private boolean isOperatorMessage;

    @JsonProperty("status")
    @JsonDeserialize(using = CustomJsonBooleanDeserializer.class)
    private boolean isRead;

    @JsonProperty("message")
    private String message;

    @JsonProperty("image")
    private String image;

    @JsonProperty("sticker_id")
    private long stickerID;

    @JsonProperty("data")
    private int data;

    /**
     * Kind codes for the data field; this class only stores the value and does not check it
     * against them.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_STICKER = 2;
    public static final int TYPE_SENDED_ERROR_IMAGE = -6;
    public static final int TYPE_SENDED_IMAGE = -5;

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public boolean isOperatorMessage() {
        return isOperatorMessage;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getFormatDate() {
        return Utils.getFormatDateForSupport(date);
    }

    @Override
    public boolean isRead() {
        return isRead;
    }

    @Override
    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    @Override
    public String getImage() {
        // Prefixes a fixed server base address to the relative path, so /storage/x.png becomes
        // that address followed by /storage/x.png.
        return "https://api.delivery-service.example" + image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public long getStickerID() {
        return stickerID;
    }

    @Override
    public String getAvatar() {
        return "https://api.delivery-service.example" + avatar;
    }
}
