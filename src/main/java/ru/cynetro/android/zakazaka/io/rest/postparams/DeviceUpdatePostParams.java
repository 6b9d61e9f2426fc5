/*
 * Parameters for a "device.update" request. The token passed in is sent under the "push_guid" key,
 * and os_type is fixed to "firebase".
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;
import ru.cynetro.android.zakazaka.utils.Log;

/**
 * Регистрация существующего приложения
 */

public class DeviceUpdatePostParams extends BasePostParams {

    /**
     * The Java name differs from the JSON key: this token is sent as push_guid.
     */
    @JsonProperty("push_guid")
    private String refreshToken;

    @JsonProperty("os_type")
    private String osType = "firebase";

    /**
     * Stores the token unchanged and passes it to the app's Log.d helper.
     */
    public DeviceUpdatePostParams(UserInfo userInfo, String refreshToken) {
        super("device.update", userInfo);
        this.refreshToken = refreshToken;
        Log.d(refreshToken);

    }

    public String getOsType() {
        return osType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
