/*
 * Wraps the portal's HTTP endpoints in one shared Retrofit client and turns each call into an
 * RxJava subscription. Every public request method runs the call on the I/O scheduler, delivers
 * results on the Android main thread, logs them and forwards them to the single APICallback stored
 * by setOnCallback. That callback is one mutable field, read when each event arrives. So it must
 * be set before a response comes back, and overlapping requests all report to whichever callback
 * was set last. The weight and upload calls send the cookies the web view holds for the portal as
 * a Cookie header, so they reuse that session.
 */
package com.midanex.task;

import android.util.Log;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.entity.ProgressRequestBody;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class APIService {
    // The portal's address: the system property portal.url, read once, else the clinic's portal.
    public static final String PORTAL_URL = System.getProperty("portal.url", "https://clinic-portal.example/");
    /**
     * Host part only, e.g. clinic-portal.example for the default URL; AutologinTask uses it as the
     * cookie key and domain. URI.create throws IllegalArgumentException on a malformed property
     * value, which fails class initialization.
     */
    public static final String PORTAL_HOST = URI.create(PORTAL_URL).getHost();
    /**
     * Static fields initialize in textual order, so this runs after PORTAL_URL and PORTAL_HOST are
     * set; declared above them, the constructor would see a null base URL.
     */
    private static APIService ourInstance = new APIService();
    private ApiEndpointInterface apiService;
    private APICallback callback;

    public static APIService getInstance() {
        return ourInstance;
    }

    private APIService() {
        // setLenient makes the converter accept input strict JSON parsing rejects, such as
        // unquoted strings, which matters for the endpoints typed as String.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        // With this adapter each endpoint returns an Observable that runs the request when
        // subscribed, emits the converted body once and completes, or calls onError on a network
        // failure, a non-2xx status or a conversion error.
        RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(PORTAL_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(rxAdapter)
                .build();
        // The generated implementation is built from the interface annotations and shared by every
        // request method.
        apiService = retrofit.create(ApiEndpointInterface.class);
    }

    /**
     * Replaces the single shared callback; a null callback makes the next delivered event throw
     * NullPointerException on the main thread.
     */
    public void setOnCallback(APICallback callback) {
        this.callback = callback;
    }

    /**
     * Fetches the update-check object without cookies; unsubscribing the returned Subscription
     * stops further delivery to the callback.
     */
    public Subscription getAppInfo() {
        // subscribeOn runs the blocking call on an I/O thread and observeOn moves all three
        // callbacks to the main thread, so the APICallback may touch views.
        return apiService.getAppInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                        callback.doCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // getLocalizedMessage can be null; String.valueOf turns that into the text
                        // "null", which Log.e accepts where a null message would throw.
                        Log.e("error", String.valueOf(e.getLocalizedMessage()));
                        callback.doError(e);
                    }

                    @Override
                    public void onNext(JsonObject jsonObject) {
                        Log.d("response", jsonObject.toString());
                        // The body arrives once, and doCompleted follows it.
                        callback.doNext(jsonObject);
                    }
                });
    }

    /**
     * Requests the pharmacy list as a JSON array, without cookies; the nobr=1 query is fixed in
     * the endpoint path.
     */
    public Subscription getPharmacys() {
        return apiService.getPharmacys().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonArray>() {
                    @Override
                    public void onCompleted() {
                        callback.doCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("error", String.valueOf(e.getLocalizedMessage()));
                        callback.doError(e);
                    }

                    @Override
                    public void onNext(JsonArray jsonElements) {
                        Log.d("response", jsonElements.toString());
                        callback.doNext(jsonElements);
                    }
                });
    }

    public Subscription getWeights() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Returns the web view's cookies for the portal, e.g. "sid=abc; lang=en", passed unchanged
        // as the Cookie header; getCookie returns null when there are none.
        String cookie = cookieManager.getCookie(PORTAL_URL + "?is_mobile=1&is_app=1");
        return apiService.getWeights(cookie).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonArray>() {
                    @Override
                    public void onCompleted() {
                        callback.doCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("error", String.valueOf(e.getLocalizedMessage()));
                        callback.doError(e);
                    }

                    @Override
                    public void onNext(JsonArray jsonElements) {
                        Log.d("get weights", jsonElements.toString());
                        callback.doNext(jsonElements);
                    }
                });
    }

    /**
     * Posts a weight entry as a form with time, count and do=add, authenticated only by the web
     * view's cookies. It delivers the JSON array the portal answers with; time and count are sent
     * as given, unchecked.
     */
    public Subscription addWeight(String time, String count) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(PORTAL_URL + "?is_mobile=1&is_app=1");
        return apiService.addWeight(cookie, time, count, "add").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonArray>() {
                    @Override
                    public void onCompleted() {
                        callback.doCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("error", String.valueOf(e.getLocalizedMessage()));
                        callback.doError(e);
                    }

                    @Override
                    public void onNext(JsonArray jsonElements) {
                        Log.d("add weight", jsonElements.toString());
                        callback.doNext(jsonElements);
                    }
                });
    }

    /**
     * Asks webrtc_api for a token for the named room, sent as the room query parameter, without
     * cookies.
     */
    public Subscription getToken(String room_name) {
        return apiService.getWebrtcToken(room_name).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                        callback.doCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("error", String.valueOf(e.getLocalizedMessage()));
                        callback.doError(e);
                    }

                    @Override
                    public void onNext(JsonObject jsonElement) {
                        // Logs a fixed marker rather than the response, keeping the token text out
                        // of the log.
                        Log.d("token=", "received");
                        callback.doNext(jsonElement);
                    }
                });
    }

    /**
     * Sends id and hash as query parameters to check_token. The body comes back through the String
     * overload of doNext.
     */
    public Subscription getSecurityToken(String id, String hash) {
        return apiService.getSecurityToken(id, hash).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        callback.doCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("error", String.valueOf(e.getLocalizedMessage()));
                        callback.doError(e);
                    }

                    @Override
                    public void onNext(String token) {
                        Log.d("security token=", "received");
                        callback.doNext(token);
                    }
                });
    }

    /**
     * Uploads one image as a multipart POST: the file part plus text parts for description,
     * patient, hash and three flags, with the web view's cookies in the header.
     */
    public Subscription uploadPhoto(String description, String patient, String hash, ProgressRequestBody requestBody) {
        // RequestBody.create converts each string to bytes, so description, patient and hash must
        // not be null.
        RequestBody descriptionPart = RequestBody.create(MediaType.parse("text/plain"), description);
        RequestBody patientPart = RequestBody.create(MediaType.parse("text/plain"), patient);
        RequestBody hashPart = RequestBody.create(MediaType.parse("text/plain"), hash);
        // The v_person, v_gps and v_specialists flags are always sent as "1".
        RequestBody vpersonPart = RequestBody.create(MediaType.parse("text/plain"), "1");
        RequestBody vgpsPart = RequestBody.create(MediaType.parse("text/plain"), "1");
        RequestBody vspecialistPart = RequestBody.create(MediaType.parse("text/plain"), "1");
        // The upload name follows device local time as Picture-yyyy-MM-dd-HH:mm:ss.jpg;
        // Locale.ENGLISH keeps the digits ASCII in any device language. Two uploads in the same
        // second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.ENGLISH);
        String current_timestamp = "Picture-" + dateFormat.format(new Date()) + ".jpg";
        // The form field is named file, and its bytes come from requestBody.
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", current_timestamp, requestBody);
        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(PORTAL_URL + "?is_mobile=1&is_app=1");

        // The portal's reply goes through the lenient Gson converter as a String and reaches
        // doNext(String).
        return apiService.uploadPhoto(cookie, file, descriptionPart, patientPart, hashPart, vpersonPart, vgpsPart, vspecialistPart).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        callback.doCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("error", String.valueOf(e.getLocalizedMessage()));
                        callback.doError(e);
                    }

                    @Override
                    public void onNext(String s) {
                        Log.d("photo upload =", s);
                        callback.doNext(s);
                    }
                });
    }
}
