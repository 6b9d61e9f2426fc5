/*
 * Declares one asynchronous form-encoded POST that sends an event's fields from the params map and
 * passes the converted AddEventResponse to its callback.
 */
package ru.cynetro.android.zakazaka.io.rest;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.cynetro.android.zakazaka.io.rest.responses.AddEventResponse;

public interface ApiStatistics {
    /**
     * Has the same value as ApiRetrofit.URL but is written out separately, so changing one
     * constant does not change the other.
     */
    String STAT_URL = "https://api.delivery-app.example/v1";

    @FormUrlEncoded
    @POST("/")
    void addEvent(
            @FieldMap Map<String, String> params,
            Callback<AddEventResponse> callback);
}
