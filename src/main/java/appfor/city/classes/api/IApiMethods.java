/*
 * Retrofit interface that maps each API endpoint to a method. ServiceGenerator supplies the base
 * URL, the headers and the Gson converter, and BaseActivity.methods holds an instance of it. Every
 * reply type extends ResponseObject, so a caller can check result and error before reading data.
 * GET methods pass their arguments as query or path values, form POSTs send URL-encoded fields,
 * customContent sends multipart parts, and notificationSet sends its object as a JSON body.
 */
package appfor.city.classes.api;

import appfor.city.classes.objects.Notification;
import appfor.city.classes.objects.response.ContactResponse;
import appfor.city.classes.objects.response.ItemListResponse;
import appfor.city.classes.objects.response.ItemResponse;
import appfor.city.classes.objects.response.MainScreenResponse;
import appfor.city.classes.objects.response.NotificationResponse;
import appfor.city.classes.objects.response.PartnerResponse;
import appfor.city.classes.objects.response.ResponseObject;
import appfor.city.classes.objects.response.TextResponse;
import appfor.city.classes.objects.response.WeatherListResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The town's API, relative to its "api/" base. Lists take a limit, an offset and a category.
 */
public interface IApiMethods {

    /**
     * The package name tells the server which partner's settings to return.
     */
    @GET("partner")
    Call<PartnerResponse> partner(@Query("package") String packageName);

    @GET("mainScreen")
    Call<MainScreenResponse> mainScreen();

    /**
     * The relative paths have no leading slash, so they resolve against the base URL and keep its
     * "api/" segment.
     */
    @GET("news")
    Call<ItemListResponse> news(@Query("limit") int limit, @Query("offset") int offset, @Query("category") int category);

    /**
     * archive is sent as a string, unlike the int paging values; its accepted values are set by
     * the callers.
     */
    @GET("events")
    Call<ItemListResponse> events(@Query("archive") String archive, @Query("limit") int limit, @Query("offset") int offset, @Query("category") int category);

    @GET("cities")
    Call<ItemListResponse> cities(@Query("limit") int limit, @Query("offset") int offset, @Query("category") int category);

    @GET("guides")
    Call<ItemListResponse> guides(@Query("limit") int limit, @Query("offset") int offset, @Query("category") int category);

    @GET("places")
    Call<ItemListResponse> places(@Query("limit") int limit, @Query("offset") int offset, @Query("category") int category);

    @GET("topLocalities")
    Call<ItemListResponse> topLocalities(@Query("limit") int limit, @Query("offset") int offset, @Query("category") int category);

    @GET("maps")
    Call<ItemListResponse> maps(@Query("limit") int limit, @Query("offset") int offset, @Query("category") int category);

    @GET("spots")
    Call<ItemListResponse> spots(@Query("limit") int limit, @Query("offset") int offset, @Query("category") int category);

    @GET("polls")
    Call<ItemListResponse> polls(@Query("limit") int limit, @Query("offset") int offset, @Query("category") int category);

    /**
     * Motions take no category, unlike the other lists.
     */
    @GET("motions")
    Call<ItemListResponse> motions(@Query("limit") int limit, @Query("offset") int offset);

    /**
     * The id fills the {id} segment of the path, URL-encoded by Retrofit.
     */
    @GET("news/{id}")
    Call<ItemResponse> newsDetail(@Path("id") int id);

    @GET("events/{id}")
    Call<ItemResponse> eventDetail(@Path("id") int id);

    @GET("cities/{id}")
    Call<ItemResponse> cityDetail(@Path("id") int id);

    @GET("places/{id}")
    Call<ItemResponse> placeDetail(@Path("id") int id);

    @GET("spots/{id}")
    Call<ItemResponse> spotDetail(@Path("id") int id);

    @GET("topLocalities/{id}")
    Call<ItemResponse> topLocalityDetail(@Path("id") int id);

    @GET("guides/{id}")
    Call<ItemResponse> guideDetail(@Path("id") int id);

    @GET("polls/{id}")
    Call<ItemResponse> pollDetail(@Path("id") int id);

    @GET("motions/{id}")
    Call<ItemResponse> motionDetail(@Path("id") int id);

    @GET("cms/{id}")
    Call<ItemResponse> cms(@Path("id") int id);

    @GET("content/{id}")
    Call<ItemResponse> contentDetail(@Path("id") int id);

    @GET("contact")
    Call<ContactResponse> contact();

    @GET("weather")
    Call<WeatherListResponse> weather();

    @GET("reportGroups")
    Call<ItemListResponse> reportGroups();

    @FormUrlEncoded
    @POST("report")
    Call<ResponseObject> reportSend(@Field("group_id") int groupId, @Field("name") String name, @Field("email") String email, @Field("message") String message);

    /**
     * Each text part is a RequestBody that the caller builds. picture is a ready
     * MultipartBody.Part, so its name, file name and media type come from the caller, and a null
     * part is left out.
     */
    @Multipart
    @POST("customContent")
    Call<ResponseObject> sendCustomContent(@Part("title") RequestBody title, @Part("content") RequestBody content, @Part("type") RequestBody type,
                                           @Part("date_from") RequestBody dateFrom, @Part("date_to") RequestBody dateTo, @Part("author") RequestBody author,
                                           @Part MultipartBody.Part picture);

    /**
     * Same path as the motions list, but a POST with form fields instead of a GET.
     */
    @FormUrlEncoded
    @POST("motions")
    Call<ResponseObject> motionAdd(@Field("title") String title, @Field("description") String description, @Field("phone") String phone);

    /**
     * Pairs with pollVote, which sends the same phone number together with a code.
     */
    @FormUrlEncoded
    @POST("polls/sms")
    Call<TextResponse> sendSmsCodePoll(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("polls/vote")
    Call<ResponseObject> pollVote(@Field("answer") int answerId, @Field("phone") String phone, @Field("code") String code);

    /**
     * No form annotation, so the Gson converter serialises the whole Notification into a JSON
     * body.
     */
    @POST("notification")
    Call<NotificationResponse> notificationSet(@Body Notification notification);
}
