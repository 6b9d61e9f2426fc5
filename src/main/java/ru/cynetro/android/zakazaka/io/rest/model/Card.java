package ru.cynetro.android.zakazaka.io.rest.model;

/**
 * Card details typed by the user for a payment or for saving the card; they are sent as request
 * fields and never come from the server.
 */
public class Card {

    private String cardPan;
    private String cardCVC;
    private String cardMonth;
    private String cardYear;
    private String cardName;

    public Card(String cardPan, String cardCVC, String cardMonth, String cardYear, String cardName) {
        this.cardPan = cardPan;
        this.cardCVC = cardCVC;
        this.cardMonth = cardMonth;
        this.cardYear = cardYear;
        this.cardName = cardName;
    }

    public String getCardPan() {
        return cardPan;
    }

    public String getCardCVC() {
        return cardCVC;
    }

    public String getCardMonth() {
        return cardMonth;
    }

    public String getCardYear() {
        return cardYear;
    }

    public String getCardName() {
        return cardName;
    }
}
