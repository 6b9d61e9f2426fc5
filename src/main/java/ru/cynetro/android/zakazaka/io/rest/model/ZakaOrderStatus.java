/*
 * Holds an order's current state, read from JSON or rebuilt from a DBOrderStatus record: status
 * and payment codes, a status text, coordinates, a contact phone and its type, the expected
 * delivery time and the cost. The organization name, image and date have no JSON annotation and
 * are set from the database record or through setters, as is the question type, which starts as
 * TYPE_DELIVERY. Two methods turn the delivery time into the time left from now, one as localized
 * text for a Context and one as an hours:minutes string.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Calendar;
import java.util.Date;

import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.db.DBOrderStatus;
import ru.cynetro.android.zakazaka.io.rest.serializers.CustomJsonDateDeserializer;
import ru.cynetro.android.zakazaka.ui.model.OrderStatus;

/**
 * POJO для JSON вида:
 * {
 * "id": 1,
 * "status": 1			//see help to view more info
 * "payment": 1			//see help to view more info
 * "ext_status": "Заказ передан в работу", // For text info
 * "delivery": "2018-01-24 17:31:55"
 * "phone": "+70000000000" // change for code area
 * "phone_type": "client" // "client" or "org"
 * "cost": cost
 * }
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaOrderStatus implements OrderStatus {

    @JsonProperty("id")
    private long id;

    @JsonProperty("status")
    private int status;

    @JsonProperty("payment")
    private int payment;

    @JsonProperty("ext_status")
    private String extStatus;

    /**
     * Stored as the raw string from JSON; this class does not parse it.
     */
    @JsonProperty("coord")
    private String coord;

    @JsonProperty("phone")
    private String phone;

    @JsonProperty("phone_type")
    private String phoneType;

    @JsonProperty("delivery")
    @JsonDeserialize(using = CustomJsonDateDeserializer.class)
    private Date delivery;

    @JsonProperty("cost")
    private int cost;

    private String orgName;
    private String orgImage;
    private Date date;

    /**
     * Values for questionType; the setter stores any int without checking it against these.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_DELIVERY = 1;
    public static final int TYPE_COMMENT = 2;

    private int questionType = TYPE_DELIVERY;

    public ZakaOrderStatus(){}

    /**
     * Copies every field, including the organization name, image, date and question type that have
     * no JSON annotation.
     */
    public ZakaOrderStatus(DBOrderStatus status) {
        this.id = status.getOrderId();
        this.status = status.getStatus();
        this.payment = status.getPayment();
        this.extStatus = status.getExtStatus();
        this.coord = status.getCoord();
        this.phone = status.getPhone();
        this.phoneType = status.getPhoneType();
        this.delivery = status.getDelivery();
        this.cost = status.getCost();
        this.orgName = status.getOrgName();
        this.orgImage = status.getOrgImage();
        this.date = status.getDate();
        this.questionType = status.getQuestionType();
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    @Override
    public String getExtStatus() {
        return extStatus;
    }

    public void setExtStatus(String extStatus) {
        this.extStatus = extStatus;
    }

    @Override
    public String getCoord() {
        return coord;
    }

    public void setCoord(String coord) {
        this.coord = coord;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    @Override
    public Date getDelivery() {
        return delivery;
    }

    public void setDelivery(Date delivery) {
        this.delivery = delivery;
    }

    @Override
    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    @Override
    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    @Override
    public String getOrgImage() {
        return orgImage;
    }

    public void setOrgImage(String orgImage) {
        this.orgImage = orgImage;
    }

    @Override
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public int getQuestionType() {
        return questionType;
    }

    @Override
    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    /**
     * Returns the localized unknown string when there is no delivery time and zero minutes when
     * the time has passed. Otherwise it returns the remaining minutes, switching to hours and
     * minutes once the remaining minute count is not below 59.
     */
    @Override
    public String getDetailedDeliveryTime(Context context) {
        Calendar now = Calendar.getInstance();
        if (delivery == null) {
            return context.getString(R.string.unknown);
        }
        // nowDate and the later getTimeInMillis come from the same Calendar, so both use one
        // instant.
        Date nowDate = now.getTime();
        if (nowDate.after(delivery)) {
            int minute = 0;
            // getQuantityString picks the plural form for the count 0, so the unit word follows
            // the locale's rule for zero.
            return String.format("%d %s", minute, context.getResources().getQuantityString(R.plurals.minutes_counter, minute));
        }
        long millisecond = delivery.getTime() - now.getTimeInMillis();
        // Integer division drops partial units: 150500 ms gives 150 seconds and then 2 minutes.
        int second = (int) (millisecond / 1000);
        int minute = second / 60;
        if (minute < 59) {
            return String.format("%d %s", minute, context.getResources().getQuantityString(R.plurals.minutes_counter, minute));
        } else {
            // Example: 150 minutes gives hour 2, then minute 150 - 120 = 30, formatted as 2 with
            // the hours plural and 30 with the minutes plural.
            int hour = minute / 60;
            minute -= hour * 60;
            return String.format("%d %s %d %s", hour, context.getResources().getQuantityString(R.plurals.hours_counter, hour), minute, context.getResources().getQuantityString(R.plurals.minutes_counter, minute));
        }
    }

    @Override
    public String getDeliveryTime() {
        Calendar now = Calendar.getInstance();
        Date nowDate = now.getTime();
        String timeDelivery;
        // A missing or past delivery time yields 00:00 with no localization.
        if (delivery == null || nowDate.after(delivery)) {
            return "00:00";
        } else {
            long millisecond = delivery.getTime() - now.getTimeInMillis();
            int second = (int) (millisecond / 1000);
            int minute = second / 60;
            if (minute < 59) {
                // %d does not pad, so 45 minutes gives 00:45 and 5 minutes gives 00:5.
                timeDelivery = String.format("00:%d", minute);
                return timeDelivery;
            } else {
                int hour = minute / 60;
                minute -= hour * 60;
                // Example: 150 minutes gives 2:30, with neither part padded.
                timeDelivery = String.format("%d:%d", hour, minute);
                return timeDelivery;
            }
        }
    }
}
