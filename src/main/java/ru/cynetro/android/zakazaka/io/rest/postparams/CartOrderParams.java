/*
 * Builds the "cart.order" request body and also serves as an editable OrderParams holder. The
 * first and third constructors fill the name, address and phone from UserInfo and leave comment,
 * delivery date and payment type at their defaults (null, null, 0). The second constructor copies
 * all of these from another OrderParams. Every constructor derives notify_type from the
 * push-notification flag. The phone number is available to OrderParams callers, but @JsonIgnore
 * keeps it out of the JSON.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;
import ru.cynetro.android.zakazaka.ui.model.OrderParams;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CartOrderParams extends BasePostParams implements OrderParams {
    /**
     * These are the values for payment_type. A constructor that leaves paymentType unset keeps 0,
     * so such an order carries PAYMENT_CASH.
     */
    public static final int PAYMENT_CASH = 0;
    public static final int PAYMENT_CURIER = 1;
    public static final int PAYMENT_ONLINE = 2;
    public static final int PAYMENT_ONLINE_PHONE = 3;

    /**
     * Set to 1 when deviceInfo reports push notifications on, and 0 otherwise; no setter changes
     * it afterwards.
     */
    @JsonProperty("notify_type")
    private int notifyType;

    /**
     * Filled from getUserName() of UserInfo, or from getName() of the source OrderParams.
     */
    @JsonProperty("name")
    private String name;

    @JsonProperty("org_id")
    private long orgId;

    /**
     * The address strings are copied exactly as given, with no trimming or validation, and null
     * stays null.
     */
    @JsonProperty("addr_city")
    private String addrCity;

    @JsonProperty("addr_street")
    private String addrStreet;

    @JsonProperty("addr_house")
    private String addrHouse;

    @JsonProperty("addr_building")
    private String addrBuilding;

    @JsonProperty("addr_structure")
    private String addrStructure;

    @JsonProperty("addr_flat")
    private String addrFlat;


    /**
     * Номер телефона
     */
    @JsonIgnore
    private String phoneNumber;

    /**
     * Left null by both UserInfo-based constructors; only the copying constructor or setComment
     * fills it.
     */
    @JsonProperty("comment")
    private String comment;

    /**
     * Время доставки
     */
    @JsonProperty("delivery_date")
    private String deliveryDate;

    /**
     * Holds one of the PAYMENT_ constants as an int.
     */
    @JsonProperty("payment_type")
    private int paymentType;

    /**
     * Reads the name, address parts and phone from deviceInfo. addr_building comes from
     * getUserHousing, and addr_flat from getUserHouseroom.
     */
    public CartOrderParams(UserInfo deviceInfo, long orgId) {
        super("cart.order", deviceInfo);

        this.notifyType = deviceInfo.isOnPushNotification() ? 1 : 0;
        this.name = deviceInfo.getUserName();
        this.orgId = orgId;
        this.addrCity = deviceInfo.getUserCity();
        this.addrStreet = deviceInfo.getUserStreet();
        this.addrHouse = deviceInfo.getUserHouse();
        this.addrBuilding = deviceInfo.getUserHousing();
        this.addrStructure = deviceInfo.getUserStructure();
        this.addrFlat = deviceInfo.getUserHouseroom();
        this.phoneNumber = deviceInfo.getPhoneNumber();
    }

    /**
     * Copies every order field from orderParams, including comment, delivery date and payment
     * type. Only notify_type and the base fields still come from deviceInfo.
     */
    public CartOrderParams(OrderParams orderParams, UserInfo deviceInfo) {
        super("cart.order", deviceInfo);

        this.notifyType = deviceInfo.isOnPushNotification() ? 1 : 0;
        this.name = orderParams.getName();
        this.orgId = orderParams.getOrgId();
        this.comment = orderParams.getComment();
        this.addrCity = orderParams.getAddrCity();
        this.addrStreet = orderParams.getAddrStreet();
        this.addrHouse = orderParams.getAddrHouse();
        this.addrBuilding = orderParams.getAddrBuilding();
        this.addrStructure = orderParams.getAddrStructure();
        this.addrFlat = orderParams.getAddrFlat();
        this.deliveryDate = orderParams.getDeliveryDate();
        this.paymentType = orderParams.getPaymentType();
        this.phoneNumber = orderParams.getPhoneNumber();
    }

    /**
     * Matches the (UserInfo, long) constructor field for field; only the parameter order differs.
     */
    public CartOrderParams(long orgId, UserInfo deviceInfo) {
        super("cart.order", deviceInfo);

        this.notifyType = deviceInfo.isOnPushNotification() ? 1 : 0;
        this.name = deviceInfo.getUserName();
        this.orgId = orgId;
        this.addrCity = deviceInfo.getUserCity();
        this.addrStreet = deviceInfo.getUserStreet();
        this.addrHouse = deviceInfo.getUserHouse();
        this.addrBuilding = deviceInfo.getUserHousing();
        this.addrStructure = deviceInfo.getUserStructure();
        this.addrFlat = deviceInfo.getUserHouseroom();
        this.phoneNumber = deviceInfo.getPhoneNumber();
    }

    /**
     * The accessors below implement OrderParams, so one CartOrderParams can be passed straight
     * into another's copying constructor.
     */
    @Override
    public String getDeliveryDate() {
        return deliveryDate;
    }

    @Override
    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getOrgId() {
        return orgId;
    }

    @Override
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String getAddrCity() {
        return addrCity;
    }

    @Override
    public void setAddrCity(String addrCity) {
        this.addrCity = addrCity;
    }

    @Override
    public String getAddrStreet() {
        return addrStreet;
    }

    @Override
    public void setAddrStreet(String addrStreet) {
        this.addrStreet = addrStreet;
    }

    @Override
    public String getAddrHouse() {
        return addrHouse;
    }

    @Override
    public void setAddrHouse(String addrHouse) {
        this.addrHouse = addrHouse;
    }

    @Override
    public String getAddrBuilding() {
        return addrBuilding;
    }

    @Override
    public void setAddrBuilding(String addrBuilding) {
        this.addrBuilding = addrBuilding;
    }

    @Override
    public String getAddrStructure() {
        return addrStructure;
    }

    @Override
    public void setAddrStructure(String addrStructure) {
        this.addrStructure = addrStructure;
    }

    @Override
    public String getAddrFlat() {
        return addrFlat;
    }

    @Override
    public void setAddrFlat(String addrFlat) {
        this.addrFlat = addrFlat;
    }

    @Override
    public int getPaymentType() {
        return paymentType;
    }

    /**
     * Stores any int as given; a value outside 0..3 is kept as is.
     */
    @Override
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


}
