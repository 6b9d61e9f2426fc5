/*
 * Stores one order's status as a Realm object, with at most one row per orderId because that field
 * is the primary key. It can be filled in two ways. The ZakaOrderStatus constructor copies the
 * status, payment, contact, delivery and cost fields from the REST model and leaves orgName,
 * orgImage and date null. The four-argument constructor sets only the date, id and organisation
 * fields, so status, payment and cost stay 0. No constructor sets questionType, so it starts at 1
 * in every case.
 */
package ru.cynetro.android.zakazaka.io.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderStatus;

public class DBOrderStatus extends RealmObject {
    /**
     * Being the primary key, this value is unique within a Realm. A second object with the same
     * orderId cannot be inserted alongside the first.
     */
    @PrimaryKey
    private long orderId;
    private int status;
    private int payment;
    private String extStatus;
    private String coord;
    private String phone;
    private String phoneType;
    private Date delivery;
    private int cost;
    private String orgName;
    private String orgImage;
    private Date date;
    /**
     * Starts at 1 for all three constructors, since none assigns it; only setQuestionType changes
     * it afterwards.
     */
    private int questionType = 1;

    /**
     * Realm needs a public no-argument constructor to create managed instances when it reads rows
     * back.
     */
    public DBOrderStatus() {
        super();
    }

    /**
     * Fills only the date and organisation fields. The order-status fields stay at their defaults:
     * 0 for the ints and null for the strings and delivery.
     */
    public DBOrderStatus(Date date, long orderId, String organizationName, String orgImage) {
        super();
        this.date = date;
        this.orderId = orderId;
        this.orgName = organizationName;
        this.orgImage = orgImage;
    }

    /**
     * Copies the REST model field by field through the setters. orgName, orgImage and date are not
     * part of the copy and remain null until set separately.
     */
    public DBOrderStatus(ZakaOrderStatus orderStatus) {
        super();
        setOrderId(orderStatus.getId());
        setStatus(orderStatus.getStatus());
        setPayment(orderStatus.getPayment());
        setExtStatus(orderStatus.getExtStatus());
        setCoord(orderStatus.getCoord());
        setPhone(orderStatus.getPhone());
        setPhoneType(orderStatus.getPhoneType());
        setDelivery(orderStatus.getDelivery());
        setCost(orderStatus.getCost());
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long id) {
        orderId = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPayment() {
        return payment;
    }

    public void setPayment(int payment) {
        this.payment = payment;
    }

    public String getExtStatus() {
        return extStatus;
    }

    public void setExtStatus(String extStatus) {
        this.extStatus = extStatus;
    }

    public String getCoord() {
        return coord;
    }

    public void setCoord(String coord) {
        this.coord = coord;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public Date getDelivery() {
        return delivery;
    }

    public void setDelivery(Date delivery) {
        this.delivery = delivery;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgImage() {
        return orgImage;
    }

    public void setOrgImage(String orgImage) {
        this.orgImage = orgImage;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }
}
