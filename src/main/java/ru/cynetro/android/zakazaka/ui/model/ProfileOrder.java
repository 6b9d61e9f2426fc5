/*
 * Read-only past order: id, status, creation date as a string, order and delivery prices,
 * discount, bonus and score data, items, sets and organisation.
 */
package ru.cynetro.android.zakazaka.ui.model;

import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaSets;

public interface ProfileOrder {
    long getId();
    String getRestrImage();
    int getStatus();
    String getCreateDate();
    int getOrderPrice();
    int getDeliveryPrice();
    int getDiscount();
    boolean isCommentCan();
    /**
     * Returns a boxed Boolean, unlike the other flags, so a null must be checked before unboxing
     * or it throws NullPointerException.
     */
    Boolean getCanReorder();
    List<ZakaItem> getBonusItems();
    int getBonus();
    ZakaItem getScoreItem();
    int getScoreCost();
    List<ZakaOrderItem> getItems();
    List<ZakaSets> getSets();
	ZakaOrg getOrg();
}
