/*
 * Checks in the background whether the web view's portal session is logged in and, when the saved
 * auto-login setting is on and it is not, logs in with the saved credentials. The web view's
 * cookies are copied into an Apache HTTP client for each request. After login, the cookies the
 * client holds are written back to the web view, whose page is then reloaded. doInBackground
 * passes onPostExecute a code: 0 logged in by this task, 1 login attempted but the check still
 * fails, 2 nothing attempted. The context must be a MainActivity, since every step casts it.
 */
package com.midanex.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.midanex.activity.MainActivity;
import com.midanex.activity.R;
import com.midanex.utility.CustomAlert;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class AutologinTask extends AsyncTask<String, Integer, Integer> {

    Context context;
    ProgressDialog pdLoading;

    public AutologinTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        // Shows a non-cancelable, indeterminate dialog with a custom layout before the background
        // work; onPostExecute dismisses it.
        pdLoading = ProgressDialog.show(context, null, null, true, false);
        pdLoading.setContentView(R.layout.progresslayout);
        pdLoading.show();
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        // This first check runs even when auto-login is off, though its result then does not
        // change the outcome.
        Boolean isLogin = isLogin();
        MainActivity ma = (MainActivity) context;
        // Code 2 covers both auto-login disabled and an already valid session; onPostExecute does
        // nothing for it.
        if (!ma.sharedManager.getAutologin() || isLogin) {
            return 2;
        } else
        {
            // The login response is not inspected; the second isLogin check alone decides between
            // 0 and 1.
            autoLogin(ma.sharedManager.getUsername(), ma.sharedManager.getPassword());
            isLogin = isLogin();
            if (isLogin)
                return 0;
            return 1;
        }
    }


    /**
     * True only when the body is exactly "1": "1\n", " 1", timeouts and any IOException all count
     * as logged out.
     */
    private boolean isLogin()
    {
        HttpGet httpGet = new HttpGet(APIService.PORTAL_URL + "ssi/is_user_logged_in");
        DefaultHttpClient httpClient = new DefaultHttpClient();
        CookieManager cookiemanager = CookieManager.getInstance();
        // Cookies are looked up under the bare host, the same key autoLogin stores them under.
        String cookie = cookiemanager.getCookie(APIService.PORTAL_HOST);
        setCookietoHttpClient(cookie, httpClient);
        HttpParams params = httpClient.getParams();
        // Ten-second connect and read timeouts bound how long each request can keep the dialog up.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            String responseText = EntityUtils.toString(httpResponse.getEntity());
            if (responseText.equals("1"))
            {
                return true;
            }
            return false;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // finally also runs after the returns in the try block, so the connection manager is
            // shut down on every path; each call uses a fresh client.
            httpClient.getConnectionManager().shutdown();
        }
        return false;
    }

    // Credentials are read from the shared preferences, not from the arguments
    private void autoLogin(String username, String password)
    {
        MainActivity mainActivity = (MainActivity)context;
        CookieManager cookiemanager = CookieManager.getInstance();
        // The web view's existing cookies go along with the login POST.
        String cookie = cookiemanager.getCookie(APIService.PORTAL_HOST);
        // The credentials are sent as a form in the body of a POST, not in the URL.
        String form = String.format("user=%s&pass=%s", encodeParam(mainActivity.sharedManager.getUsername()), encodeParam(mainActivity.sharedManager.getPassword()));
        DefaultHttpClient httpClient = new DefaultHttpClient();
        setCookietoHttpClient(cookie, httpClient);
        HttpPost httpPost = new HttpPost(APIService.PORTAL_URL + "account/login");
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        try {
            StringEntity entity = new StringEntity(form);
            entity.setContentType("application/x-www-form-urlencoded");
            httpPost.setEntity(entity);
            // Status and body are ignored; what matters is the cookies the client stores from the
            // response.
            httpClient.execute(httpPost);

            // createInstance must come before CookieSyncManager.getInstance, which throws
            // IllegalStateException otherwise.
            CookieSyncManager.createInstance(context);
            CookieManager cm = CookieManager.getInstance();

            // The store holds both the cookies seeded from the web view and any the login response
            // set. Only name and value are copied back, so expiry, path and secure flags are
            // dropped.
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            // Each cookie is handed to the web view on its own, so none of them is lost.
            for (int i = 0; i < cookies.size(); i++) {
               Cookie currentCookie = cookies.get(i);
               String fullCookie = currentCookie.getName() + "=" + currentCookie.getValue();
               cm.setCookie(APIService.PORTAL_HOST, fullCookie);
            }

            // Asks the web view's cookie store to persist the cookies just set.
            CookieSyncManager.getInstance().sync();


        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * URL-encodes one form value as UTF-8, e.g. "a b&c" becomes "a+b%26c". A null value stays
     * null, which String.format then writes as the text "null". Java always supports UTF-8, so the
     * catch does not run in practice.
     */
    private static String encodeParam(String value)
    {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }


    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread, so it can change MainActivity's views directly.
        pdLoading.dismiss();
        MainActivity ma = (MainActivity)context;
        if (result == 0)
        {
            ma.b_isAutologin = true;
            ma.blackLayout.setVisibility(View.VISIBLE);
            // Reloading makes the page use the cookies autoLogin just wrote.
            ma.myWebView.reload();
        }
        else if (result == 1)
            CustomAlert.showCustomDialog(context, "Auto Login failed", true);
    }

    /**
     * Replaces the client's cookie store with one built from a Cookie header string, each cookie
     * scoped to PORTAL_HOST. For example, "sid=abc; pref=a=b; flag" gives sid=abc, pref=a=b and
     * flag with an empty value. A null or empty string installs an empty store.
     */
    public static void setCookietoHttpClient(String cookieString, DefaultHttpClient httpClient)
    {
        // Logs only whether a cookie string exists, not its contents.
        Log.e("Login Cookie", cookieString == null ? "none" : "present");
        CookieStore cookieStore = new BasicCookieStore();
        HttpContext localContext = new BasicHttpContext();
        localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        if (cookieString != null && !cookieString.equals(""))
        {
            String[] cookies = cookieString.split(";");
            for (int i = 0; i < cookies.length; i ++)
            {
                // "name=value" pairs are separated by "; "; a value may be empty or hold '='.
                String[] oneCookie = cookies[i].trim().split("=", 2);

                BasicClientCookie mycookie = new BasicClientCookie(oneCookie[0], oneCookie.length > 1 ? oneCookie[1] : "");
                mycookie.setDomain(APIService.PORTAL_HOST);
                cookieStore.addCookie(mycookie);
            }
        }
        httpClient.setCookieStore(cookieStore);
    }
}
