/*
 * Implements Retrofit's callback for a BaseResponse subtype with empty success and failure
 * handlers, so a request using it runs without its result being processed or posted anywhere.
 */
package ru.cynetro.android.zakazaka.io.rest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;

public class StatCallback<T extends BaseResponse> implements Callback<T> {

    private Class<T> clazz;

    public StatCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void success(T t, Response response) {

    }

    @Override
    public void failure(RetrofitError error) {
    }
}
