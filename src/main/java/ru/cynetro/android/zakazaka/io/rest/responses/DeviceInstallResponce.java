/*
 * Device install response that maps result to a ZakaDeviceID; the field is protected and has no
 * default, so it is null when absent.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.rest.model.ZakaDeviceID;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInstallResponce extends BaseResponse {
    @JsonProperty("result")
    protected ZakaDeviceID result;

    public ZakaDeviceID getResult() {
        return result;
    }
}
