// Stand-in for GoogleApiClient (play-services-base): the real client binds to the device's Play
// services, which the JVM host lacks. Here connect/disconnect are plain state that the stand-in
// APIs (App Indexing) check.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private boolean connected;

    private GoogleApiClient() {
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /** The stand-in APIs need no set-up, so the client is the same whichever APIs it names. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
