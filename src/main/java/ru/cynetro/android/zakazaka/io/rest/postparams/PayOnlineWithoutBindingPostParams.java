/*
 * Parameters for an "order.payment" request that pays an order with raw card details instead of a
 * binding id. The card's number, CVC, year, month and holder name are sent as separate string
 * keys.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;
import ru.cynetro.android.zakazaka.io.rest.model.Card;

public class PayOnlineWithoutBindingPostParams extends BasePostParams {

    @JsonProperty("id")
    private long orderID;

    @JsonProperty("card_pan")
    private String cardPan;

    @JsonProperty("card_cvc")
    private String cardCVC;

    @JsonProperty("card_year")
    private String cardYear;

    @JsonProperty("card_month")
    private String cardMonth;

    @JsonProperty("card_name")
    private String cardName;

    /**
     * Reads the five card values from the Card once, at construction, so later changes to the Card
     * are not seen. The card must not be null. The values are stored as returned, without
     * formatting or checks.
     */
    public PayOnlineWithoutBindingPostParams(long orderID, Card card, UserInfo userInfo) {
        super("order.payment", userInfo);
        this.orderID = orderID;
        this.cardPan = card.getCardPan();
        this.cardCVC = card.getCardCVC();
        this.cardYear = card.getCardYear();
        this.cardMonth = card.getCardMonth();
        this.cardName = card.getCardName();
    }

    public long getOrderID() {
        return orderID;
    }

    public String getCardPan() {
        return cardPan;
    }


    public String getCardCVC() {
        return cardCVC;
    }

    public String getCardYear() {
        return cardYear;
    }


    public String getCardMonth() {
        return cardMonth;
    }

    public String getCardName() {
        return cardName;
    }
}
