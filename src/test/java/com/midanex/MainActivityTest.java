/*
 * Checks MainActivity as the app's entry point: the permission request before the first page load,
 * how each in-page link is handled (a native screen with its own request code, the outside
 * browser, or the WebView itself), deep links from the app's own scheme, the error screen after
 * page or token failures, and the update prompt driven by the portal's latest-version answer.
 * Links are fed straight to the WebView's client, and portal round trips are awaited through
 * MainActivity's Rx subscription.
 */
package com.midanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.midanex.activity.BMIActivity;
import com.midanex.activity.ErrorActivity;
import com.midanex.activity.LocationActivity;
import com.midanex.activity.MainActivity;
import com.midanex.activity.OpentokActivity;
import com.midanex.activity.QRCodeActivity;
import com.midanex.activity.SettingActivity;
import com.midanex.activity.WeightActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;
import rx.Subscription;

public class MainActivityTest extends AppTestBase {
    /**
     * HOME is the page loaded after start-up and after a page error.
     */
    static final String SITE = "https://clinic.example", HOME = SITE + "/?is_mobile=1&is_app=1";

    @After
    public void resetPortal() {
        // Restores the portal's version answer so an update prompt from one test does not appear
        // in the next.
        portal.setLatest(PortalServer.LATEST_VERSION, 1);
    }

