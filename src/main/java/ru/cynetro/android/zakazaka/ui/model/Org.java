/*
 * Read-only restaurant summary with id, name, code, minimum order sum, payment options, rating,
 * delivery price and distance, status flags, preorder schedule and cuisines.
 */
package ru.cynetro.android.zakazaka.ui.model;

import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaCuisine;

public interface Org {
    long getId();

    String getName();

    String getCode();

    int getMinOrderSum();

    String getLabel();

    long getTimeToDeliveryStartMs();

    /**
     * Takes separate format strings for today, tomorrow and later, and returns the delivery time
     * text built from them.
     */
    String getDeliveryTime(String todayFormat, String tomorrowFormat, String laterFormat);

    boolean isPayCard();

    boolean isPayCash();

    boolean isPayOnline();

    String getCuisines();

    float getRating();

    int getRatingCount();

    String getImage();

    int getDeliveryPrice();

    String getDistance();

    boolean isWork();

    boolean isRecently();

    boolean isHasPromo();

    boolean isHasBonus();

    boolean isOrderNow();

    /**
     * The wildcard lets implementations return lists of their own PreorderSchedule subtypes.
     */
    List<? extends PreorderSchedule> getPreorderSchedule();

    List<ZakaCuisine> getCuisineList();
    
}
