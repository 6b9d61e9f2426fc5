/*
 * Mutable order form data: customer name, phone and comment; an address split into city, street,
 * house, building, flat and structure; payment type as an int code, organisation id, and a
 * delivery date kept as a string rather than a Date. Each value has a getter and a setter.
 */
package ru.cynetro.android.zakazaka.ui.model;

public interface OrderParams {
    String getName();

    String getAddrCity();

    String getAddrStreet();

    String getAddrHouse();

    String getAddrBuilding();

    String getAddrFlat();

    String getAddrStructure();

    String getPhoneNumber();

    String getComment();

    int getPaymentType();

	long getOrgId();

	String getDeliveryDate();

	void setDeliveryDate(String deliveryDate);

	void setName(String name);

    void setComment(String comment);

    void setAddrCity(String city);

    void setAddrStreet(String street);

    void setAddrHouse(String house);

    void setAddrBuilding(String building);

    void setAddrFlat(String flat);

	void setAddrStructure(String addrStructure);

    void setPhoneNumber(String phone);

    void setPaymentType(int paymentType);

    void setOrgId(long orgId);
}
