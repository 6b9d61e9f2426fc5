/*
 * Holds the SIM card items read from the device as a list and derives comma-joined summary strings
 * from them on demand, chosen through getData by SimDataType. Each summary is computed once under
 * the object's lock with double-checked locking and then kept in a volatile field that later calls
 * return as is. The list should therefore be filled before the first summary is requested, since
 * items added later are not reflected in a summary already stored. An empty list yields an empty
 * string without storing anything. isValid and hasAtLeastOneReadySim both build on the stored SIM
 * state summary.
 */
package ru.pelraro.notify.core.accounts;

import android.text.TextUtils;

import java.util.ArrayList;

import ru.pelraro.notify.core.utils.Utils;

public class SimCardData extends ArrayList<SimCardItem> {
    public enum FindSimPhoneResult {
        HAS_MATCH,
        UNKNOWN,
        NO_MATCH
    }

    public enum SimDataType {
        HASHED_IMSI,
        HASHED_IMEI,
        SIM_STATES,
        SIM_OPERATORS,
        SIM_OPERATOR_NAMES,
        NETWORK_OPERATOR_NAMES,
        DOUBLE_HASHED_IMSI,
        DOUBLE_HASHED_IMEI,
        SIM_PHONES,
        SIM_ISO_COUNTRY_CODES,
        COMMON_ISO_COUNTRY_CODE
    }

    /**
     * Compared in isValid against the whole joined state string, so it matches only when exactly
     * one non-empty state is present and equals this marker.
     */
    private static final String NO_PERMISSION_SIM_STATE = "no_permission";

    /**
     * Stored summaries stay null until first computed. They are volatile so that a value written
     * inside the synchronized block is seen by threads that skip the lock.
     */
    private volatile String hashedImsi;
    volatile String simStates;
    private volatile String simOperators;
    private volatile String simOperatorNames;
    private volatile String networkOperatorNames;
    private volatile String hashedImei;
    private volatile String doubleHashedImsi;
    private volatile String doubleHashedImei;
    private volatile String simPhones;
    private volatile String simIsoCountryCodes;
    private volatile String commonIsoCountryCode;

    /**
     * Joins Utils.stringToSHA256 of each non-empty IMSI with commas. Empty IMSIs are skipped, so
     * positions in the result need not line up with list indices; items with IMSIs a, empty and b
     * give hash(a),hash(b).
     */
    private String getHashedImsi() {
        // The early return leaves the stored value null, so a call made after items are added
        // still computes the summary.
        if (isEmpty()) {
            return "";
        }

        // The outer test skips the lock once a value is stored. The inner test stops a thread that
        // was waiting on the lock from computing the value a second time.
        if (hashedImsi == null) {
            synchronized (this) {
                if (hashedImsi == null) {
                    StringBuilder sb = new StringBuilder();
                    // Iteration follows list order, so the joined output keeps the order in which
                    // items were added.
                    for (SimCardItem data : this) {
                        if (!TextUtils.isEmpty(data.imsi)) {
                            // A comma goes before every appended value but the first. Testing the
                            // builder instead of the index means leading empty entries add no
                            // stray comma.
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(Utils.stringToSHA256(data.imsi));
                        }
                    }
                    // Assigned only after the string is complete, so a reader outside the lock
                    // never sees a partial value.
                    hashedImsi = sb.toString();
                }
            }
        }
        return hashedImsi;
    }

    /**
     * Same pattern over each item's simState. isValid and hasAtLeastOneReadySim depend on this
     * result.
     */
    private String getSimStates() {
        if (isEmpty()) {
            return "";
        }

        if (simStates == null) {
            synchronized (this) {
                if (simStates == null) {
                    StringBuilder sb = new StringBuilder();
                    for (SimCardItem data : this) {
                        if (!TextUtils.isEmpty(data.simState)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(data.simState);
                        }
                    }
                    simStates = sb.toString();
                }
            }
        }
        return simStates;
    }

    /**
     * Same pattern over the operator field.
     */
    private String getSimOperators() {
        if (isEmpty()) {
            return "";
        }

        if (simOperators == null) {
            synchronized (this) {
                if (simOperators == null) {
                    StringBuilder sb = new StringBuilder();
                    for (SimCardItem data : this) {
                        if (!TextUtils.isEmpty(data.operator)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(data.operator);
                        }
                    }
                    simOperators = sb.toString();
                }
            }
        }
        return simOperators;
    }

