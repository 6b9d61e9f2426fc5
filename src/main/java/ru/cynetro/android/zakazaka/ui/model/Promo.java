/*
 * Promotion with a type code, description, start price, images and organisation; the organisation
 * can be replaced through setOrg, and the expiry text needs a Context.
 */
package ru.cynetro.android.zakazaka.ui.model;

import android.content.Context;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;

public interface Promo {
    /**
     * Type codes 1 to 4; as interface fields they are implicitly public static final.
     */
    int TYPE_FIXPRICE = 1;
    int TYPE_GIFT4 = 2;
    int TYPE_DISCOUNT = 3;
    int TYPE_GIFT1 = 4;

    long getId();

    String getDescription();

    String getExpirationDate(Context context);

    int getType();

    int getStartPrice();

    String getPromoImage();

    String getOrgName();

    String getOrgImage();

	ZakaOrg getOrg();

	void setOrg(ZakaOrg org);
}
