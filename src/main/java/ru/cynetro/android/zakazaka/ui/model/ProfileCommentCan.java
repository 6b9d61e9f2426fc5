/*
 * Parcelable order summary with id, date, price, ordered items and organisation; because it is
 * Parcelable, it can be put into Android Bundles and Intents.
 */
package ru.cynetro.android.zakazaka.ui.model;

import android.os.Parcelable;

import java.util.Date;
import java.util.List;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrg;

public interface ProfileCommentCan extends Parcelable {

	long getOrderId();
	List<ZakaOrderItem> getItems();
	Date getOrderDate();
	int getOrderPrice();
	ZakaOrg getOrg();
}
