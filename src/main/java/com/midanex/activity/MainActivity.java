/*
 * Hosts the app's web front end in a full-screen WebView and routes chosen page links to native
 * screens. Lifecycle methods drive it: onCreate sets up the WebView and its script bridge, onStart
 * checks runtime permissions before InitWebView loads a deep link, the home page or a reload, and
 * onResume asks the server whether an update is required. MyWebViewClient passes every navigation
 * to overrideUrlLoading, which keeps allowed hosts inside the WebView, opens other links
 * externally and starts native activities for recognised paths. Results from those activities
 * return through onActivityResult, which can load a scanned address, reconnect after an error or
 * start auto-login.
 */
package com.midanex.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.task.APICallback;
import com.midanex.task.APIService;
import com.midanex.task.AutologinTask;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.SessionManager;

import es.dmoral.prefs.Prefs;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;

public class MainActivity extends TimeoutActivity{
    private final String TAG = getClass().getSimpleName();

    /**
     * Set to the running instance in onCreate, giving other code a static way to reach this
     * activity.
     */
    public static MainActivity instance = null;
    public WebView myWebView  = null;
    public RelativeLayout blackLayout  = null;
    public SessionManager sharedManager;
    /**
     * Request codes that tell onActivityResult which child screen returned; only the error, QR
     * code and PIN codes have a branch there.
     */
    private final int ERRORVIEW_REQUEST   = 1;
    private final int QRCODEVIEW_REQUEST = 0;
    private final int SETTING_REQUEST    = 2;
    private final int PINENTER_REQUEST   = 4;
    private final int LOCATION_REQUEST   = 5;
    /**
     * Set once the first payment page has shown the spinner, so later payment pages load without
     * it; this class never clears it.
     */
    public  boolean b_isViewPaypal        = false;
    /**
     * While true, the next page start shows the spinner with its loading text, and onPageStarted
     * then clears it.
     */
    public  boolean b_isAutologin         = false;
    /**
     * Set when a fax page finishes loading, so the next InitWebView keeps the current page instead
     * of reloading; InitWebView clears it.
     */
    private boolean b_fromFaxlink         = false;
    private ProgressDialog progDialog     = null;
    public  String qrcodeStr              = "";
    String  regid;

