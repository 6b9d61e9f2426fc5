/*
 * Wraps the client's calls to the delivery backend: most public methods build a post-params object
 * from their arguments and the shared userInfo, flatten it into a string form map with getParams,
 * and fire an asynchronous Retrofit call. The result is handed either to MyCallback together with
 * the expected response class, or to an inline callback that posts a response object on an event
 * bus. init must run first, because it creates the three Retrofit interfaces and the OkHttp client
 * that every request uses. A separate geo endpoint serves the IP city lookup, and a raw OkHttp
 * call serves the captcha. Some list and profile lookups post a cached copy at once and then
 * refresh the cache from the network, and cart additions send analytics events before their
 * request.
 */
package ru.cynetro.android.zakazaka.io;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.jakewharton.retrofit.Ok3Client;
import com.my.tracker.MyTracker;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.cynetro.android.zakazaka.MyApplication;
import ru.cynetro.android.zakazaka.R;
import ru.cynetro.android.zakazaka.io.rest.ApiRetrofit;
import ru.cynetro.android.zakazaka.io.rest.ApiRetrofitGeo;
import ru.cynetro.android.zakazaka.io.rest.ApiStatistics;
import ru.cynetro.android.zakazaka.io.rest.JacksonConverter;
import ru.cynetro.android.zakazaka.io.rest.MyCallback;
import ru.cynetro.android.zakazaka.io.rest.StatCallback;
import ru.cynetro.android.zakazaka.io.rest.StringConverter;
import ru.cynetro.android.zakazaka.io.rest.model.Card;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCart;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCartConstructor;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaChatSticker;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCity;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaCuisineDetail;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrderItem;
import ru.cynetro.android.zakazaka.io.rest.model.ZakaOrgs;
import ru.cynetro.android.zakazaka.io.rest.postparams.AddEventPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.AddNewCreditCardPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.BaseListPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.BasePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CItyStreetListPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartAddBonusItemParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartAddItemParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartAddPromoParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartConstructorAddPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartConstructorRemovePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartConstructorSetAmountPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartOrderParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartRemoveItemParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartRemovePromoParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartRemoveScoreItemParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CartSetAmountParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ChatAddPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CustomerCommentsPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.CustomerDetailPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.DeliveredStatusPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.DeviceInstallPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.DeviceUpdatePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.GeocodePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.LastRestrauntRemovePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.LastRestrauntReplasePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.MenuItemIngredientsPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OperatorRatingPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OrderStatusParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OrgCommentAddPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OrgCommentEditPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OrgCommentRemovePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OrgCommentsListPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OrgDetailPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OrgListPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OrgMenuItemListPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OrgMenuItemScorePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.OrgPromoListPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.PayOnlineWithBindingPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.PayOnlineWithoutBindingPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ProfileBonusAppstoreMarkPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ProfileBonusSharePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ProfileCardRemovePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ProfileDetailPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ProfileItemLikePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ProfileItemUnlikePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ProfileLoginPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ProfileSMSPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.RemoveAddressPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ReorderParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ScoreItemsPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.ScoreRestrauntsPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.SearchFoodPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.SearchRestrauntPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.UpdateAvatarPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.UpdateEmailPostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.UpdateNamePostParams;
import ru.cynetro.android.zakazaka.io.rest.postparams.VoiceSearchPostParams;
import ru.cynetro.android.zakazaka.io.rest.responses.AddBonusItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.AddEventResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.AddItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.AddPromoResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.BaseResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CaptchaResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CartConstructorAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CartDetailResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatHistoryResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatImageAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatStickersResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CityByIPResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CityDetectResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CityListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CityStreetListResponce;
import ru.cynetro.android.zakazaka.io.rest.responses.CuisineListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CustomerCommentsResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CustomerDetailResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.DeliveredStatusResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.DeviceInstallResponce;
import ru.cynetro.android.zakazaka.io.rest.responses.DeviceUpdateResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.GeopositionResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.LastRestrauntRemoveResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.LastRestrauntReplaseResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.MenuItemIngredientsResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.MenuItemsListSearchResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OperatorRatingResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderPaymentResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderPaymentWithoutBindingIDResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrderStatusResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgCommentAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgCommentEditResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgCommentRemoveResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgCommentsListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgDetailResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgMenuItemListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgMenuItemScoreListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgPromoListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgsListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.OrgsListSearchResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileCardRemoveResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileCommentsCanResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileCommentsResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileCountersResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileDetailResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileItemLikeResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileItemUnlikeResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileLoginResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileOrdersResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ProfileSMSResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.PromoListResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveAddressResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemovePromoItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.RemoveScoreItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ReorderResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ResetNewBadgesCounterResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ScoreItemsResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ScoreRestrauntsResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.SetAmountCartResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ShareAndRatingBonusResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.UpdateUserDataResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.VoiceSearchResponse;
import ru.cynetro.android.zakazaka.model.CartSingletone;
import ru.cynetro.android.zakazaka.model.FilterParams;
import ru.cynetro.android.zakazaka.ui.model.Item;
import ru.cynetro.android.zakazaka.utils.Log;

import timber.log.Timber;

/**
 * Requests here do not wait for a reply: no method returns a result or a call handle, so callers
 * learn the outcome only from what the callbacks deliver.
 */
public class NetworkService {

    /**
     * Must be set before init, which reads its application info and passes it to the Chuck
     * interceptor; sendCaptcha also reads error strings from it.
     */
    protected MyApplication application;
    /**
     * Read only by addItemToCart, to work out how many of an item the current cart already holds
     * before logging the addition.
     */
    protected CartSingletone cartSingletone;
    /**
     * Passed into every params object, so its fields travel with each request; deviceUpdate also
     * reads the stored device id and push token and saves a new token.
     */
    protected UserInfo userInfo;
    /**
     * Backs the cache-first lookups for stickers, cities, cuisines and badges, and supplies the
     * order ids that orderStatus(EventBus) asks about.
     */
    protected Cache cache;
    /**
     * Built in init on its own adapter over the main endpoint; only addEvent uses it, and its
     * results go through StatCallback rather than MyCallback.
     */
    private ApiStatistics statService;
    /**
     * Main backend interface; it stays null until init runs, so calling a request method before
     * init throws a NullPointerException.
     */
    private ApiRetrofit service;
    /**
     * Bound to the geo endpoint with a plain-string converter; its client was built before the
     * version-header interceptor was added, so its requests do not carry those headers.
     */
    private ApiRetrofitGeo ipService;
    /**
     * The last client built in init, carrying the timeouts, the debug interceptor when debuggable,
     * and the header interceptor; only sendCaptcha uses it directly.
     */
    private okhttp3.OkHttpClient okHttpClient;

