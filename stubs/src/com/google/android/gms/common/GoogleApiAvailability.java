// Stand-in for GoogleApiAvailability (play-services-base): the real one asks the device's Play
// services, which the JVM host lacks. The services the app uses here (maps, app indexing) are
// stand-ins that are always present, so it answers SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Сервисы Google Play недоступны (код " + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