    /**
     * Holds the most recent API request from getSecurityToken or getAppInfo; onDestroy
     * unsubscribes it.
     */
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.mainview);

        myWebView = (WebView) findViewById(R.id.webView1);
        blackLayout = (RelativeLayout)findViewById(R.id.blackView);

        // Script, file access, app cache, database and DOM storage are enabled for the hosted
        // pages, and WebAppInterface is exposed to page script as window.Android.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAppCacheEnabled(true);
        myWebView.getSettings().setDatabaseEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        qrcodeStr = "";

        // Installing MyWebViewClient sends every link the page follows through overrideUrlLoading
        // and drives the spinner and the error screen.
        myWebView.setWebViewClient(new MyWebViewClient());
        myWebView.setWebChromeClient(new WebChromeClient());
        CookieManager.getInstance().setAcceptCookie(true);

        sharedManager = new SessionManager(MainActivity.this);

        Fabric.with(this, new Crashlytics());
    }

    @Override
    public void onStart() {
        super.onStart();

        regid = sharedManager.getRegistrationID();

        // Loads only when every permission is already granted; otherwise a request is made and
        // onRequestPermissionsResult does the loading. Because onStart runs on each return to the
        // foreground, this also reloads the current page.
        if(checkAndRequestPermissions())
            InitWebView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the update check repeats each time the app returns to the
        // foreground.
        getAppInfo();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        qrcodeStr = "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the latest subscription is held, so only that request is cancelled; the dialog is
        // dismissed here because hideProgress only hides it.
        if(subscription != null) subscription.unsubscribe();
        if(progDialog != null) progDialog.dismiss();
    }

    /**
     * Shares the value 1 with ERRORVIEW_REQUEST without clashing, because permission results
     * arrive through onRequestPermissionsResult, not onActivityResult.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Collects each of the six permissions not yet granted and requests them in one system prompt.
     * Returns true only when none is missing; for example, with the camera granted but both
     * location permissions denied, the two location names are requested and false is returned.
     */
    private boolean checkAndRequestPermissions() {
        int camerapermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        int recordaudiopermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
        int writepermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readpermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int locationcoursepermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int locationfinepermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (camerapermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if (recordaudiopermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECORD_AUDIO);
        }
        if (writepermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readpermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (locationcoursepermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (locationfinepermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The page loads whatever the user chose, since the grant results are not checked.
        InitWebView();
    }

    /**
     * Creates the dialog once and reuses it on later calls, rebuilding its content each time; the
     * loading text shows only while b_isAutologin is set.
     */
    @SuppressWarnings("deprecation")
    private void showProgress() {
        if (progDialog == null)
            progDialog = ProgressDialog.show(this, null, null, true, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            progDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progDialog.setContentView(R.layout.progresslayout);
        TextView tv = (TextView)progDialog.findViewById(R.id.loadingtext);
        tv.setVisibility(View.GONE);
        if(b_isAutologin)
            tv.setVisibility(View.VISIBLE);
        progDialog.show();
    }

    private void hideProgress() {
        // Hides rather than dismisses, so showProgress can show the same dialog again; onDestroy
        // dismisses it.
        if (progDialog != null) progDialog.hide();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Handles results from child screens by request code. A result code of 1010 from any of them
     * finishes this activity, though the branch for that request still runs afterwards.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1010) finish();
        if(requestCode==QRCODEVIEW_REQUEST) {
            if (resultCode == RESULT_OK) {
                String qrCode = data.getExtras().getString("qrcode");
                Log.v("id=", qrCode);
                qrCode = qrCode.replace("HTTPS", "https");
                qrCode = qrCode.replace("HTTP", "http");
                if (qrCode.matches("[a-z0-9]+\\.[a-z\\.]+\\?\\S*"))
                    qrCode = "http://" + qrCode;
                Log.v("id=", qrCode);
                // Only http or https addresses are opened; any other scanned text is shown in a
                // dialog.
                if (qrCode.matches("https?://.*")) {
                    if (!overrideUrlLoading(myWebView, qrCode))
                        myWebView.loadUrl(qrCode);
                } else CustomAlert.showCustomDialog(this, qrCode, false);
            }
        }
        else if(requestCode==ERRORVIEW_REQUEST){
            // A missing result or extra reads as 0 and leaves the page as it is.
            if(data != null && data.getIntExtra("reconnect", 0)==1)
                myWebView.loadUrl("https://clinic.example/?is_mobile=1&is_app=1");
        }
        else if(requestCode==PINENTER_REQUEST){

            // A returning PIN screen starts auto-login whatever its result code.
            new AutologinTask(this).execute();
        }
    }

    /**
     * Chooses what the WebView shows: a link that opened the app, the home page when there is no
     * history, or a reload of the current page, unless a fax page has just finished loading.
     */
    public void InitWebView(){
        Intent mainIntent = getIntent();
        if (Intent.ACTION_VIEW.equals(mainIntent.getAction())) {

            Uri uri = mainIntent.getData();
            String data = uri.toString();
            // Clearing the action stops the same link from being opened again on the next onStart.
            mainIntent.setAction(null);
            Log.v("id=", data);
            data = data.replace("gp2u://", "https://");
            if(!overrideUrlLoading(myWebView, data)) myWebView.loadUrl(data);
        }else {
            if(!b_fromFaxlink) {
                if (!myWebView.canGoBack())
                    myWebView.loadUrl("https://clinic.example/?is_mobile=1&is_app=1");
                else myWebView.reload();
            }
        }
        // Reset after every call, so a fax page suppresses only one reload.
        b_fromFaxlink = false;
    }

    /**
     * Returns true when an active network is connected; otherwise shows a toast at the top of the
     * screen and returns false.
     */
    public boolean isOnline() {

        ConnectivityManager conManager = (ConnectivityManager) getBaseContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conManager.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            Toast toast = Toast.makeText(getBaseContext(), "Error: No connection to Internet", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and leaves the activity only when there is
        // none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Shows the spinner for every page outside the payment host, clearing b_isAutologin after
         * the first so its loading text appears once. A payment page shows the spinner only until
         * b_isViewPaypal is set.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("id=", "onPageStarted "+url);
            if (!url.contains("www.paypal.com")) {
                if(b_isAutologin) {
                    showProgress();
                    b_isAutologin = false;
                }else showProgress();
            } else {
                if (!b_isViewPaypal) {
                    showProgress();
                    b_isViewPaypal = true;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the black overlay and the spinner when any page finishes.
            blackLayout.setVisibility(View.INVISIBLE);
            hideProgress();

            // A finished fax page closes the location screen through its static instance and marks
            // the next InitWebView to skip its reload.
            if(url.contains("patient/prescription/fax_fake") || url.contains("patient/prescription/fax")){
                b_fromFaxlink = true;
                LocationActivity.instance.finish();
            }
        }

        /**
         * Replaces the page with ErrorActivity; its result returns as ERRORVIEW_REQUEST, where a
         * reconnect value of 1 reloads the home page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("id=", "Error "+errorCode+" "+description);
            hideProgress();

            // A failed host lookup gets a connectivity message, and any other error shows the
            // WebView's own description.
            if(errorCode == ERROR_HOST_LOOKUP){
                Intent intent = new Intent(MainActivity.this, ErrorActivity.class);
                intent.putExtra("errorMsg", "Unable to lookup the server. Are you connected to the Internet?");
                startActivityForResult(intent, ERRORVIEW_REQUEST);
            }
            else {
                Intent intent = new Intent(MainActivity.this, ErrorActivity.class);
                intent.putExtra("errorMsg", description);
                startActivityForResult(intent, ERRORVIEW_REQUEST);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return   overrideUrlLoading(view, url);
        }
    }

    private boolean overrideUrlLoading(WebView view, String url){
        Log.v("id=", "request URL: " + url);
        if(isAllowedUrl(url)){
            // An index above 0 means the marker occurs after the scheme; links on this host go to
            // an external viewer even though they are allowed.
            if(url.indexOf("www.clinic.example")>0){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            else if(url.indexOf("/maincam?id=")>0){
                Uri _uri = Uri.parse(url);
                String userid = _uri.getQueryParameter("id");
                String token = _uri.getQueryParameter("t");
                if(token == null) token = "";
                Log.v("userid = ", userid);
                getSecurityToken(userid, token);

                return true;
            }
            else if(url.indexOf("/bmi?id=")>0){
                Uri _uri = Uri.parse(url);
                String userid = _uri.getQueryParameter("id");
                Log.v("id = ", userid);
                Intent intent = new Intent(MainActivity.this, BMIActivity.class);
                intent.putExtra("userid", userid);
                startActivity(intent);
                return true;
            }
            else if(url.indexOf("/qrcode?")>0){
                Intent intent = new Intent(MainActivity.this, QRCodeActivity.class);
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent, QRCODEVIEW_REQUEST);
                return true;
            }
            else if(url.indexOf("/weight?")>0){
                startActivity(new Intent(MainActivity.this, WeightActivity.class));
                return true;
            }
            else if(url.indexOf("/webrtc?room=")>0){
                Uri _uri = Uri.parse(url);
                String roomname = _uri.getQueryParameter("room");
                if(roomname.length()==0) roomname = "default";
                String name = _uri.getQueryParameter("name");
                if(name == null || name.length()==0) name = "Unknown";
                String setting = _uri.getQueryParameter("d");
                if(setting == null || setting.equals("0")) setting = "patient";
                else setting = "doctor";
                Intent intent = new Intent(MainActivity.this, OpentokActivity.class);
                intent.putExtra("roomname", roomname);
                intent.putExtra("name", name);
                intent.putExtra("setting", setting);
                startActivity(intent);
                return true;
            }
            else if(url.indexOf("/prescription/nearest?")>0){
                Uri _uri = Uri.parse(url);
                Log.d("id = ", _uri.getQueryParameter("id"));
                Log.d("lat = ", _uri.getQueryParameter("lat"));
                Log.d("lng = ", _uri.getQueryParameter("lng"));
                Intent intent = new Intent(MainActivity.this, LocationActivity.class);
                intent.putExtra("lat", Double.valueOf(_uri.getQueryParameter("lat")));
                intent.putExtra("lng", Double.valueOf(_uri.getQueryParameter("lng")));
                intent.putExtra("id", _uri.getQueryParameter("id"));
                startActivityForResult(intent, LOCATION_REQUEST);
                return true;
            }
            else if(url.indexOf("/settings?")>0){
                startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), SETTING_REQUEST);
                return true;
            }
            return false;
        }
        else {
            // Anything outside the allowed hosts opens in an external app
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
            return true;
        }
    }

    private boolean isAllowedUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        // Scheme and host are lowered with a fixed locale so the comparisons do not depend on the
        // device language.
        scheme = scheme.toLowerCase(Locale.US);
        host = host.toLowerCase(Locale.US);
        if (!scheme.equals("http") && !scheme.equals("https")) return false;
        if (host.equals("clinic.example") || host.endsWith(".clinic.example") || host.equals("www.paypal.com"))
            return true;
        if (!scheme.equals("https")) return false;
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (host.equals("www.facebook.com")) return path.startsWith("/dialog/oauth");
        if (host.equals("m.facebook.com")) return path.startsWith("/v2.1/dialog/oauth") || path.startsWith("/login");
        if (host.equals("api.twitter.com")) return path.startsWith("/oauth");
        if (host.equals("twitter.com")) return path.startsWith("/intent/sessions");
        if (host.equals("accounts.google.com")) return true;
        if (host.equals("www.googleapis.com")) return path.startsWith("/oauth2");
        if (host.equals("www.linkedin.com")) return path.startsWith("/uas/oauth2");
        return false;
    }

    /**
     * Exposed to page script as Android: isApp returns 1 to any caller, and showToast shows text
     * passed from the page as a short toast.
     */
    public class WebAppInterface {
        Context myContext;

        WebAppInterface(Context c) {
            myContext = c;

        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(myContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public int isApp(){
            return 1;
        }
    }

    /**
     * Sends the token check and registers a callback on the shared APIService instance, which
     * getAppInfo also uses. With an empty token the result is ignored and the camera opens;
     * otherwise the result must be exactly 1. A failed request only shows a toast.
     */
    private void getSecurityToken(final String userid, final String token){
        subscription = APIService.getInstance().getSecurityToken(userid, token);
        APIService.getInstance().setOnCallback(new APICallback() {
            @Override
            public void doNext(String result) {
                String status = "";
                if(!token.equals("")) status = result;
                else status = "1";

                if(status.equals("1")) {
                    Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                    intent.putExtra("userid", userid);
                    intent.putExtra("token",  token);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(MainActivity.this, ErrorActivity.class);
                    intent.putExtra("errorMsg", "Upload token is expired or invalid");
                    startActivityForResult(intent, ERRORVIEW_REQUEST);
                }
            }

            @Override
            public void doNext(JsonObject result) {

            }

            @Override
            public void doNext(JsonArray result) {
            }

            @Override
            public void doError(Throwable e) {
                CustomAlert.showToast(MainActivity.this, "Upload token could not be checked");
            }

            @Override
            public void doCompleted() {
            }
        });
    }

    /**
     * Fetches app info and acts only on a status of 200. require_update 0 does nothing; 1 shows a
     * dialog on every resume whose OK opens the store listing, falling back to the web listing
     * when no app handles market links; 2 shows a plain notice once per latest_version.
     */
    private void getAppInfo(){
        subscription = APIService.getInstance().getAppInfo();
        APIService.getInstance().setOnCallback(new APICallback() {
            @Override
            public void doNext(String result) {

            }

            @Override
            public void doNext(JsonArray result) {

            }

            @Override
            public void doNext(JsonObject result) {
                if(result.get("status").getAsInt()==200){
                    String latestVersion = "";
                    switch (result.get("require_update").getAsInt()){
                        case 0:
                            break;
                        case 1:
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title(R.string.ALERT)
                                    .content("A new application update has been released by HealthLink. Please update to the latest version.")
                                    .positiveText(R.string.OK)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            final String appPackageName = getPackageName();
                                            try {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                            } catch (ActivityNotFoundException anfe) {
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                            }
                                        }
                                    })
                                    .show();
                            break;
                        case 2:
                            // Remembers the last announced version under version_number,
                            // defaulting to 0: with 0 stored and 2.3 received, 2.3 is saved and
                            // the notice shows, and a later resume bringing 2.3 again shows
                            // nothing.
                            String oldVersionCode = Prefs.with(MainActivity.this).read("version_number", "0");
                            latestVersion = result.get("latest_version").getAsString();
                            if(!latestVersion.equals(oldVersionCode)){
                                Prefs.with(MainActivity.this).write("version_number", latestVersion);
                                new MaterialDialog.Builder(MainActivity.this)
                                        .title(R.string.ALERT)
                                        .content("A new application update has been released by HealthLink. Please update to the latest version.")
                                        .positiveText(R.string.OK)
                                        .show();
                            }
                            break;
                    }
                }
            }

            @Override
            public void doError(Throwable e) {

            }

            @Override
            public void doCompleted() {

            }
        });
    }

}