    /**
     * Same pattern over operatorName.
     */
    private String getSimOperatorNames() {
        if (isEmpty()) {
            return "";
        }

        if (simOperatorNames == null) {
            synchronized (this) {
                if (simOperatorNames == null) {
                    StringBuilder sb = new StringBuilder();
                    for (SimCardItem data : this) {
                        if (!TextUtils.isEmpty(data.operatorName)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(data.operatorName);
                        }
                    }
                    simOperatorNames = sb.toString();
                }
            }
        }
        return simOperatorNames;
    }

    /**
     * Same pattern over networkOperatorName.
     */
    private String getNetworkOperatorNames() {
        if (isEmpty()) {
            return "";
        }

        if (networkOperatorNames == null) {
            synchronized (this) {
                if (networkOperatorNames == null) {
                    StringBuilder sb = new StringBuilder();
                    for (SimCardItem data : this) {
                        if (!TextUtils.isEmpty(data.networkOperatorName)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(data.networkOperatorName);
                        }
                    }
                    networkOperatorNames = sb.toString();
                }
            }
        }
        return networkOperatorNames;
    }

    /**
     * Same as getHashedImei's IMSI counterpart, applied to each non-empty IMEI.
     */
    private String getHashedImei() {
        if (isEmpty()) {
            return "";
        }

        if (hashedImei == null) {
            synchronized (this) {
                if (hashedImei == null) {
                    StringBuilder sb = new StringBuilder();
                    for (SimCardItem data : this) {
                        if (!TextUtils.isEmpty(data.imei)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(Utils.stringToSHA256(data.imei));
                        }
                    }
                    hashedImei = sb.toString();
                }
            }
        }
        return hashedImei;
    }

    /**
     * Applies Utils.stringToSHA256 twice per non-empty IMSI, so each entry equals hashing the
     * matching entry of the single-hash list again.
     */
    private String getDoubleHashedImsi() {
        if (isEmpty()) {
            return "";
        }

        if (doubleHashedImsi == null) {
            synchronized (this) {
                if (doubleHashedImsi == null) {
                    StringBuilder sb = new StringBuilder();
                    for (SimCardItem data : this) {
                        if (!TextUtils.isEmpty(data.imsi)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(Utils.stringToSHA256(Utils.stringToSHA256(data.imsi)));
                        }
                    }
                    doubleHashedImsi = sb.toString();
                }
            }
        }
        return doubleHashedImsi;
    }

