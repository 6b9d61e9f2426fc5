package ru.pelraro.notify.core.accounts;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Reads the default SIM through TelephonyManager. Only values that need no permission are read:
 * state, operator, operator names and country; subscriber and device ids stay empty.
 */
public final class SimCardReaderImpl implements SimCardReader {
    private final Context context;

    public SimCardReaderImpl(Context context) {
        this.context = context;
    }

    @Override
    public SimCardData getSimCardData() {
        final SimCardData data = new SimCardData();
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return data;
        }
        final SimCardItem item = new SimCardItem();
        final int state = telephony.getSimState();
        item.isReady = state == TelephonyManager.SIM_STATE_READY;
        item.simState = String.valueOf(state);
        item.operator = telephony.getSimOperator();
        item.operatorName = telephony.getSimOperatorName();
        item.networkOperatorName = telephony.getNetworkOperatorName();
        item.simCountryIso = telephony.getSimCountryIso();
        data.add(item);
        return data;
    }
}
