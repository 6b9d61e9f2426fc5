/*
 * Request body for "profile.card.append": it copies the five card values from a Card into
 * snake_case JSON keys, alongside the base action, device id, coordinate and app version.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;
import ru.cynetro.android.zakazaka.io.rest.model.Card;

public class AddNewCreditCardPostParams extends BasePostParams {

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
     * Values are copied once, at construction, so later changes to the Card's fields do not reach
     * this object. The base fields are set first; a null card then throws on the first getter
     * call.
     */
    public AddNewCreditCardPostParams(Card card, UserInfo deviceInfo) {
        super("profile.card.append", deviceInfo);

        this.cardPan = card.getCardPan();
        this.cardCVC = card.getCardCVC();
        this.cardYear = card.getCardYear();
        this.cardMonth = card.getCardMonth();
        this.cardName = card.getCardName();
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