    /**
     * Applies the hash twice per non-empty IMEI, mirroring getDoubleHashedImsi.
     */
    private String getDoubleHashedImei() {
        if (isEmpty()) {
            return "";
        }

        if (doubleHashedImei == null) {
            synchronized (this) {
                if (doubleHashedImei == null) {
                    StringBuilder sb = new StringBuilder();
                    for (SimCardItem data : this) {
                        if (!TextUtils.isEmpty(data.imei)) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append(",");
                            }
                            sb.append(Utils.stringToSHA256(Utils.stringToSHA256(data.imei)));
                        }
                    }
                    doubleHashedImei = sb.toString();
                }
            }
        }
        return doubleHashedImei;
    }

    /**
     * Fills both simPhones and simIsoCountryCodes in one pass, so whichever of this and
     * getSimIsoCountryCodes runs first stores both. The two lists skip empty values independently,
     * so their entries need not pair up: items (p1, ru) and (empty, kz) give "p1" and "ru,kz".
     */
    private String getSimPhones() {
        if (isEmpty()) {
            return "";
        }

        if (simPhones == null) {
            synchronized (this) {
                if (simPhones == null) {
                    String phones = "";
                    String isoCountryCodes = "";
                    for (SimCardItem data : this) {
                        if (!TextUtils.isEmpty(data.simPhoneNumber)) {
                            if (!TextUtils.isEmpty(phones)) {
                                phones += ",";
                            }
                            phones += data.simPhoneNumber;
                        }
                        if (!TextUtils.isEmpty(data.simCountryIso)) {
                            if (!TextUtils.isEmpty(isoCountryCodes)) {
                                isoCountryCodes += ",";
                            }
                            isoCountryCodes += data.simCountryIso;
                        }
                    }
                    simPhones = phones;
                    simIsoCountryCodes = isoCountryCodes;
                }
            }
        }
        return simPhones;
    }

    /**
     * Mirror of getSimPhones, gated on simIsoCountryCodes instead. Both methods write the same two
     * fields with identical values.
     */
    private String getSimIsoCountryCodes() {
        if (isEmpty()) {
            return "";
        }

        if (simIsoCountryCodes == null) {
            synchronized (this) {
                if (simIsoCountryCodes == null) {
                    String phones = "";
                    String isoCountryCodes = "";
                    for (SimCardItem data : this) {
                        if (!TextUtils.isEmpty(data.simPhoneNumber)) {
                            if (!TextUtils.isEmpty(phones)) {
                                phones += ",";
                            }
                            phones += data.simPhoneNumber;
                        }
                        if (!TextUtils.isEmpty(data.simCountryIso)) {
                            if (!TextUtils.isEmpty(isoCountryCodes)) {
                                isoCountryCodes += ",";
                            }
                            isoCountryCodes += data.simCountryIso;
                        }
                    }
                    simPhones = phones;
                    simIsoCountryCodes = isoCountryCodes;
                }
            }
        }
        return simIsoCountryCodes;
    }

    /**
     * Returns the one country code the SIMs share, or an empty string when they disagree or none
     * has one. With a single item its code is taken as is, even when empty or null; a null code is
     * returned and not stored, so it is recomputed on the next call. With several items, empty
     * codes are skipped and comparison ignores case, keeping the first code's spelling: ru, empty
     * and RU give ru, while ru and kz give empty.
     */
    private String getCommonIsoCountryCode() {
        if (isEmpty()) {
            return "";
        }

        if (commonIsoCountryCode == null) {
            synchronized (this) {
                if (commonIsoCountryCode == null) {
                    String code = "";
                    if (!isEmpty()) {
                        if (size() == 1) {
                            code = get(0).simCountryIso;
                        } else {
                            String packageCountryCode = null;
                            boolean mismatch = false;
                            for (SimCardItem item : this) {
                                if (!TextUtils.isEmpty(item.simCountryIso)) {
                                    if (TextUtils.isEmpty(packageCountryCode)) {
                                        packageCountryCode = item.simCountryIso;
                                    } else if (!packageCountryCode.equalsIgnoreCase(item.simCountryIso)) {
                                        mismatch = true;
                                        // One disagreement settles the result, so the rest of the
                                        // list is not scanned.
                                        break;
                                    }
                                }
                            }
                            // all non-empty country codes agree
                            if (!mismatch && packageCountryCode != null) {
                                code = packageCountryCode;
                            }
                        }
                    }
                    commonIsoCountryCode = code;
                }
            }
        }
        return commonIsoCountryCode;
    }

    /**
     * Dispatches to the matching lazy getter; every SimDataType constant has a case. A null type
     * throws NullPointerException from the switch itself.
     */
    public String getData(SimDataType dataType) {
        switch (dataType) {
            case HASHED_IMSI:
                return getHashedImsi();
            case HASHED_IMEI:
                return getHashedImei();
            case SIM_STATES:
                return getSimStates();
            case SIM_OPERATORS:
                return getSimOperators();
            case SIM_OPERATOR_NAMES:
                return getSimOperatorNames();
            case DOUBLE_HASHED_IMSI:
                return getDoubleHashedImsi();
            case DOUBLE_HASHED_IMEI:
                return getDoubleHashedImei();
            case SIM_PHONES:
                return getSimPhones();
            case SIM_ISO_COUNTRY_CODES:
                return getSimIsoCountryCodes();
            case COMMON_ISO_COUNTRY_CODE:
                return getCommonIsoCountryCode();
            case NETWORK_OPERATOR_NAMES:
                return getNetworkOperatorNames();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * True when the state summary is valid and any item's isReady flag is set. The loop ORs every
     * flag without stopping early, and an invalid or empty list gives false.
     */
    public boolean hasAtLeastOneReadySim() {
        boolean result = false;
        if (isValid() && !isEmpty()) {
            for (SimCardItem data : this) {
                result |= data.isReady;
            }
        }
        return result;
    }

    /**
     * Valid means at least one SIM reported a non-empty state and the joined states are not
     * exactly the no-permission marker. States no_permission and ready join to
     * "no_permission,ready", which passes.
     */
    public boolean isValid() {
        final String simStates = getSimStates();
        return !TextUtils.isEmpty(simStates) && !TextUtils.equals(simStates, NO_PERMISSION_SIM_STATE);
    }

    public void resetCache() {
    }

    /**
     * Builds from each item's own toString, comma-separated inside brackets, and bypasses the
     * stored summaries; an empty list gives SimCardData{items='[]'}.
     */
    @Override
    public String toString() {
        String inners = "";
        for (SimCardItem simCard : this) {
            if (!TextUtils.isEmpty(inners)) {
                inners += ",";
            }
            inners += simCard.toString();
        }
        return "SimCardData{" +
                "items='[" + inners + "]'" +
                '}';
    }
}
