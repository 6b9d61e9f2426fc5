/*
 * Read-only sticker that exposes only an id and an image string.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface ChatSticker {
    long getId();

    String getImage();
}
