/*
 * Declares the Retrofit 1 client for the main backend. Each method sends an asynchronous
 * form-encoded POST to the root path of whatever endpoint the adapter is built with, then hands
 * the converted response object to its Callback. Because every method posts to the same path, the
 * method name never reaches the server; the params map has to carry whatever selects the
 * operation, together with its arguments. Two methods also send a repeated array field beside the
 * map. Several operations share a response class, so their results can be handled alike.
 */
package ru.cynetro.android.zakazaka.io.rest;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.cynetro.android.zakazaka.io.rest.responses.AddBonusItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.AddItemResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.AddPromoResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CartConstructorAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.CartDetailResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatHistoryResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatImageAddResponse;
import ru.cynetro.android.zakazaka.io.rest.responses.ChatStickersResponse;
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

/**
 * Retrofit generates the implementation at runtime. Each method returns void and takes a Callback,
 * so a call returns at once. The converted body later arrives through success, or a RetrofitError
 * for network, non-2xx or conversion problems arrives through failure, on the Android main thread
 * by default.
 */
public interface ApiRetrofit {
    /**
     * Also the prefix of URL below, so changing this value moves both constants.
     */
    String IMAGE_URL = "https://api.delivery-app.example";
    /**
     * Built by appending the /v1 path segment to IMAGE_URL. Since both parts are literals, the
     * result is still a compile-time constant.
     */
    String URL = IMAGE_URL + "/v1";

    /**
     * Like every call here, it posts to the root path, so the entries in params, not this method's
     * name, decide what the server does.
     */
    @FormUrlEncoded
    @POST("/")
    void voiceSearch(
            @FieldMap Map<String, String> params,
            Callback<VoiceSearchResponse> callback);

    /**
     * Field names and values from the map are URL-encoded into the body. A value such as a&b=c
     * goes out as a%26b%3Dc and stays one field instead of splitting into two.
     */
    @FormUrlEncoded
    @POST("/")
    void profileLogin(
            @FieldMap Map<String, String> params,
            Callback<ProfileLoginResponse> callback);

    /**
     * Sends a request of exactly the same shape as profileLogin; the two differ only in the
     * response class the body is converted to.
     */
    @FormUrlEncoded
    @POST("/")
    void profileSMS(
            @FieldMap Map<String, String> params,
            Callback<ProfileSMSResponse> callback);

