// Stand-in for App Indexing's AppIndexApi (play-services-appindexing is not served here): keeps the
// actions that are in progress (started and not yet ended). A call through a client that is not
// connected fails, as with the real API.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class AppIndexApi {

    private final List<Action> actionsInProgress = new ArrayList<>();

    AppIndexApi() {
    }

    public synchronized PendingResult<Status> start(GoogleApiClient client, Action action) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        }
        actionsInProgress.add(action);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> end(GoogleApiClient client, Action action) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        }
        actionsInProgress.remove(action);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }
}
