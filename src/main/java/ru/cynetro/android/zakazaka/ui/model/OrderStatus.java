/*
 * Read-only order status with status codes, payment, cost, coordinates, dates and contact phone;
 * only the question type can be set.
 */
package ru.cynetro.android.zakazaka.ui.model;

import android.content.Context;

import java.util.Date;

public interface OrderStatus {
	long getId();
	int getStatus();
	String getExtStatus();
	String getCoord();
	int getPayment();
	Date getDelivery();
	String getPhone();
	String getPhoneType();
	String getOrgImage();
	String getOrgName();
	String getDeliveryTime();
	/**
	 * Needs an Android Context, unlike getDeliveryTime, so it can only be called where one is
	 * available.
	 */
	String getDetailedDeliveryTime(Context context);
	int getCost();
	int getQuestionType();
	void setQuestionType(int questionType);
	Date getDate();
}
