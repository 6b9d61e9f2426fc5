/*
 * Carries the outcome of an order payment request: a status string and, for a 3-D Secure check,
 * the address and form values needed to continue it. It is read from JSON and passed as a
 * Parcelable. The five strings are written in the order status, acsUrl, MD, PaReq, TermUrl and
 * read back in that order.
 */
package ru.cynetro.android.zakazaka.io.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO для JSON вида:
 * {
 * "status":"accept, refusal or 3ds"
 * "acsUrl":"https:///?_charset_=utf-8\\u0026cp_Session=xxxxxxxx\\u0026cp_ExternalID=..."
 * "MD":"xxxxxxxx"
 * "TermUrl":"/api/v1/orders/93/paymentResult",
 * "PaReq":"xxxxxxxx"
 * }
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ZakaOrderPaymentResult implements Parcelable {

    /**
     * Meant to match one of the STATUS_ constants below, but this class stores whatever string
     * arrives and does no check.
     */
    @JsonProperty("status")
    private String status;

    @JsonProperty("acsUrl")
    private String acsUrl;

    @JsonProperty("MD")
    private String MD;

    @JsonProperty("PaReq")
    private String PaReq;

    @JsonProperty("TermUrl")
    private String TermUrl;

    /**
     * The three status values named in the JSON sample; compare them with getStatus using equals.
     */
    public final static String STATUS_REFUSAL = "refusal";
    public final static String STATUS_ACCEPT = "accept";
    public final static String STATUS_3DS = "3ds";

    public ZakaOrderPaymentResult() {
    }

    public String getStatus() {
        return status;
    }

    public String getAcsUrl() {
        return acsUrl;
    }

    public String getMD() {
        return MD;
    }

    public String getPaReq() {
        return PaReq;
    }

    public String getTermUrl() {
        return TermUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so missing fields survive the round trip as null.
        dest.writeString(this.status);
        dest.writeString(this.acsUrl);
        dest.writeString(this.MD);
        dest.writeString(this.PaReq);
        dest.writeString(this.TermUrl);
    }

    private ZakaOrderPaymentResult(Parcel in) {
        this.status = in.readString();
        this.acsUrl = in.readString();
        this.MD = in.readString();
        this.PaReq = in.readString();
        this.TermUrl = in.readString();
    }

    public static final Creator<ZakaOrderPaymentResult> CREATOR = new Creator<ZakaOrderPaymentResult>() {
        @Override
        public ZakaOrderPaymentResult createFromParcel(Parcel source) {
            return new ZakaOrderPaymentResult(source);
        }

        @Override
        public ZakaOrderPaymentResult[] newArray(int size) {
            return new ZakaOrderPaymentResult[size];
        }
    };
}
