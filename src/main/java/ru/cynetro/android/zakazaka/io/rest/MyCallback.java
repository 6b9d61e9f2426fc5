/*
 * Turns Retrofit replies into event-bus posts of a BaseResponse subtype. On success the parsed
 * body gets the reply headers and the optional bundle, goes to the cache hook, and is posted. On
 * failure a response object is either parsed from the error body or, when no usable body exists,
 * created empty through the class token, then posted the same way. Posts go to the injected
 * EventBus when one was given and to MyApplication.BUS otherwise.
 */
package ru.cynetro.android.zakazaka.io.rest;

import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.model.NeedLoginEvent;
import ru.cynetro.android.zakazaka.utils.Log;

import timber.log.Timber;

public class MyCallback<T extends BaseResponse> implements Callback<T> {

    /**
     * Class token used by failure both to create an empty instance and to parse the error body;
     * newInstance needs T to have an accessible no-argument constructor.
     */
    private Class<T> clazz;
    /**
     * Opaque object attached unchanged to the posted response whenever it is non-null.
     */
    private Object bundle;
    private EventBus eventBus;
    private MyCallback.OnSaveToCache onSaveToCache;

    public MyCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public MyCallback(Class<T> clazz, Object bundle) {
        this.clazz = clazz;
        this.bundle = bundle;
    }

    public MyCallback(Class<T> clazz, Object bundle, EventBus eventBus) {
        this.clazz = clazz;
        this.bundle = bundle;
        this.eventBus = eventBus;
    }

    public MyCallback(Class<T> clazz, MyCallback.OnSaveToCache onSaveToCache) {
        this.clazz = clazz;
        this.onSaveToCache = onSaveToCache;
    }

    public MyCallback(Class<T> clazz, EventBus eventBus, MyCallback.OnSaveToCache onSaveToCache) {
        this.clazz = clazz;
        this.eventBus = eventBus;
        this.onSaveToCache = onSaveToCache;
    }

    @Override
    public void success(T t, Response response) {
        // JacksonConverter hands a body that did not parse over as null: handled as a reply with
        // no usable body.
        if (t == null) {
            // unexpectedError carries no Response, so failure takes its first branch and posts an
            // empty T.
            failure(RetrofitError.unexpectedError(response.getUrl(), new IllegalStateException("The body did not parse")));
            return;
        }
        if (response.getHeaders().isEmpty() == false) {
            t.setHeaders(response.getHeaders());
        }
        if (bundle != null) {
            t.setBundle(bundle);
        }
        if (onSaveToCache != null) {
            // The cache hook runs before the post, and only on the success path.
            onSaveToCache.onSaveToCache(t);
        }
        if (eventBus == null) {
            MyApplication.BUS.post(t);
        } else {
            eventBus.post(t);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Log.d("error " + error.getMessage());
        // No usable error body: post an empty response so listeners still get notified
        if ((error.getResponse() == null
                || error.getResponse().getStatus() == 500
                || error.getResponse().getStatus() == 502)
                || error.getBody() == null) {
            // If newInstance throws, the exception is only logged and nothing is posted for this
            // call.
            try {
                BaseResponse baseResponse = clazz.newInstance();
                baseResponse.setDescription(null);
                if (bundle != null) {
                    baseResponse.setBundle(bundle);
                }
                if (eventBus == null) {
                    MyApplication.BUS.post(baseResponse);
                } else {
                    eventBus.post(baseResponse);
                }
            } catch (Exception exception) {
                Timber.d(exception);
            }
        } else {
            // Reached only with a Response whose status is neither 500 nor 502 and a non-null
            // body; the error body is parsed into clazz by the adapter's converter.
            BaseResponse baseResponse = (BaseResponse) error.getBodyAs(clazz);
            if (!error.getResponse().getHeaders().isEmpty()) {
                baseResponse.setHeaders(error.getResponse().getHeaders());
            }
            if (bundle != null) {
                baseResponse.setBundle(bundle);
            }
            // A match on this exact server text sends NeedLoginEvent to MyApplication.BUS even
            // when a custom bus was injected, and it does so before the response itself is posted.
            if(!TextUtils.isEmpty(baseResponse.getDescription()) && baseResponse.getDescription()
                    .equals("Необходима авторизация")) {
                MyApplication.BUS.post(new NeedLoginEvent());
            }
            if (eventBus == null) {
                MyApplication.BUS.post(baseResponse);
            } else {
                eventBus.post(baseResponse);
            }
        }
    }

    public interface OnSaveToCache {
        <T extends BaseResponse> void onSaveToCache(T t);
    }
}
