/*
 * Declares one asynchronous GET to the root path of CITY_BY_URL, with its result handed to the
 * callback as a String.
 */
package ru.cynetro.android.zakazaka.io.rest;

import retrofit.Callback;
import retrofit.http.GET;

public interface ApiRetrofitGeo {
    String CITY_BY_URL = "https://api-maps.yandex.ru/1.1";

    @GET("/")
    void getCityByIP(
            Callback<String> callback);
}
