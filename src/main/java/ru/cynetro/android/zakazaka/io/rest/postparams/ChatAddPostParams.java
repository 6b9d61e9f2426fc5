/*
 * Builds the parameters for a "chat.add" request, which sends one of three kinds of chat content.
 * Field data says which kind was chosen: 0 for a text message, 1 for an image, 2 for a sticker.
 * Only the field that matches that kind gets a value.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

public class ChatAddPostParams extends BasePostParams {

    @JsonProperty("data")
    private int data;

    @JsonProperty("message")
    private String message;

    @JsonProperty("image")
    private String image;

    @JsonProperty("sticker_id")
    private long stickerID;

    /**
     * The String-first order picks text. Swapping the arguments to (UserInfo, String) calls the
     * image constructor instead and sets data to 1.
     */
    public ChatAddPostParams(String message, UserInfo userInfo) {
        super("chat.add", userInfo);
        data = 0;
        this.message = message;
    }

    public ChatAddPostParams(UserInfo userInfo, String image) {
        super("chat.add", userInfo);
        data = 1;
        this.image = image;
    }

    /**
     * The long first argument picks this overload, so a sticker id is sent with data 2.
     */
    public ChatAddPostParams(long stickerID, UserInfo userInfo) {
        super("chat.add", userInfo);
        data = 2;
        this.stickerID = stickerID;
    }

    public int getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public long getStickerID() {
        return stickerID;
    }
}
