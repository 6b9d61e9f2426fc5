// Stand-in for App Indexing's AppIndex (play-services-appindexing is not served here): the API
// token to build a GoogleApiClient with, and the API that records start/end of viewed content.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
