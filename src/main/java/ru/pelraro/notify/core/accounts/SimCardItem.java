package ru.pelraro.notify.core.accounts;

/**
 * What is known of one SIM card; fields the app may not read stay null.
 */
public final class SimCardItem {
    public String imsi;
    public String imei;
    public String simState;
    public String operator;
    public String operatorName;
    public String networkOperatorName;
    public String simPhoneNumber;
    public String simCountryIso;
    public boolean isReady;
}
