/*
 * Parameters for a "device.install" request. They carry the device guid, and os_type is fixed to
 * "firebase".
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;
import ru.cynetro.android.zakazaka.utils.Log;

/**
 * Регистрация нового приложения
 */

public class DeviceInstallPostParams extends BasePostParams {

    @JsonProperty("device_guid")
    private String deviceGuid;
    @JsonProperty("os_type")
    private String osType = "firebase";

    /**
     * Stores the guid unchanged and hands it to the app's Log.d helper before returning.
     */
    public DeviceInstallPostParams(UserInfo userInfo, String deviceGuid) {
        super("device.install", userInfo);
        this.deviceGuid = deviceGuid;
        Log.d(deviceGuid);
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public String getOsType() {
        return osType;
    }
}
