/*
 * Read-only badge: code, title, active and inactive descriptions, image, new flag, date, and
 * current and total action counts.
 */
package ru.cynetro.android.zakazaka.ui.model;

import java.util.Date;

public interface Badge {
    long getId();

    String getCode();

    String getTitle();

    String getDescription();

    String getDescriptionInactive();

    String getImage();

    boolean isNew();

    Date getDate();

    int getActionCurrent();

    int getActionTotal();
}
