// Stand-in for firebase-iid's InstanceIdResult (its tokens come from Google's servers, which can't
// be reached here): the token that FirebaseInstanceId.getInstanceId() completes with.
package com.google.firebase.iid;

public final class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
