/*
 * Response holding a single city string; the field has no JSON annotation, so it binds to the key
 * cityByIP through its accessor names.
 */
package ru.cynetro.android.zakazaka.io.rest.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CityByIPResponse extends BaseResponse {
    private String cityByIP;

    public String getCityByIP() {
        return cityByIP;
    }

    public void setCityByIP(String cityByIP) {
        this.cityByIP = cityByIP;
    }
}