    /**
     * Builds every client from one shared OkHttpClient.Builder, and the order of steps matters:
     * each build() captures the interceptors added up to that point. The geo client therefore gets
     * only the debug interceptor, while the main, statistics and captcha clients also get the
     * header interceptor added after it. Moving the header interceptor earlier would change what
     * the geo service sends.
     */
    protected void init() {
        final okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        // When the zakazaka.server system property is set, both base URLs are derived from it by
        // appending /geo/1.1 for the geo adapter and /v1 for the main and statistics adapters;
        // when it is absent the built-in endpoints are used.
        final String server = System.getProperty("zakazaka.server");

        // The 20 second connect, read and write timeouts are set before the first build, so every
        // client made below inherits all three.
        builder.connectTimeout(20L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);


        // Tests the FLAG_DEBUGGABLE bit of the application's flags; the result gates both the
        // Chuck inspector and the Retrofit log levels.
        final boolean debuggable =
                (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        if (debuggable) {
            // Added before the first build, so in debug builds the geo client's traffic is
            // captured too, not only the main API's.
            builder.addInterceptor(new ChuckInterceptor(application));
        }

        // Geo adapter: StringConverter makes callbacks receive the body as raw text, which
        // getMyCityByIP passes on unparsed; FULL logging is used only when debuggable.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(server != null ? server + "/geo/1.1" : "https://api-maps.yandex.ru/1.1")
                .setLogLevel(debuggable ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .setConverter(new StringConverter())
                .setClient(new Ok3Client(builder.build()))
                .build();

        ipService = adapter.create(ApiRetrofitGeo.class);

        // Added after the geo client was built, so only the later clients send these headers. It
        // copies the original request, sets Zaka-Version and User-Agent with header(), which
        // replaces any values already present, and keeps the method and body unchanged.
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            Request.Builder requestBuilder = original.newBuilder()
                    .header("Zaka-Version", "6.0")
                    .header("User-Agent", "android")
                    .method(original.method(), original.body());

            Request request = requestBuilder.build();

            // Proceeds with the rewritten request and returns the response untouched.
            return chain.proceed(request);
        });

        // Main adapter: JacksonConverter parses JSON bodies into the response classes; debug
        // builds log headers and arguments but not bodies.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(server != null ? server + "/v1" : "https://api.delivery.example/v1")
                .setLogLevel(debuggable ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
                .setConverter(new JacksonConverter())
                .setClient(new Ok3Client(builder.build()))
                .build();
        service = restAdapter.create(ApiRetrofit.class);

        // A second adapter with the same endpoint, converter and log level but its own client
        // instance; statistics calls go through it.
        RestAdapter statAdapter = new RestAdapter.Builder()
                .setEndpoint(server != null ? server + "/v1" : "https://api.delivery.example/v1")
                .setLogLevel(debuggable ? RestAdapter.LogLevel.HEADERS_AND_ARGS : RestAdapter.LogLevel.NONE)
                .setConverter(new JacksonConverter())
                .setClient(new Ok3Client(builder.build()))
                .build();
        statService = statAdapter.create(ApiStatistics.class);
        // Built after every interceptor is in place, so raw requests made with it get the same
        // timeouts and headers as the Retrofit calls on the main service.
        okHttpClient = builder.build();
    }

    /**
     * Sends the order id, the raw card data and user info to the payment call that takes no
     * binding id; the response class goes to MyCallback for delivery.
     */
    public void payOnlineWithoutBindingID(long orderId, Card card) {
        PayOnlineWithoutBindingPostParams params = new PayOnlineWithoutBindingPostParams(orderId, card, userInfo);
        service.orderPaymentWithoutBindingID(getParams(params), new MyCallback<OrderPaymentWithoutBindingIDResponse>(
                OrderPaymentWithoutBindingIDResponse.class));
    }

    /**
     * Pays for an order with a previously bound card named by bindingId, instead of sending raw
     * card data.
     */
    public void payOnlineWithBindingID(long orderId, String bindingId) {
        PayOnlineWithBindingPostParams params = new PayOnlineWithBindingPostParams(orderId, bindingId, userInfo);

        service.orderPayment(getParams(params), new MyCallback<OrderPaymentResponse>(
                OrderPaymentResponse.class));
    }

    /**
     * Goes to the same payment endpoint and response type as payOnlineWithoutBindingID, but its
     * params are built from the card alone with no order id, so the result arrives as an
     * OrderPaymentWithoutBindingIDResponse as well.
     */
    public void addNewCreditCard(Card card) {
        AddNewCreditCardPostParams params = new AddNewCreditCardPostParams(card, userInfo);
        service.orderPaymentWithoutBindingID(getParams(params), new MyCallback<>(
                OrderPaymentWithoutBindingIDResponse.class));
    }

    /**
     * Statistics events go to statService with StatCallback, keeping them apart from the
     * MyCallback flow that the other requests use.
     */
    public void addEvent(String eventName) {
        AddEventPostParams params = new AddEventPostParams(eventName, userInfo);
        statService.addEvent(getParams(params), new StatCallback<AddEventResponse>(AddEventResponse.class));
    }

    /**
     * Only the address id and user info go into the params; the reply is delivered through
     * MyCallback.
     */
    public void removeAddress(long addressId) {
        RemoveAddressPostParams params = new RemoveAddressPostParams(userInfo, addressId);
        service.removeAddress(getParams(params), new MyCallback<>(
                RemoveAddressResponse.class));
    }

    /**
     * Looks up the city on the geo service and posts exactly one CityByIPResponse on the
     * application bus: status 0 with the raw string on success, or status 1 with the error message
     * on failure.
     */
    public void getMyCityByIP() {
        ipService.getCityByIP(new Callback<String>() {
            // Created once per call inside the anonymous callback; because Retrofit runs only one
            // of success or failure, it is filled and posted once.
            CityByIPResponse cityByIPResponse = new CityByIPResponse();

            @Override
            public void success(String cityIp, Response response) {
                cityByIPResponse.setStatus(0);
                // The body is stored exactly as StringConverter returned it, without any parsing.
                cityByIPResponse.setCityByIP(cityIp);
                MyApplication.BUS.post(cityByIPResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                cityByIPResponse.setStatus(1);
                // The Retrofit error message becomes the description; no error body is read on
                // this path.
                cityByIPResponse.setDescription(error.getMessage());
                MyApplication.BUS.post(cityByIPResponse);
            }
        });
    }

    /**
     * Registers the device with the given token; deviceUpdate calls it with the app's device UUID
     * when no device id is stored yet.
     */
    public void deviceInstall(String fireBasePushToken) {
        final DeviceInstallPostParams params = new DeviceInstallPostParams(userInfo, fireBasePushToken);
        service.deviceInstall(getParams(params), new MyCallback<DeviceInstallResponce>(
                DeviceInstallResponce.class));
    }

    /**
     * Chooses between registering and updating the device. The token is always handed to the
     * Facebook app-events logger first. With no stored device id and an application instance
     * available it registers instead; otherwise it sends an update only when the token is
     * non-empty and differs from the saved one. For example, a saved abc and a new abd trigger an
     * update, while calling again with abc sends nothing.
     */
    public void deviceUpdate(String refreshToken) {
        AppEventsLogger.setPushNotificationsRegistrationId(refreshToken);

        // MyApplication.get() is checked for null before its device UUID is read; if it is null
        // while no device id is stored, control falls through to the update branch.
        if (TextUtils.isEmpty(userInfo.getDeviceId()) && MyApplication.get() != null) {
            deviceInstall(MyApplication.get().getDeviceUuid());
        } else if (!TextUtils.isEmpty(refreshToken)
                && !userInfo.getFireBasePushToken().equals(refreshToken)) {
            Log.d(refreshToken);
            DeviceUpdatePostParams params = new DeviceUpdatePostParams(userInfo, refreshToken);
            // Uses an inline callback instead of MyCallback, so nothing is posted to any bus for
            // this request.
            service.deviceUpdate(getParams(params), new Callback<DeviceUpdateResponse>() {
                @Override
                public void success(DeviceUpdateResponse deviceUpdateResponse, Response response) {
                    // The token is saved only after the server accepts it, so a failed update
                    // leaves the old token stored and the next call with the same token tries
                    // again.
                    userInfo.saveFireBasePushToken(refreshToken);
                }

                // Failures are dropped without posting or logging anything.
                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    /**
     * Searches dishes across all organisations; the page number goes to MyCallback along with the
     * response class.
     */
    public void searchMenuItemList(int page, String query) {

        SearchFoodPostParams params = new SearchFoodPostParams(query, page, userInfo);

        service.searchMenuItemList(getParams(params), new MyCallback<MenuItemsListSearchResponse>(
                MenuItemsListSearchResponse.class, page));
    }

    /**
     * Same dish search, narrowed to one organisation by putting orgId into the params.
     */
    public void searchMenuItemList(int page, String query, long orgId) {

        SearchFoodPostParams params = new SearchFoodPostParams(query, page, orgId, userInfo);

        service.searchMenuItemList(getParams(params), new MyCallback<MenuItemsListSearchResponse>(
                MenuItemsListSearchResponse.class, page));
    }

    /**
     * Searches organisations by text; like the dish search, page goes both into the params and to
     * MyCallback.
     */
    public void searchOrgList(int page, String query) {
        SearchRestrauntPostParams params = new SearchRestrauntPostParams(query, page, userInfo);

        service.searchOrgList(getParams(params), new MyCallback<OrgsListSearchResponse>(
                OrgsListSearchResponse.class, page));
    }

    /**
     * The recorded audio travels as a string field of the params, and getParams copies it into the
     * form map like any other value.
     */
    public void voiceSearch(String mp3) {
        VoiceSearchPostParams params = new VoiceSearchPostParams(userInfo, mp3);

        service.voiceSearch(getParams(params), new MyCallback<VoiceSearchResponse>(
                VoiceSearchResponse.class));
    }

    //Стикеры
    public void getChatStickers() {
        // Cache-first: when the cache holds stickers they are posted at once as a status 0
        // response, and the network request is still made, so subscribers can receive the list
        // twice, cached then fresh. An empty cache skips the first post.
        List<ZakaChatSticker> list = cache.getChatStickers();
        if (list.size() != 0) {
            ChatStickersResponse csr = new ChatStickersResponse();
            csr.setResult(list);
            csr.setStatus(0);
            MyApplication.BUS.post(csr);
        }
        BasePostParams params = new BasePostParams("chat.sticker.list", userInfo);
        // The OnSaveToCache hook receives the parsed response and stores its sticker list, so the
        // next call can answer from the cache first.
        service.getChatStickers(getParams(params), new MyCallback<>(
                ChatStickersResponse.class,
                new MyCallback.OnSaveToCache() {
                    @Override
                    public <T extends BaseResponse> void onSaveToCache(T result) {
                        List<ZakaChatSticker> chatStickers = ((ChatStickersResponse) result).getResult();
                        cache.saveChatStickers(chatStickers);
                    }
                })
        );
    }

    /**
     * The params carry only the fixed method name chat.history and user info.
     */
    public void getChatHistory() {

        BasePostParams params = new BasePostParams("chat.history", userInfo);

        service.getChatHistory(getParams(params), new MyCallback<ChatHistoryResponse>(
                ChatHistoryResponse.class));
    }

    /**
     * ChatAddPostParams has several constructors; the argument types and order select which field
     * is filled, here a text message followed by user info.
     */
    public void addChatMessage(String message) {
        ChatAddPostParams params = new ChatAddPostParams(message, userInfo);

        service.addChatMessage(getParams(params), new MyCallback<ChatAddResponse>(
                ChatAddResponse.class));
    }

    /**
     * User info comes first and the image string second, which selects the image form of
     * ChatAddPostParams; the call goes to addChatImage with its own response type.
     */
    public void addChatImage(String image) {
        ChatAddPostParams params = new ChatAddPostParams(userInfo, image);

        service.addChatImage(getParams(params), new MyCallback<ChatImageAddResponse>(
                ChatImageAddResponse.class));
    }

    /**
     * A sticker goes through addChatMessage, the same call and response type as a text message,
     * with the sticker id in place of text.
     */
    public void addChatSticker(long stickerId) {
        ChatAddPostParams params = new ChatAddPostParams(stickerId, userInfo);

        service.addChatMessage(getParams(params), new MyCallback<ChatAddResponse>(
                ChatAddResponse.class));
    }

    /**
     * The filter object goes into the params with the page; the page also goes to MyCallback.
     */
    public void getOrgList(int page, FilterParams mFilterParams) {
        OrgListPostParams params = new OrgListPostParams(page, mFilterParams, userInfo);

        service.orgList(getParams(params), new MyCallback<OrgsListResponse>(
                OrgsListResponse.class, page));
    }

    /**
     * The page number is passed only to MyCallback; the params carry just the method name and user
     * info.
     */
    public void getProfileComments(int page) {
        BasePostParams params = new BasePostParams("profile.comments", userInfo);

        service.getProfileComments(getParams(params), new MyCallback<ProfileCommentsResponse>(
                ProfileCommentsResponse.class, page));
    }

    /**
     * Fixed method name and user info only; the result arrives as a ProfileCommentsCanResponse.
     */
    public void getProfileCommentsCan() {
        BasePostParams params = new BasePostParams("profile.comments.can", userInfo);

        service.getProfileCommentsCan(getParams(params), new MyCallback<ProfileCommentsCanResponse>(
                ProfileCommentsCanResponse.class));
    }

    /**
     * orderId goes into the params and also to MyCallback with the response class; itemId goes
     * only into the params.
     */
    public void likeItemOrder(long orderId, long itemId) {
        ProfileItemLikePostParams params = new ProfileItemLikePostParams(userInfo, orderId, itemId);

        service.profileItemLike(getParams(params), new MyCallback<ProfileItemLikeResponse>(
                ProfileItemLikeResponse.class, orderId));
    }

    /**
     * Mirror of likeItemOrder with the unlike params and response type; orderId again travels with
     * the callback.
     */
    public void unlikeItemOrder(long orderId, long itemId) {
        ProfileItemUnlikePostParams params = new ProfileItemUnlikePostParams(userInfo, orderId, itemId);

        service.profileItemUnlike(getParams(params), new MyCallback<ProfileItemUnlikeResponse>(
                ProfileItemUnlikeResponse.class, orderId));
    }

    /**
     * mark and text are sent as given; no range or emptiness check happens here, although
     * getParams drops an empty text field.
     */
    public void orgCommentAdd(long orgId, String text, int mark) {
        OrgCommentAddPostParams params = new OrgCommentAddPostParams(userInfo, orgId, text, mark);

        service.orgCommentAdd(getParams(params), new MyCallback<OrgCommentAddResponse>(
                OrgCommentAddResponse.class));
    }

    /**
     * Same arguments as orgCommentAdd, sent to the edit call, so the comment is addressed by orgId
     * and user rather than by a comment id.
     */
    public void orgCommentEdit(long orgId, String text, int mark) {
        OrgCommentEditPostParams params = new OrgCommentEditPostParams(userInfo, orgId, text, mark);

        service.orgCommentEdit(getParams(params), new MyCallback<OrgCommentEditResponse>(
                OrgCommentEditResponse.class));
    }

    /**
     * Removal addresses the comment by its own id, unlike add and edit.
     */
    public void orgCommentRemove(long commentId) {
        OrgCommentRemovePostParams params = new OrgCommentRemovePostParams(userInfo, commentId);
        service.orgCommentRemove(getParams(params), new MyCallback<OrgCommentRemoveResponse>(
                OrgCommentRemoveResponse.class));
    }

    /**
     * Same cache-first pattern as the stickers: a non-empty cached city list is posted at once
     * with status 0, and the request is always made afterwards.
     */
    public void getCityList() {
        List<ZakaCity> list = cache.getCity();
        if (list.size()!= 0) {
            CityListResponse cityListResponse = new CityListResponse();
            cityListResponse .setResult(list);
            cityListResponse.setStatus(0);
            MyApplication.BUS.post(cityListResponse);
        }
        BasePostParams params = new BasePostParams("city.list", userInfo);
        // The fresh city list handed to onSaveToCache replaces what the cache returns on the next
        // call.
        service.cityList(getParams(params), new MyCallback<>(
                CityListResponse.class,
                new MyCallback.OnSaveToCache() {
                    @Override
                    public <T extends BaseResponse> void onSaveToCache(T result) {
                        List<ZakaCity> city = ((CityListResponse) result).getResult();
                        cache.saveCity(city);
                    }
                }));
    }

    /**
     * Fetches the ingredients of the item named by objectId.
     */
    public void getItemIngredients(long objectId) {
        MenuItemIngredientsPostParams params = new MenuItemIngredientsPostParams(userInfo, objectId);
        service.getItemIngredients(getParams(params), new MyCallback<MenuItemIngredientsResponse>(
                MenuItemIngredientsResponse.class));
    }

    /**
     * updateEmail, updateName and updateAvatar all share the UpdateUserDataResponse type.
     */
    public void updateEmail(String email) {
        UpdateEmailPostParams params = new UpdateEmailPostParams(userInfo, email);
        service.updateEmail(getParams(params), new MyCallback<UpdateUserDataResponse>(
                UpdateUserDataResponse.class));
    }

    /**
     * Sends the new name through its own update call; the result type is the same as for the email
     * update.
     */
    public void updateName(String name) {
        UpdateNamePostParams params = new UpdateNamePostParams(userInfo, name);
        service.updateName(getParams(params), new MyCallback<UpdateUserDataResponse>(
                UpdateUserDataResponse.class));
    }

    /**
     * The avatar string is passed through unchanged as a params field.
     */
    public void updateAvatar(String thumbOrg) {
        UpdateAvatarPostParams params = new UpdateAvatarPostParams(userInfo, thumbOrg);
        service.updateAvatar(getParams(params), new MyCallback<UpdateUserDataResponse>(
                UpdateUserDataResponse.class));
    }

    /**
     * Delivery goes to the given eventBus; null fills MyCallback's second argument, where other
     * methods pass a page, id or item.
     */
    public void getProfileSMS(String phone, EventBus eventBus) {
        ProfileSMSPostParams params = new ProfileSMSPostParams(phone, userInfo);

        service.profileSMS(getParams(params), new MyCallback<ProfileSMSResponse>(
                ProfileSMSResponse.class, null, eventBus));
    }

    /**
     * phone, the SMS code, the captcha value and the identifier all go into one params object;
     * results go to the caller's eventBus.
     */
    public void profileLogin(String phone, String code, String secure_code, String identifier, EventBus eventBus) {
        ProfileLoginPostParams params = new ProfileLoginPostParams(phone, code, secure_code, userInfo, identifier);

        service.profileLogin(getParams(params), new MyCallback<ProfileLoginResponse>(
                ProfileLoginResponse.class, null, eventBus));
    }

    /**
     * Always hits the network, unlike the overload that takes isForce.
     */
    public void getProfileDetail(EventBus eventBus) {
        ProfileDetailPostParams params = new ProfileDetailPostParams(userInfo);

        service.profileDetail(getParams(params), new MyCallback<ProfileDetailResponse>(
                ProfileDetailResponse.class, null, eventBus));
    }

    /**
     * Requests the profile when isForce is true or no badges are cached, and the response's badges
     * are then saved. Otherwise it builds a ProfileDetailResponse from the cached badges and posts
     * it on eventBus without any request.
     */
    public void getProfileDetail(EventBus eventBus, boolean isForce) {

        if (isForce || cache.getBadges().isEmpty()) {

            ProfileDetailPostParams params = new ProfileDetailPostParams(userInfo);
            service.profileDetail(getParams(params), new MyCallback<>(
                    ProfileDetailResponse.class, eventBus,
                    new MyCallback.OnSaveToCache() {
                        @Override
                        public <T extends BaseResponse> void onSaveToCache(T result) {
                            // Only the badges are cached, not the rest of the profile detail.
                            cache.saveBadges(((ProfileDetailResponse) result).getResult().getBadges());
                        }
                    }));
        } else {
            // This path posts on the caller's thread before the method returns.
            eventBus.post(new ProfileDetailResponse(cache.getBadges()));
        }
    }

    /**
     * Tells the server the badges were viewed; the params carry only the method name and user
     * info.
     */
    public void resetNewBadgesCounter() {
        BasePostParams params = new BasePostParams("profile.badges.view", userInfo);
        service.resetNewBadgesCounter(getParams(params), new MyCallback<ResetNewBadgesCounterResponse>(
                ResetNewBadgesCounterResponse.class));
    }

    /**
     * Removes a saved card by its string id.
     */
    public void removeCreditCard(String cardId) {
        ProfileCardRemovePostParams params = new ProfileCardRemovePostParams(cardId, userInfo);
        service.removeCreditCard(getParams(params), new MyCallback<ProfileCardRemoveResponse>(
                ProfileCardRemoveResponse.class));
    }

    /**
     * cityId and street narrow the street list; page selects which slice is asked for.
     */
    public void getCityStreetList(long cityId, String street, int page) {
        CItyStreetListPostParams params = new CItyStreetListPostParams(cityId, street, page, userInfo);
        service.cityStreetList(getParams(params), new MyCallback<CityStreetListResponce>(
                CityStreetListResponce.class));
    }

    /**
     * The three-argument BasePostParams constructor carries the city name alongside the method
     * name.
     */
    public void cityDetect(String cityName) {
        BasePostParams params = new BasePostParams("city.detect", cityName, userInfo);

        service.cityDetect(getParams(params), new MyCallback<CityDetectResponse>(CityDetectResponse.class));
    }

    /**
     * Geocodes an address through the main service with an inline callback that posts a
     * GeopositionResponse on the application bus.
     */
    public void getGeopositionList(String address) {
        GeocodePostParams params = new GeocodePostParams(address, userInfo);
        service.geocode(getParams(params), new Callback<GeopositionResponse>() {
            @Override
            public void success(GeopositionResponse geopositionResponse, Response response) {
                // A successful call with no parsed body is routed into failure as an unexpected
                // error wrapping the request URL, so the same fallback below applies.
                if (geopositionResponse == null) {
                    failure(RetrofitError.unexpectedError(response.getUrl(), new IllegalStateException("The body did not parse")));
                    return;
                }
                // Status 0 is set here on the parsed body before it is posted.
                geopositionResponse.setStatus(0);
                MyApplication.BUS.post(geopositionResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                // When the server answered with a body, that body is parsed as GeopositionResponse
                // and posted as is, so its status and description come from the server.
                if (error.getResponse() != null && error.getBody() != null) {
                    MyApplication.BUS.post((GeopositionResponse) error.getBodyAs(GeopositionResponse.class));
                } else {
                    // No response or no body, as for a network error or the null-body case above:
                    // a new response carries only the error message as its description.
                    GeopositionResponse geopositionResponse = new GeopositionResponse();
                    geopositionResponse.setDescription(error.getMessage());
                    MyApplication.BUS.post(geopositionResponse);
                }
            }
        });
    }

    /**
     * onlyView is passed as a string straight into the params.
     */
    public void getOrgDetail(long orgId, String onlyView) {
        OrgDetailPostParams params = new OrgDetailPostParams(orgId, onlyView, userInfo);
        service.orgDetail(getParams(params), new MyCallback<OrgDetailResponse>(
                OrgDetailResponse.class));
    }

    /**
     * Both orgId and page go into the params; the callback receives only the response class.
     */
    public void getOrgCommentsList(long orgId, int page) {
        OrgCommentsListPostParams params = new OrgCommentsListPostParams(orgId, page, userInfo);
        service.orgCommentsList(getParams(params), new MyCallback<OrgCommentsListResponse>(
                OrgCommentsListResponse.class));
    }

    /**
     * Page and category go into the params; orgId goes to MyCallback together with the caller's
     * bus.
     */
    public void getDishesList(long orgId, long categoryId, int page, EventBus eventBus) {
        OrgMenuItemListPostParams params = new OrgMenuItemListPostParams(orgId, page, userInfo, categoryId);

        service.orgMenuItemList(getParams(params), new MyCallback<OrgMenuItemListResponse>(
                OrgMenuItemListResponse.class, orgId, eventBus));
    }

    /**
     * Overload with an explicit page size and no bus, so delivery uses MyCallback's default path.
     */
    public void getDishesList(long orgId, long categoryId, int page, int pageSize) {

        OrgMenuItemListPostParams params = new OrgMenuItemListPostParams(orgId, page, pageSize, userInfo, categoryId);

        service.orgMenuItemList(getParams(params), new MyCallback<OrgMenuItemListResponse>(
                OrgMenuItemListResponse.class, orgId));
    }

    /**
     * Same as the previous overload without a category.
     */
    public void getDishesList(long orgId, int page, int pageSize) {

        OrgMenuItemListPostParams params = new OrgMenuItemListPostParams(orgId, page, pageSize, userInfo);

        service.orgMenuItemList(getParams(params), new MyCallback<OrgMenuItemListResponse>(
                OrgMenuItemListResponse.class, orgId));
    }

    /**
     * orgId goes both into the params and to MyCallback.
     */
    public void getOrgPromoList(long orgId) {
        OrgPromoListPostParams params = new OrgPromoListPostParams(orgId, userInfo);

        service.orgPromoList(getParams(params), new MyCallback<OrgPromoListResponse>(
                OrgPromoListResponse.class, orgId));
    }

    /**
     * Lists the score items of an organisation; orgId and the caller's bus go to MyCallback.
     */
    public void getOrgScoreItemList(long orgId, int page, EventBus eventBus) {
        OrgMenuItemScorePostParams params = new OrgMenuItemScorePostParams(orgId, page, userInfo);

        service.orgMenuItemScoreList(getParams(params), new MyCallback<OrgMenuItemScoreListResponse>(
                OrgMenuItemScoreListResponse.class, orgId, eventBus));
    }

    /**
     * Same cache-first pattern for cuisines: a non-empty cached list is posted first with status
     * 0, then the request always follows and its result is cached.
     */
    public void getCuisineList() {
        List<ZakaCuisineDetail> list = cache.getCuisines();
        if (list.size() != 0) {
            CuisineListResponse cuisineListResponse = new CuisineListResponse();
            cuisineListResponse.setResult(list);
            cuisineListResponse.setStatus(0);
            MyApplication.BUS.post(cuisineListResponse);
        }
        BasePostParams params = new BasePostParams("cuisine.list", userInfo);
        service.cuisineList(getParams(params), new MyCallback<>(
                CuisineListResponse.class,
                new MyCallback.OnSaveToCache() {
                    @Override
                    public <T extends BaseResponse> void onSaveToCache(T result) {
                        List<ZakaCuisineDetail> cuisines = ((CuisineListResponse) result).getResult();
                        cache.saveCuisines(cuisines);
                    }
                }));

    }

    /**
     * Logs an added-to-cart event through the application before the request; the chosen dish ids
     * travel as a separate argument to addCartConstructor rather than inside the form map.
     */
    public void addCartConstructor(long orgId, ArrayList<Long> chosenDishes, int amount, double price, String itemName, EventBus eventBus) {
        MyApplication.get().logAddedToCartEvent(orgId, amount, price, itemName);
        CartConstructorAddPostParams params = new CartConstructorAddPostParams(orgId, amount, userInfo);

        service.addCartConstructor(getParams(params), chosenDishes, new MyCallback<CartConstructorAddResponse>(
                CartConstructorAddResponse.class, eventBus));
    }

    /**
     * The cart id is a string here while itemId is numeric; the reply is a full
     * CartDetailResponse.
     */
    public void removeConstructor(String cartId, long itemId) {
        CartConstructorRemovePostParams params = new CartConstructorRemovePostParams(cartId, itemId, userInfo);

        service.removeConstructor(getParams(params), new MyCallback<CartDetailResponse>(
                CartDetailResponse.class));
    }

    /**
     * Sets the amount of a constructor entry; the reply is the same CartDetailResponse as
     * removeConstructor.
     */
    public void setAmountConstructor(String cartId, long itemId, int amount) {
        CartConstructorSetAmountPostParams params = new CartConstructorSetAmountPostParams(cartId, itemId, amount, userInfo);

        service.setAmountConstructor(getParams(params), new MyCallback<CartDetailResponse>(
                CartDetailResponse.class));
    }

    /**
     * Sends analytics first, then asks the server to add one item by id. The amount logged comes
     * from the local cart: it starts at 1 and, if the first organisation in the cart already holds
     * the item, becomes its current amount plus 1.
     */
    public void addItemToCart(final Item item, EventBus bus) {
        Map<String, String> facebookParams = new HashMap<>();
        facebookParams.put("name", item.getName());
        // %d formatting needs getCost to return an integral type; a floating-point cost would make
        // String.format throw.
        facebookParams.put("price", String.format("%d", item.getCost()));

        MyApplication.facebookEvent("Add_to_cart_Category", facebookParams);

        // Stays 1 when the cart is null, has no organisations, or does not contain the item.
        int itemAmount = 1;
        ZakaCart currentCart = cartSingletone.getCart();
        if (currentCart != null) {
            List<ZakaOrgs> orgsList = currentCart.getOrgs();
            if (!orgsList.isEmpty()) {
                // Only the first organisation is inspected; items of any other organisation in the
                // cart are not counted.
                ZakaOrgs org = orgsList.get(0);
                List<ZakaOrderItem> cartItems = org.getItems();
                if (!cartItems.isEmpty()) {

                    // Example: if the cart holds this item with amount 2, itemAmount becomes 3.
                    for (ZakaOrderItem cartItem : cartItems) {
                        if (cartItem.getItem().getId() == item.getId()) {
                            itemAmount = cartItem.getAmount() + 1;
                            break;
                        }
                    }
                }
                // The constructor list is searched after the plain items, so a match here
                // overrides one found above; for example item amount 2 and constructor amount 4
                // give 5.
                List<ZakaCartConstructor> cartConstructors = org.getConstructors();
                if (!cartConstructors.isEmpty()) {

                    for (ZakaCartConstructor cartConstructor : cartConstructors) {
                        if (cartConstructor.getItem().getId() == item.getId()) {
                            itemAmount = cartConstructor.getAmount() + 1;
                            break;
                        }
                    }
                }
            }
        }

        // itemAmount is used only for this log event; the request below carries just the item id.
        MyApplication.get().logAddedToCartEvent(item, itemAmount);

        Map<String, String> trackParams = new HashMap<>();
        trackParams.put("id", String.format("%d", item.getId()));
        trackParams.put("price", String.format("%d", item.getCost()));
        // The tracker receives the id and price formatted as strings.
        MyTracker.trackEvent("AddToCart", trackParams);

        CartAddItemParams params = new CartAddItemParams(item.getId(), userInfo);
        // item and bus go to MyCallback with the response class.
        service.cartItemAdd(getParams(params), new MyCallback<AddItemResponse>(
                AddItemResponse.class, item, bus));
    }

    /**
     * Removes one unit of the item by id; item and the caller's bus go to MyCallback.
     */
    public void removeItemFromCart(Item item, EventBus eventBus) {
        CartRemoveItemParams params = new CartRemoveItemParams(item.getId(), userInfo);
        service.cartItemRemove(getParams(params), new MyCallback<RemoveItemResponse>(
                RemoveItemResponse.class, item, eventBus));
    }

    /**
     * Differs from removeItemFromCart only by passing true as the extra CartRemoveItemParams
     * argument.
     */
    public void removeAllThisItemsFromCart(Item item, EventBus eventBus) {
        CartRemoveItemParams params = new CartRemoveItemParams(item.getId(), true, userInfo);
        service.cartItemRemove(getParams(params), new MyCallback<RemoveItemResponse>(
                RemoveItemResponse.class, item, eventBus));
    }

    /**
     * Sets an explicit amount for the item; the params carry the item id and amount.
     */
    public void setAmountInCart(Item item, int amount, int orgId) {
        CartSetAmountParams params = new CartSetAmountParams(item.getId(), amount, userInfo);
        service.cartSetAmount(getParams(params), new MyCallback<SetAmountCartResponse>(
                SetAmountCartResponse.class));
    }

    /**
     * Fixed method name cart.detail with user info only.
     */
    public void getCartDetail() {
        BasePostParams params = new BasePostParams("cart.detail", userInfo);

        service.cartDetail(getParams(params), new MyCallback<CartDetailResponse>(CartDetailResponse.class));
    }

    /**
     * Bonus items use their own add call; item and bus go to MyCallback.
     */
    public void addBonusItemToCart(Item item, EventBus eventBus) {
        CartAddBonusItemParams params = new CartAddBonusItemParams(item.getId(), userInfo);
        service.cartBonusItemAdd(getParams(params), new MyCallback<AddBonusItemResponse>(
                AddBonusItemResponse.class, item, eventBus));
    }

    /**
     * Removes a bonus item through the bonus-item remove call, with item and bus passed to
     * MyCallback.
     */
    public void removeScoreItemFromCart(Item item, EventBus eventBus) {
        CartRemoveScoreItemParams params = new CartRemoveScoreItemParams(item.getId(), userInfo);
        service.cartBonusItemRemove(getParams(params), new MyCallback<RemoveScoreItemResponse>(
                RemoveScoreItemResponse.class, item, eventBus));
    }

    /**
     * Lists promos with no arguments beyond user info.
     */
    public void getPromoList() {
        BasePostParams params = new BasePostParams("promo.list", userInfo);
        service.promoList(getParams(params), new MyCallback<PromoListResponse>(PromoListResponse.class));
    }

    /**
     * orgPromoId goes both into the params and to MyCallback.
     */
    public void addPromoToCart(long orgPromoId) {
        CartAddPromoParams params = new CartAddPromoParams(orgPromoId, userInfo);
        service.cartPromoAdd(getParams(params), new MyCallback<AddPromoResponse>(
                AddPromoResponse.class, orgPromoId));
    }

    /**
     * The promo id and the item id both go into the params; item and bus go to MyCallback.
     */
    public void removePromoItemFromCart(long orgPromoId, Item item, EventBus eventBus) {
        CartRemovePromoParams params = new CartRemovePromoParams(orgPromoId, item.getId(), userInfo);
        service.cartPromoRemove(getParams(params), new MyCallback<RemovePromoItemResponse>(
                RemovePromoItemResponse.class, item, eventBus));
    }

    /**
     * network names the share target as a string that is sent as is.
     */
    public void profileBonusShare(String network) {
        ProfileBonusSharePostParams params = new ProfileBonusSharePostParams(network, userInfo);

        service.profileBonusShare(getParams(params), new MyCallback<ShareAndRatingBonusResponse>(
                ShareAndRatingBonusResponse.class));
    }

    /**
     * Claims the rating bonus; it shares ShareAndRatingBonusResponse with profileBonusShare.
     */
    public void profileBonusAppRating() {
        ProfileBonusAppstoreMarkPostParams params = new ProfileBonusAppstoreMarkPostParams(userInfo);

        service.profileBonusAppRating(getParams(params), new MyCallback<ShareAndRatingBonusResponse>(
                ShareAndRatingBonusResponse.class));
    }

    /**
     * The reply is parsed as a CartDetailResponse, the same type as getCartDetail and the
     * constructor edits.
     */
    public void clearCart() {
        BasePostParams params = new BasePostParams("cart.clear", userInfo);

        service.cartClear(getParams(params), new MyCallback<CartDetailResponse>(CartDetailResponse.class));
    }

    /**
     * Takes ready-made params from the caller, unlike the other methods, which build params
     * themselves.
     */
    public void cartOrder(CartOrderParams params) {
        service.cartOrder(getParams(params), new MyCallback<OrderResponse>(OrderResponse.class));
    }

    /**
     * Asks for the status of every order id held in the cache; the ids are copied into a new
     * ArrayList before sending, and an empty list still sends the request.
     */
    public void orderStatus(EventBus eventBus) {

        OrderStatusParams params = new OrderStatusParams(userInfo);

        service.orderStatus(getParams(params),
                new ArrayList<>(cache.getOrderIDsList()),
                new MyCallback<OrderStatusResponse>(
                        OrderStatusResponse.class, null, eventBus));
    }

    /**
     * Copies the caller's list, so later changes by the caller do not reach the request.
     */
    public void orderStatus(List<Long> orderIds) {
        OrderStatusParams params = new OrderStatusParams(userInfo);

        service.orderStatus(getParams(params), new ArrayList<>(orderIds), new MyCallback<OrderStatusResponse>(
                OrderStatusResponse.class));
    }

    /**
     * Wraps the single id in a one-element list for the same status call.
     */
    public void orderStatus(long orderId, EventBus eventBus) {

        ArrayList<Long> orderIds = new ArrayList<>();
        orderIds.add(orderId);

        OrderStatusParams params = new OrderStatusParams(userInfo);

        service.orderStatus(getParams(params), orderIds, new MyCallback<OrderStatusResponse>(
                OrderStatusResponse.class, null, eventBus));
    }

    /**
     * Scores items with only the score value in the params.
     */
    public void scoreItems(int score) {
        ScoreItemsPostParams params = new ScoreItemsPostParams(score, userInfo);

        service.scoreItems(getParams(params), new MyCallback<ScoreItemsResponse>(
                ScoreItemsResponse.class));
    }

    /**
     * Overload that adds orgId to the score params.
     */
    public void scoreItems(int orgId, int score) {
        ScoreItemsPostParams params = new ScoreItemsPostParams(orgId, score, userInfo);

        service.scoreItems(getParams(params), new MyCallback<ScoreItemsResponse>(
                ScoreItemsResponse.class));
    }

    /**
     * idOrders goes both into the params and to MyCallback.
     */
    public void scoreRestraunts(int idOrders) {
        ScoreRestrauntsPostParams params = new ScoreRestrauntsPostParams(idOrders, userInfo);

        service.scoreRestraunts(getParams(params), new MyCallback<ScoreRestrauntsResponse>(
                ScoreRestrauntsResponse.class, idOrders));
    }

    /**
     * Page size is fixed at 40 per request; page also goes to MyCallback.
     */
    public void profileOrders(int page) {
        BaseListPostParams params = new BaseListPostParams("profile.orders", page, 40, userInfo);

        service.getProfileOrders(getParams(params), new MyCallback<ProfileOrdersResponse>(
                ProfileOrdersResponse.class, page));
    }

    /**
     * Counters are delivered to the caller's eventBus, with null in MyCallback's second argument.
     */
    public void profileCounters(EventBus eventBus) {
        BasePostParams params = new BasePostParams("profile.counters", userInfo);
        service.profileCounter(getParams(params), new MyCallback<ProfileCountersResponse>(
                ProfileCountersResponse.class, null, eventBus));
    }

    /**
     * Removes one organisation by id from the recent list.
     */
    public void lastRestrauntRemove(long orgId) {
        LastRestrauntRemovePostParams params = new LastRestrauntRemovePostParams(orgId, userInfo);
        service.lastRestrauntRemove(getParams(params), new MyCallback<LastRestrauntRemoveResponse>(
                LastRestrauntRemoveResponse.class));
    }

    /**
     * Sends orgId to the lastRestrauntReplase call.
     */
    public void lastRestrauntReplase(long orgId) {
        LastRestrauntReplasePostParams params = new LastRestrauntReplasePostParams(orgId, userInfo);
        service.lastRestrauntReplase(getParams(params), new MyCallback<LastRestrauntReplaseResponse>(
                LastRestrauntReplaseResponse.class));
    }

    /**
     * Fetches customer details for the given orgId.
     */
    public void customerDetail(long orgId) {
        CustomerDetailPostParams params = new CustomerDetailPostParams(orgId, userInfo);
        service.customerDetail(getParams(params), new MyCallback<CustomerDetailResponse>(
                CustomerDetailResponse.class));
    }

    /**
     * page goes both into the params and to MyCallback.
     */
    public void customerComments(long orgId, int page) {
        CustomerCommentsPostParams params = new CustomerCommentsPostParams(orgId, page, userInfo);
        service.customerComments(getParams(params), new MyCallback<CustomerCommentsResponse>(
                CustomerCommentsResponse.class, page));
    }

    /**
     * The mark is sent as given for the order's operator; no range check happens here.
     */
    public void operatorRating(long orderId, int mark) {
        OperatorRatingPostParams params = new OperatorRatingPostParams(orderId, mark, userInfo);
        service.operatorRating(getParams(params), new MyCallback<OperatorRatingResponse>(
                OperatorRatingResponse.class));
    }

    /**
     * delivered is sent as the int given, with the order id.
     */
    public void deliveredStatus(long orderId, int delivered) {
        DeliveredStatusPostParams params = new DeliveredStatusPostParams(orderId, delivered, userInfo);
        service.deliveredStatus(getParams(params), new MyCallback<DeliveredStatusResponse>(
                DeliveredStatusResponse.class));
    }

    /**
     * Sends only the order id; the reply arrives as a ReorderResponse.
     */
    public void reorder(long orderId) {
        ReorderParams params = new ReorderParams(orderId, userInfo);
        service.reorder(getParams(params), new MyCallback<ReorderResponse>(
                ReorderResponse.class));
    }

    /**
     * Posts the captcha straight through OkHttp instead of Retrofit, to an endpoint URL the caller
     * supplies, as a form body with secure_code and identifier. Every outcome except an I/O error
     * while reading an error body ends with a CaptchaResponse posted on eventBus, from OkHttp's
     * callback thread rather than the main thread.
     */
    public void sendCaptcha(EventBus eventBus, String captcha, String identifier, String endpoint) {

        FormBody formBody = new FormBody.Builder()
                .add("secure_code", captcha)
                .add("identifier", identifier)
                .build();

        // Also set by the interceptor on okHttpClient, whose header() calls replace these values,
        // so each header is sent once.
        Request request = new Request.Builder()
                .url(endpoint)
                .post(formBody)
                .addHeader("Zaka-Version", "6.0")
                .addHeader("User-Agent", "android")
                .build();

        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure with no response at all gives status 1 with the exception
                // message.
                CaptchaResponse captchaResponse = new CaptchaResponse();
                captchaResponse.setStatus(1);
                captchaResponse.setDescription(e.getMessage());
                eventBus.post(captchaResponse);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                CaptchaResponse captchaResponse = new CaptchaResponse();

                // Any code below 400 counts as success, e.g. 200 or 204 give status 0, while 400
                // and above give status 1.
                if (response.code() < 400) {
                    // Closing releases the connection, since the body is never read on the success
                    // path.
                    response.close();
                    captchaResponse.setStatus(0);
                } else {
                    captchaResponse.setStatus(1);

                    try {
                        String errorBody = null;
                        if (response.body() != null) {
                            // string() reads and closes the body; an IOException here escapes
                            // onResponse before anything is posted.
                            errorBody = response.body().string();
                        }

                        if (errorBody != null) {
                            // The error text is taken from the top-level description field; a body
                            // that is not JSON or lacks that field raises JSONException and falls
                            // back to the generic server error string.
                            captchaResponse.setDescription(new JSONObject(errorBody).getString("description"));
                        } else {
                            captchaResponse.setDescription(application.getString(R.string.server_error));
                        }
                    } catch (JSONException e) {
                        captchaResponse.setDescription(application.getString(R.string.server_error));
                    }
                }

                eventBus.post(captchaResponse);
            }
        });
    }

    /**
     * Flattens a params object into the form map that Retrofit sends. Jackson serializes it to
     * JSON, org.json parses that back, and each top-level key is copied with its value as a
     * string. Nested objects and arrays become their JSON text. Keys whose value is empty, or
     * whose string form is null (JSON null, or a literal string null), are left out. If
     * serialization or parsing throws, the error is logged and whatever map was collected so far,
     * possibly empty, is returned.
     */
    private <T extends BasePostParams> Map<String, String> getParams(T object) {
        Map<String, String> params = new HashMap<>();

        try {
            // Creates a new ObjectMapper on each call; the pretty printer affects only whitespace,
            // which is lost when the JSON is parsed back.
            ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
            String json = ow.writeValueAsString(object);
            JSONObject jsonObject = new JSONObject(json);

            Iterator<String> iterator = jsonObject.keys();
            String key;
            String value;

            while (iterator.hasNext()) {
                key = iterator.next();
                // getString coerces numbers and booleans to text, e.g. a numeric page 2 becomes
                // "2"; JSON null comes back as the text null, which the check below drops.
                value = jsonObject.getString(key);
                if (!TextUtils.isEmpty(value) && !value.equals("null"))
                    params.put(key, value);
            }

        } catch (JSONException | JsonProcessingException e) {
            Timber.d(e);
        }

        return params;
    }

    /**
     * Inner class holding a replaceable list of strings; each instance needs an enclosing
     * NetworkService.
     */
    @SuppressWarnings("unused")
    public class RunningReuestHandler {
        private List<String> runningRequests;

        public RunningReuestHandler() {
            runningRequests = new ArrayList<>();
        }

        public List<String> getRunningRequests() {
            return runningRequests;
        }

        /**
         * Replaces the list reference rather than copying it, so the caller's list is shared with
         * this holder.
         */
        public void setRunningRequests(List<String> runningRequests) {
            this.runningRequests = runningRequests;
        }
    }

    /**
     * Returns the same instance the request methods read, so changes made through it affect later
     * requests.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Returns the shared cache, the same one the cache-first lookups read and their callbacks
     * write.
     */
    public Cache getCache() {
        return cache;
    }
}