    /**
     * Same request shape as profileDetail below, but the body is converted to
     * CustomerDetailResponse, so the two results are not interchangeable.
     */
    @FormUrlEncoded
    @POST("/")
    void customerDetail(
            @FieldMap Map<String, String> params,
            Callback<CustomerDetailResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void profileDetail(
            @FieldMap Map<String, String> params,
            Callback<ProfileDetailResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void profileCounter(
            @FieldMap Map<String, String> params,
            Callback<ProfileCountersResponse> callback);

    /**
     * A write sent through the same root path as the reads around it. Nothing in the request
     * itself marks it as a reset unless params says so.
     */
    @FormUrlEncoded
    @POST("/")
    void resetNewBadgesCounter(
            @FieldMap Map<String, String> params,
            Callback<ResetNewBadgesCounterResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void getProfileOrders(
            @FieldMap Map<String, String> params,
            Callback<ProfileOrdersResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void getProfileCommentsCan(
            @FieldMap Map<String, String> params,
            Callback<ProfileCommentsCanResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void getProfileComments(
            @FieldMap Map<String, String> params,
            Callback<ProfileCommentsResponse> callback);

    /**
     * The history and stickers calls each get their own response class, so a failure in one
     * callback says nothing about the other request.
     */
    @FormUrlEncoded
    @POST("/")
    void getChatHistory(
            @FieldMap Map<String, String> params,
            Callback<ChatHistoryResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void getChatStickers(
            @FieldMap Map<String, String> params,
            Callback<ChatStickersResponse> callback);

    /**
     * Image data, if any, has to be placed in params as a string. The request is form-encoded and
     * has no multipart part to carry raw bytes.
     */
    @FormUrlEncoded
    @POST("/")
    void addChatImage(
            @FieldMap Map<String, String> params,
            Callback<ChatImageAddResponse> callback);

    /**
     * The response is a ChatAddResponse, a different class from the image upload's
     * ChatImageAddResponse, although the request shape is the same.
     */
    @FormUrlEncoded
    @POST("/")
    void addChatMessage(
            @FieldMap Map<String, String> params,
            Callback<ChatAddResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void removeCreditCard(
            @FieldMap Map<String, String> params,
            Callback<ProfileCardRemoveResponse> callback);

    /**
     * updateName, updateEmail and updateAvatar all convert their result to UpdateUserDataResponse,
     * so one handler type can serve all three calls.
     */
    @FormUrlEncoded
    @POST("/")
    void updateName(
            @FieldMap Map<String, String> params,
            Callback<UpdateUserDataResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void updateEmail(
            @FieldMap Map<String, String> params,
            Callback<UpdateUserDataResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void removeAddress(
            @FieldMap Map<String, String> params,
            Callback<RemoveAddressResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void scoreRestraunts(
            @FieldMap Map<String, String> params,
            Callback<ScoreRestrauntsResponse> callback);

    /**
     * Like addChatImage, any picture data must fit into a string field of params, because this is
     * a form-encoded request.
     */
    @FormUrlEncoded
    @POST("/")
    void updateAvatar(
            @FieldMap Map<String, String> params,
            Callback<UpdateUserDataResponse> callback);

    /**
     * Shares ShareAndRatingBonusResponse with profileBonusAppRating; only the contents of params
     * tell the two bonus requests apart.
     */
    @FormUrlEncoded
    @POST("/")
    void profileBonusShare(
            @FieldMap Map<String, String> params,
            Callback<ShareAndRatingBonusResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void profileBonusAppRating(
            @FieldMap Map<String, String> params,
            Callback<ShareAndRatingBonusResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void getItemIngredients(
            @FieldMap Map<String, String> params,
            Callback<MenuItemIngredientsResponse> callback);

    /**
     * The add, edit and remove calls for organisation comments each have their own response class,
     * unlike the profile update calls above.
     */
    @FormUrlEncoded
    @POST("/")
    void orgCommentAdd(
            @FieldMap Map<String, String> params,
            Callback<OrgCommentAddResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void orgCommentEdit(
            @FieldMap Map<String, String> params,
            Callback<OrgCommentEditResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void orgCommentRemove(
            @FieldMap Map<String, String> params,
            Callback<OrgCommentRemoveResponse> callback);

    /**
     * Order-related posts such as this one carry their order identifier inside params. Only
     * orderStatus has a dedicated array field for ids.
     */
    @FormUrlEncoded
    @POST("/")
    void deliveredStatus(
            @FieldMap Map<String, String> params,
            Callback<DeliveredStatusResponse> callback);


    @FormUrlEncoded
    @POST("/")
    void operatorRating(
            @FieldMap Map<String, String> params,
            Callback<OperatorRatingResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void orgCommentsList(
            @FieldMap Map<String, String> params,
            Callback<OrgCommentsListResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void promoList(
            @FieldMap Map<String, String> params,
            Callback<PromoListResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void orgPromoList(
            @FieldMap Map<String, String> params,
            Callback<OrgPromoListResponse> callback);

    /**
     * deviceUpdate and deviceInstall have the same request shape but separate response classes,
     * DeviceUpdateResponse and DeviceInstallResponce.
     */
    @FormUrlEncoded
    @POST("/")
    void deviceUpdate(
            @FieldMap Map<String, String> params,
            Callback<DeviceUpdateResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void deviceInstall(
            @FieldMap Map<String, String> params,
            Callback<DeviceInstallResponce> callback);

    /**
     * orderPayment and orderPaymentWithoutBindingID differ only in their response class and in
     * what the caller puts into params.
     */
    @FormUrlEncoded
    @POST("/")
    void orderPayment(
            @FieldMap Map<String, String> params,
            Callback<OrderPaymentResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void orderPaymentWithoutBindingID(
            @FieldMap Map<String, String> params,
            Callback<OrderPaymentWithoutBindingIDResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void customerComments(
            @FieldMap Map<String, String> params,
            Callback<CustomerCommentsResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void addCartConstructor(
            @FieldMap Map<String, String> params,
            @Field("ingredients[]") ArrayList<Long> ingredients,
            Callback<CartConstructorAddResponse> callback);

    /**
     * Converts its result to CartDetailResponse, the same class as cartDetail, cartClear and
     * removeConstructor, so the reply can be handled like a full cart read.
     */
    @FormUrlEncoded
    @POST("/")
    void setAmountConstructor(
            @FieldMap Map<String, String> params,
            Callback<CartDetailResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void removeConstructor(
            @FieldMap Map<String, String> params,
            Callback<CartDetailResponse> callback);

    /**
     * scoreItems and scoreRestraunts are separate calls with separate response classes, even
     * though both are posted to the root path.
     */
    @FormUrlEncoded
    @POST("/")
    void scoreItems(
            @FieldMap Map<String, String> params,
            Callback<ScoreItemsResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void orgMenuItemScoreList(
            @FieldMap Map<String, String> params,
            Callback<OrgMenuItemScoreListResponse> callback);

    /**
     * The replace and remove calls return different classes, LastRestrauntReplaseResponse and
     * LastRestrauntRemoveResponse, so their callbacks are not interchangeable.
     */
    @FormUrlEncoded
    @POST("/")
    void lastRestrauntReplase(
            @FieldMap Map<String, String> params,
            Callback<LastRestrauntReplaseResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void lastRestrauntRemove(
            @FieldMap Map<String, String> params,
            Callback<LastRestrauntRemoveResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void orgDetail(
            @FieldMap Map<String, String> params,
            Callback<OrgDetailResponse> callback);

    /**
     * The two search calls differ only in their response classes, MenuItemsListSearchResponse here
     * and OrgsListSearchResponse below; the search text has to be an entry in params.
     */
    @FormUrlEncoded
    @POST("/")
    void searchMenuItemList(
            @FieldMap Map<String, String> params,
            Callback<MenuItemsListSearchResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void searchOrgList(
            @FieldMap Map<String, String> params,
            Callback<OrgsListSearchResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void orgMenuItemList(
            @FieldMap Map<String, String> params,
            Callback<OrgMenuItemListResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void orgList(
            @FieldMap Map<String, String> params,
            Callback<OrgsListResponse> callback);

    /**
     * Whatever this call needs to pick a city has to be sent as entries in params, because it
     * posts like the other calls and takes no other arguments.
     */
    @FormUrlEncoded
    @POST("/")
    void cityDetect(
            @FieldMap Map<String, String> params,
            Callback<CityDetectResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void reorder(
            @FieldMap Map<String, String> params,
            Callback<ReorderResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void cuisineList(
            @FieldMap Map<String, String> params,
            Callback<CuisineListResponse> callback);

    /**
     * Adding a bonus item returns AddBonusItemResponse, while the matching removal below returns
     * RemoveScoreItemResponse.
     */
    @FormUrlEncoded
    @POST("/")
    void cartBonusItemAdd(
            @FieldMap Map<String, String> params,
            Callback<AddBonusItemResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void cartBonusItemRemove(
            @FieldMap Map<String, String> params,
            Callback<RemoveScoreItemResponse> callback);

    /**
     * Promo add and remove likewise use two different response classes, AddPromoResponse and
     * RemovePromoItemResponse.
     */
    @FormUrlEncoded
    @POST("/")
    void cartPromoAdd(
            @FieldMap Map<String, String> params,
            Callback<AddPromoResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void cartPromoRemove(
            @FieldMap Map<String, String> params,
            Callback<RemovePromoItemResponse> callback);

    /**
     * cityList and cityStreetList each convert to their own response class; any city selection for
     * the street list has to be an entry in params.
     */
    @FormUrlEncoded
    @POST("/")
    void cityList(
            @FieldMap Map<String, String> params,
            Callback<CityListResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void cityStreetList(
            @FieldMap Map<String, String> params,
            Callback<CityStreetListResponce> callback);

    @FormUrlEncoded
    @POST("/")
    void geocode(
            @FieldMap Map<String, String> params,
            Callback<GeopositionResponse> callback);

    /**
     * Like addCartConstructor, it repeats the field once per id. For example, ids [10, 11] add
     * id[]=10&id[]=11, so the status of several orders can be asked for in one request, and an
     * empty list adds no id field.
     */
    @FormUrlEncoded
    @POST("/")
    void orderStatus(
            @FieldMap Map<String, String> params,
            @Field("id[]") ArrayList<Long> ids,
            Callback<OrderStatusResponse> callback);

    /**
     * CartDetailResponse is also the result class of cartClear, setAmountConstructor and
     * removeConstructor, so those replies can be handled like this one.
     */
    @FormUrlEncoded
    @POST("/")
    void cartDetail(
            @FieldMap Map<String, String> params,
            Callback<CartDetailResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void cartItemAdd(
            @FieldMap Map<String, String> params,
            Callback<AddItemResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void cartItemRemove(
            @FieldMap Map<String, String> params,
            Callback<RemoveItemResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void cartOrder(
            @FieldMap Map<String, String> params,
            Callback<OrderResponse> callback);

    /**
     * Unlike setAmountConstructor, this amount change converts to its own SetAmountCartResponse
     * rather than a full CartDetailResponse.
     */
    @FormUrlEncoded
    @POST("/")
    void cartSetAmount(
            @FieldMap Map<String, String> params,
            Callback<SetAmountCartResponse> callback);

    /**
     * Clearing the cart replies with a CartDetailResponse, the same class as a cart read, rather
     * than a dedicated result class.
     */
    @FormUrlEncoded
    @POST("/")
    void cartClear(
            @FieldMap Map<String, String> params,
            Callback<CartDetailResponse> callback);

    /**
     * Like and unlike use separate response classes, ProfileItemLikeResponse and
     * ProfileItemUnlikeResponse, with the same request shape.
     */
    @FormUrlEncoded
    @POST("/")
    void profileItemLike(
            @FieldMap Map<String, String> params,
            Callback<ProfileItemLikeResponse> callback);

    @FormUrlEncoded
    @POST("/")
    void profileItemUnlike(
            @FieldMap Map<String, String> params,
            Callback<ProfileItemUnlikeResponse> callback);
}
