/*
 * Declares the portal endpoints for Retrofit. Each method's annotations give the HTTP verb, path,
 * query, header and form or multipart parts, and its Observable type picks the Gson conversion for
 * the body. Paths start with '/', so they resolve from the host root of the base URL and drop any
 * path it carries.
 */
package com.midanex.task;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiEndpointInterface {
    /**
     * The whole path is fixed and no parameters are sent, so every call asks the same question.
     */
    @GET("/api/require_update/android/6.9")
    Observable<JsonObject> getAppInfo();
    @Multipart
    @POST("/ssi/add_file")
    Observable<String> uploadPhoto(@Header("Cookie") String cookie, @Part MultipartBody.Part file,
                                   @Part("description") RequestBody description,
                                   @Part("patient") RequestBody patient, @Part("hash") RequestBody hash, @Part("v_person") RequestBody vperson,
                                   @Part("v_gps") RequestBody vgps, @Part("v_specialists") RequestBody vspecialist);

    @GET("/ssi/pharmacies?nobr=1")
    Observable<JsonArray> getPharmacys();

    @GET("/webrtc_api")
    Observable<JsonObject> getWebrtcToken(@Query("room") String room_name);

    @GET("/check_token")
    Observable<String> getSecurityToken(@Query("id") String id, @Query("hash") String hash);

    @GET("/patient/vitalsigns/weight?json=1")
    Observable<JsonArray> getWeights(@Header("Cookie") String cookie);

    /**
     * FormUrlEncoded sends time, count and do as a form body, while json=1 stays in the query.
     */
    @FormUrlEncoded
    @POST("/patient/vitalsigns/weight?json=1")
    Observable<JsonArray> addWeight(@Header("Cookie") String cookie, @Field("time") String time, @Field("count") String count, @Field("do") String key);
}
