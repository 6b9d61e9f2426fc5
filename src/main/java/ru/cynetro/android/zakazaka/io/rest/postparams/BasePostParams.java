/*
 * Common part of every request body here: an action name, the device id, a coordinate string and a
 * fixed app version, serialized under snake_case keys. Subclasses pass their action string and a
 * UserInfo to one of the two constructors.
 */
package ru.cynetro.android.zakazaka.io.rest.postparams;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.cynetro.android.zakazaka.io.UserInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BasePostParams {
    @JsonProperty("action")
    private String action;

    @JsonProperty("device_id")
    private String deviceId;

    @JsonProperty("coord")
    private String coord;

    @JsonProperty("app_version")
    private String appVersion;

    public BasePostParams(String action, UserInfo deviceInfo) {
        this.action = action;
        this.deviceId = deviceInfo.getDeviceId();
        this.coord = deviceInfo.getCoord();
        // The version string is a constant repeated in both constructors, so changing it means
        // editing both.
        appVersion = "android_395";
    }

    /**
     * Same as the first constructor, except that the coordinate comes from the caller instead of
     * deviceInfo.getCoord().
     */
    public BasePostParams(String action, String coord, UserInfo deviceInfo) {
        this.action = action;
        this.deviceId = deviceInfo.getDeviceId();
        this.coord = coord;
        appVersion = "android_395";
    }

    public String getAction() {
        return action;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCoord() {
        return coord;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
