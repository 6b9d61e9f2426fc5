/*
 * Menu item with cost and bonus cost, organisation id, name and image, likes, type and minimum
 * delivery sum; only the id can be changed, through setId.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface Item {
    long getId();
    String getName();
    String getImage();
    int getCost();
    int getBonusCost();
    long getOrgID();
    String getOrgName();
    String getOrgImage();
    int getLikeCount();
    String getDescription();
    int getType();
    int getDeliveryMinSumm();
    void setId(long id);
}
