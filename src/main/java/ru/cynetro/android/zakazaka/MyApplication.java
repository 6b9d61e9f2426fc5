/*
 * Starts the app-wide services once per process and gives the screens static and instance helpers
 * for analytics, push events and device ids. The generated subclass MyApplication_ first stores
 * the instance and injects networkService, then this onCreate runs. onCreate initialises the local
 * store, the image loader, the analytics SDKs and the push library, and sets the shared static
 * facebookLogger. The facebook* helpers need facebookLogger, fireBaseEvent needs get() to be
 * non-null, and sendRegistrationToServer needs networkService, so all of them work only after
 * onCreate has run.
 */
package ru.cynetro.android.zakazaka;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

import io.realm.Realm;

import ru.cynetro.android.zakazaka.io.NetworkService;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.utils.DeviceUuidFactory;
import ru.pelraro.libnotify.api.NotificationFactory;

/**
 * The application: holds the app-wide event bus, starts the image loader, the local store, the
 * analytics and the push library, and offers the analytics helpers the screens call.
 */
@EApplication
public class MyApplication extends Application {

    /**
     * Bus for server replies and app-wide events; screens register on it.
     */
    public static EventBus BUS = new EventBus();

    /**
     * The currency code of both the purchase event and the add-to-cart event.
     */
    private static final String CURRENCY = "RUB";

    /**
     * Static so the static helpers can reach it; it stays null until onCreate assigns it.
     */
    private static AppEventsLogger facebookLogger;

    /**
     * Injected by MyApplication_.init_ before super.onCreate runs, so it is set whenever onCreate
     * or a later call uses it.
     */
    @Bean
    protected NetworkService networkService;

    /**
     * Null until the application has been created.
     */
    public static MyApplication get() {
        return MyApplication_.getInstance();
    }

    /**
     * The cast holds because the running application object is a MyApplication_, which extends
     * this class.
     */
    public static MyApplication get(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The local store is initialised first, before any other service below starts.
        Realm.init(this);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        Amplitude.getInstance()
                .initialize(this, getString(R.string.amplitude_api_key))
                .enableForegroundTracking(this);

        // The app id is set before sdkInitialize, and the logger is built only after the SDK has
        // been initialised and activated.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        facebookLogger = AppEventsLogger.newLogger(this);

        FirebaseApp.initializeApp(this);
        // The push helpers below reach the library through NotificationFactory.get(this), so they
        // depend on these two calls having run.
        NotificationFactory.initialize(this);
        NotificationFactory.bootstrap(this);
    }

    public static void facebookEvent(String name) {
        facebookLogger.logEvent(name);
    }

    /**
     * Each map entry becomes a string parameter. An empty map logs the event with an empty bundle,
     * and a null map throws.
     */
    public static void facebookEvent(String name, Map<String, String> values) {
        Bundle params = new Bundle();
        for (Map.Entry<String, String> value : values.entrySet()) {
            params.putString(value.getKey(), value.getValue());
        }
        facebookLogger.logEvent(name, params);
    }

    public static void facebookEventPurchase(int totalCost) {
        // The cost is converted exactly, so 1250 is logged as a purchase of 1250 in RUB.
        facebookLogger.logPurchase(BigDecimal.valueOf(totalCost), Currency.getInstance(CURRENCY));
    }

    public static void fireBaseEvent(String name) {
        // Passing null parameters logs the bare event name.
        FirebaseAnalytics.getInstance(get()).logEvent(name, null);
    }

    /**
     * Events and properties for the push library's audience targeting.
     */
    public void notifyMailRuEvent(String key) {
        NotificationFactory.get(this).collectEvent(key);
    }

    public void notifyMailRuEvent(String key, String value) {
        NotificationFactory.get(this).collectEvent(key, value);
    }

    public void notifyMailRuEvent(String key, String value, boolean merge) {
        NotificationFactory.get(this).collectEvent(key, value, merge);
    }

    public void setNotifyProperty(String key, String value) {
        NotificationFactory.get(this).setProperty(key, value);
    }

    /**
     * The push library's id of this installation, sent with the login.
     */
    public String getNotifyInstanceId() {
        return NotificationFactory.get(this).getInstanceId();
    }

    public String getDeviceUuid() {
        // Builds a new factory on each call.
        return new DeviceUuidFactory().getDeviceUuid().toString();
    }

    /**
     * Hands a new push token to the server.
     */
    public void sendRegistrationToServer(String token) {
        networkService.deviceUpdate(token);
    }

    /**
     * Facebook's standard add-to-cart event: the item, how many of it the cart will hold and its
     * price.
     */
    public void logAddedToCartEvent(long itemId, int amount, double price, String name) {
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, String.valueOf(itemId));
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT, name);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, amount);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, CURRENCY);
        // The price is the value to sum and is not multiplied by amount: two items at 430 log
        // NUM_ITEMS 2 with a value of 430.
        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, params);
    }

    public void logAddedToCartEvent(Item item, int amount) {
        // The Item's int cost is widened to double.
        logAddedToCartEvent(item.getId(), amount, item.getCost(), item.getName());
    }
}
