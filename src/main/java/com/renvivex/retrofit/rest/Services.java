/*
 * Declares every shop endpoint as a Retrofit call. The paths are relative, so they resolve under
 * ApiCreater's base URL. Account calls send form or multipart bodies, while catalogue and banner
 * calls are GETs with query parameters. Every method returns an unstarted Call that the caller
 * runs with enqueue.
 */
package com.renvivex.retrofit.rest;

import com.renvivex.retrofit.model.resonses.CatogryItemsResponse;
import com.renvivex.retrofit.model.resonses.E3lanDetilsRespnse;
import com.renvivex.retrofit.model.resonses.EditResponse;
import com.renvivex.retrofit.model.resonses.LogOutResponse;
import com.renvivex.retrofit.model.resonses.RegistrationResponse;
import com.renvivex.retrofit.model.resonses.ShowDetailsResponse;
import com.renvivex.retrofit.model.resonses.ShowE3lanResponse;
import com.renvivex.retrofit.model.resonses.ShowItemsResponse;
import com.renvivex.retrofit.model.resonses.logInResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/** The shop's HTTP API, relative to {@link ApiCreater#baseUrl()}. */
public interface Services {

    /**
     * Each field is its own RequestBody part named by its annotation. The caller picks each part's
     * media type when building the RequestBody.
     */
    @Multipart
    @POST("registration")
    Call<RegistrationResponse> registration(@Part("first_name") RequestBody firstName,
                                            @Part("last_name") RequestBody lastName,
                                            @Part("email") RequestBody email,
                                            @Part("phone") RequestBody phone,
                                            @Part("password") RequestBody password,
                                            @Part("device_token") RequestBody deviceToken);

    /**
     * The fields are sent form-encoded; a null value, e.g. a device token not yet issued, is left
     * out of the form.
     */
    @FormUrlEncoded
    @POST("login")
    Call<logInResponse> login(@Field("email") String email, @Field("phone") String phone,
                              @Field("device_token") String deviceToken);

    /**
     * The user id travels in the query string while the rest goes as multipart parts. The unnamed
     * image part must be a MultipartBody.Part carrying its own form name and file name, and all
     * parts are sent in the declared order.
     */
    @Multipart
    @POST("update_user")
    Call<EditResponse> update_user(@Query("id") int id,
                                   @Part("first_name") RequestBody firstName,
                                   @Part("last_name") RequestBody lastName,
                                   @Part MultipartBody.Part image,
                                   @Part("password") RequestBody password,
                                   @Part("email") RequestBody email,
                                   @Part("phone") RequestBody phone);

    /**
     * Posts only the user id.
     */
    @FormUrlEncoded
    @POST("Logout_token")
    Call<LogOutResponse> Logout_token(@Field("id") int id);

    /**
     * Takes no parameters and returns every brand.
     */
    @GET("getItems")
    Call<ShowItemsResponse> getItems();

    /**
     * Lists the item names of one brand, chosen by its number.
     */
    @GET("show_catItem")
    Call<CatogryItemsResponse> show_catItem(@Query("brandno") int brandno);

    /**
     * Both values go into the query string; Retrofit URL-encodes the item name, so spaces in it
     * are allowed.
     */
    @GET("show_details_catitem")
    Call<ShowDetailsResponse> show_details_catitem(@Query("brandno") int brandno,
                                                   @Query("itemname") String itemname);

    /**
     * Returns all banners.
     */
    @GET("show_e3lan")
    Call<ShowE3lanResponse> show_e3lan();

    /**
     * Returns the banner whose id matches, wrapped in a list.
     */
    @GET("show_e3lan_ByID")
    Call<E3lanDetilsRespnse> show_e3lan_ByID(@Query("id") int id);
}
