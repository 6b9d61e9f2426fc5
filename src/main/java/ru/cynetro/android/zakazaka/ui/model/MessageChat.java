/*
 * Read-only chat message with text, image, avatar and sticker id, a Date plus a formatted date
 * string, and operator and read flags.
 */
package ru.cynetro.android.zakazaka.ui.model;

import java.util.Date;

public interface MessageChat {

    long getId();

    String getMessage();

    int getData();

	Date getDate();
    String getAvatar();
    String getFormatDate();
    String getImage();
    boolean isOperatorMessage();
    boolean isRead();

    long getStickerID();
}