    static ActivityController<MainActivity> start(Intent launch) {
        grantPermissions();
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** The in-page link through the WebViewClient; returns what MainActivity started, if anything. */
    static IntentForResult go(MainActivity a, String url, boolean handled) {
        // The URL is the assertion message, so a failure names the link; true means MainActivity
        // took the link itself instead of the WebView.
        assertEquals(url, handled, shadowOf(a.myWebView).getWebViewClient().shouldOverrideUrlLoading(a.myWebView, url));
        // Null when nothing was started.
        return shadowOf(a).getNextStartedActivityForResult();
    }

    static Intent opens(MainActivity a, String path, Class<?> screen, int request) {
        IntentForResult r = go(a, SITE + path, true);
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        // A plain startActivity is recorded with request code −1, since Android starts it as a
        // request with −1.
        assertEquals(path, request, r.requestCode);
        return r.intent;
    }

    static String loaded(MainActivity a) {
        // The last URL the WebView was asked to load; null if none.
        return shadowOf(a.myWebView).getLastLoadedUrl();
    }

    /** Waits until the portal's answer to the last request has been handled on the main thread. */
    static void answered(final MainActivity a) {
        waitFor(() -> {
            // Reads the private subscription by reflection; it is unsubscribed once the portal's
            // answer has been handled on the main thread.
            Field f = MainActivity.class.getDeclaredField("subscription");
            f.setAccessible(true);
            return ((Subscription) f.get(a)).isUnsubscribed();
        });
    }

    @Test
    public void loadsHomeOnceDenied() {
        // Built without granting, so the activity asks for all six permissions and loads nothing
        // yet.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(r.requestedPermissions));
        assertNull(loaded(a));
        // Even with every permission denied (−1), the home page loads.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {-1, -1, -1, -1, -1, -1});
        assertEquals(HOME, loaded(a));
    }

    @Test
    public void nativeLinksOpenTheirScreens() {
        MainActivity a = start(null).get();
        // Each native path opens its own screen; QR code, location and settings expect results
        // with codes 0, 5 and 2.
        assertEquals("42", opens(a, "/bmi?id=42", BMIActivity.class, -1).getStringExtra("userid"));
        opens(a, "/qrcode?x=1", QRCodeActivity.class, 0);
        opens(a, "/weight?x=1", WeightActivity.class, -1);
        // d=1 marks the doctor's side, and the name arrives URL-decoded.
        Intent i = opens(a, "/webrtc?room=r1&name=Dr%20A&d=1", OpentokActivity.class, -1);
        assertEquals("r1/Dr A/doctor", i.getStringExtra("roomname") + "/" + i.getStringExtra("name") + "/" + i.getStringExtra("setting"));
        // An empty room falls back to default, Unknown and patient.
        i = opens(a, "/webrtc?room=", OpentokActivity.class, -1);
        assertEquals("default/Unknown/patient", i.getStringExtra("roomname") + "/" + i.getStringExtra("name") + "/" + i.getStringExtra("setting"));
        i = opens(a, "/prescription/nearest?id=7&lat=-36.85&lng=174.76", LocationActivity.class, 5);
        assertEquals("7 -36.85 174.76", i.getStringExtra("id") + " " + i.getDoubleExtra("lat", 0) + " " + i.getDoubleExtra("lng", 0));
        opens(a, "/settings?x=1", SettingActivity.class, 2);
    }

    @Test
    public void otherLinksGoOutsideOrLoadHere() {
        MainActivity a = start(null).get();
        // The www host, other sites, a host that only begins with the site's name, and these
        // sign-in and social pages all open outside the app.
        for (String url : new String[] {"https://www.clinic.example/about", "https://example.org/x",
                "https://clinic.example.evil.org/", "http://accounts.google.com/o", "https://www.facebook.com/me"}) {
            Intent i = go(a, url, true).intent;
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(url, i.getDataString());
        }
        // The site itself, its m. host and the Facebook OAuth dialog stay in the WebView, and
        // nothing is started.
        for (String url : new String[] {SITE + "/patient/home", "http://m.clinic.example/x", "https://www.facebook.com/dialog/oauth?c=1"})
            assertNull(go(a, url, false));

        // A gp2u: deep link is loaded as the same path on the https site.
        a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("gp2u://clinic.example/page?x=1"))).get();
        assertEquals(SITE + "/page?x=1", loaded(a));
        a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("gp2u://clinic.example/weight?x=1"))).get();
        // A deep link to a native path opens that screen and loads no page.
        assertEquals(WeightActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(loaded(a));
    }

    /** Answers the error screen MainActivity started, with retry and with back; returns its message. */
    static String answerError(MainActivity a, int reconnect) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The error screen is always started with request code 1.
        assertEquals(1, r.requestCode);
        ErrorActivity e = null;
        for (int i = 0; i < 2; i++) {
            // Built twice from the same intent so retry and back can each be checked; both must
            // finish with RESULT_OK and the same reconnect value.
            e = Robolectric.buildActivity(ErrorActivity.class, r.intent).setup().get();
            if (i == 0) e.retryBtn.performClick();
            else e.onBackPressed();
            assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
            assertEquals(reconnect, shadowOf(e).getResultIntent().getIntExtra("reconnect", -1));
        }
        // Delivers the back-press result, as Android would on return.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
        return e.errorTxt.getText().toString();
    }

    @Test
    public void pageErrorsOpenErrorScreen() {
        final MainActivity a = start(null).get();
        WebViewClient c = shadowOf(a.myWebView).getWebViewClient();
        a.myWebView.loadUrl(SITE + "/page");
        // Code −2 gets a friendly message; reconnect 1 makes MainActivity reload the home page.
        c.onReceivedError(a.myWebView, -2, "net::ERR_NAME_NOT_RESOLVED", SITE + "/page");
        assertEquals("Unable to lookup the server. Are you connected to the Internet?", answerError(a, 1));
        assertEquals(HOME, loaded(a));

        a.myWebView.loadUrl(SITE + "/page");
        // Other codes show the error description unchanged.
        c.onReceivedError(a.myWebView, -6, "net::ERR_CONNECTION_REFUSED", SITE + "/page");
        assertEquals("net::ERR_CONNECTION_REFUSED", answerError(a, 1));
        assertEquals(HOME, loaded(a));

        a.myWebView.loadUrl(SITE + "/page");
        // A refused upload token gives reconnect 0, and the current page is kept.
        go(a, SITE + "/maincam?id=" + PortalServer.PATIENT + "&t=bad", true);
        // The token check answers on another thread, so the error screen is waited for.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        assertEquals("Upload token is expired or invalid", answerError(a, 0));
        assertEquals(SITE + "/page", loaded(a));
    }

    @Test
    public void updateCheckFollowsPolicy() {
        // With the portal reporting 6.9, no prompt is shown.
        portal.setLatest("6.9", 1);
        ActivityController<MainActivity> c = start(null);
        answered(c.get());
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        portal.setLatest("7.1", 1);
        // Pause and resume start a new check.
        c.pause().resume();
        answered(c.get());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.midanex.activity", store.getDataString());

        portal.setLatest("7.2", 2);
        // Under policy 2, 7.2 brings one more prompt, and later resumes with the same version show
        // none, so the count stays at 2.
        for (int shown : new int[] {2, 2}) {
            c.pause().resume();
            answered(c.get());
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
        }
        portal.setLatest("7.3", 2);
        c.pause().resume();
        answered(c.get());
        // A newer version, 7.3, is offered again.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }
}
