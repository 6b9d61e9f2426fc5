// Stand-in for Huawei's install-referrer listener (com.huawei.hms.ads:installreferrer is published
// only in Huawei's own repository): Branch's App Gallery referrer class implements it, and the JVM
// host must load that class when Branch reads its referrer stores. Branch asks the App Gallery only
// when Huawei's client class is present, which it is not here, so nothing calls these methods.
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
