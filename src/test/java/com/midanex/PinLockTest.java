/*
 * Drives the PIN lock end to end under Robolectric: a cold start of MainActivity opens
 * PINEnterActivity for a result only when SessionManager holds a PIN. The PIN screen's on-screen
 * keyboard is pressed through its listener. The result code the PIN screen sets is handed back by
 * hand, with receiveResult, to the screens below it. The tests check wrong-PIN counting and
 * lockout, and the reset that empties the stored PIN and closes the stack beneath. They also check
 * PIN and autologin saved from the settings screen, and autologin against the portal through
 * cookies and web view reloads. Settings stored in one step are read by later cold starts within
 * the same test, so each test stores what it needs before calling coldStart.
 */
package com.midanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.midanex.activity.BMIActivity;
import com.midanex.activity.MainActivity;
import com.midanex.activity.PINEnterActivity;
import com.midanex.activity.R;
import com.midanex.activity.SettingActivity;
import com.midanex.activity.TimeoutActivity;
import com.midanex.task.APIService;
import com.midanex.utility.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

public class PinLockTest extends AppTestBase {

    /**
     * Builds a new SessionManager over the application context on each call; the tests rely on
     * what one instance stores being read by the next one and by the activities.
     */
    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The process starts (TimeoutActivity's clock back to 0) and MainActivity comes up. */
    private static MainActivity coldStart() {
        // leftTime is static and outlives the activities, so it is set before every start rather
        // than left at whatever an earlier step stored.
        ReflectionHelpers.setStaticField(TimeoutActivity.class, "leftTime", 0L);
        grantPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static PINEnterActivity open(IntentForResult pin) {
        return Robolectric.buildActivity(PINEnterActivity.class, pin.intent).setup().get();
    }

    /** Presses the PIN screen's keys: digits, '<' delete, '>' log in, '?' reset. */
    private static void keys(PINEnterActivity pin, String keys) {
        // The listener is fetched by reflection through KeyboardView's getter, so presses skip
        // touch handling and go straight to the activity's key handling.
        KeyboardView.OnKeyboardActionListener l = ReflectionHelpers.callInstanceMethod(
                pin.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        for (char c : keys.toCharArray()) {
            // Digits send their character code ('1' is 49). The other keys map by their index in
            // "?><": '?' gives -3, '>' gives -4, '<' gives -5, and any other character gives -2.
            int code = Character.isDigit(c) ? c : -3 - "?><".indexOf(c);
            l.onKey(code, new int[] {code});
        }
    }

    private static String lastMessage() {
        // Reads only the newest alert dialog, so it throws if none has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the next assertion looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(String message) {
        // Scans every dialog shown so far, not just the newest, since another dialog may have
        // opened after the alert; String.valueOf keeps a dialog without a message from throwing.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
                return true;
        return false;
    }

    @Test
    public void coldStartAsksForPinOnlyWhenOneIsStored() {
        // With no PIN stored, the cold start opens no further screen.
        assertNull(shadowOf(coldStart()).getNextStartedActivity());
        session().setPIN("1234");
        IntentForResult pin = shadowOf(coldStart()).getNextStartedActivityForResult();
        assertEquals(PINEnterActivity.class.getName(), pin.intent.getComponent().getClassName());
        // Request code 4 is the one MainActivity uses for its PIN screen.
        assertEquals(4, pin.requestCode);
    }

    @Test
    public void rightPinClosesWrongPinsLockOut() {
        session().setPIN("1234");
        IntentForResult request = shadowOf(coldStart()).getNextStartedActivityForResult();
        PINEnterActivity pin = open(request);
        keys(pin, "1111>");
        assertEquals("Wrong PIN. Please try again", lastMessage());
        keys(pin, "2222>");
        assertFalse(pin.isFinishing());
        // Five digits, then '<' removes the fifth, leaving 1234, and '>' logs in, so the screen
        // finishes.
        keys(pin, "12345<>");
        assertTrue(pin.isFinishing());

        // The right PIN cleared the count: it takes three new wrong ones to lock.
        pin = open(request);
        keys(pin, "1111>");
        assertEquals("Wrong PIN. Please try again", lastMessage());
        // The second and third wrong PINs in a row bring the 30-second lockout.
        keys(pin, "2222>3333>");
        assertEquals("Wrong PIN. You are now locked out for 30 seconds", lastMessage());
        // During the lockout even the right PIN gets the remaining-time message, and the screen
        // stays open.
        keys(pin, "1234>");
        assertTrue(lastMessage().startsWith("You are locked out for the next "));
        assertFalse(pin.isFinishing());
    }

    @Test
    public void resetClearsKeysAndClosesTheScreensBelow() {
        session().setPIN("1234");
        MainActivity main = coldStart();
        // Main's PIN request is kept so its result can be fed back at the end.
        IntentForResult mainPin = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main.myWebView).getWebViewClient().shouldOverrideUrlLoading(main.myWebView,
                "https://clinic.example/bmi?id=" + PortalServer.PATIENT);
        // Back to the BMI screen after a long time away: the PIN screen opens over it.
        ReflectionHelpers.setStaticField(TimeoutActivity.class, "leftTime", 1L);
        BMIActivity bmi = Robolectric.buildActivity(BMIActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // With leftTime set, BMIActivity opens its own PIN screen, a second one above main's.
        IntentForResult bmiPin = shadowOf(bmi).getNextStartedActivityForResult();
        PINEnterActivity pin = open(bmiPin);

        keys(pin, "?");
        // '?' asks whether to reset; the negative button keeps both the stored PIN and the screen.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1234", session().getPIN());
        assertFalse(pin.isFinishing());
        keys(pin, "?");
        // The positive button empties the stored PIN and ends the PIN screen with result code
        // 1010.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", session().getPIN());
        assertEquals(1010, shadowOf(pin).getResultCode());
        assertTrue(pin.isFinishing());

        // BMIActivity passes 1010 on and finishes, and main finishes on the same code, so one
        // reset closes every screen under the PIN screen.
        shadowOf(bmi).receiveResult(bmiPin.intent, 1010, null);
        assertEquals(1010, shadowOf(bmi).getResultCode());
        assertTrue(bmi.isFinishing());
        shadowOf(main).receiveResult(mainPin.intent, 1010, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsGiveThePinAndTheAutologin() {
        // No PIN is stored yet, so this start opens no PIN screen and the settings link can be
        // followed at once.
        MainActivity first = coldStart();
        shadowOf(first.myWebView).getWebViewClient().shouldOverrideUrlLoading(first.myWebView,
                "https://clinic.example/settings?x=1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(first).getNextStartedActivityForResult().intent).setup().get();
        ((CheckBox) settings.findViewById(R.id.autologin_check)).setChecked(true);
        ((EditText) settings.findViewById(R.id.username_edit)).setText(PortalServer.USER);
        ((EditText) settings.findViewById(R.id.password_edit)).setText(PortalServer.PASS);
        ((EditText) settings.findViewById(R.id.pin_edit)).setText("2468");
        // Saving stores the PIN, the credentials and the autologin flag, then closes the settings
        // screen.
        settings.findViewById(R.id.save_btn).performClick();
        assertTrue(settings.isFinishing());

        // The next start finds the saved PIN 2468 and asks for it.
        MainActivity main = coldStart();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PINEnterActivity pin = open(request);
        keys(pin, "2468>");
        assertTrue(pin.isFinishing());
        // The PIN screen's own result code goes back to main, which then logs in with the saved
        // credentials.
        shadowOf(main).receiveResult(request.intent, shadowOf(pin).getResultCode(), null);
        // Autologin ends in exactly one web view reload, after which the portal's session cookie
        // is stored under PORTAL_HOST.
        waitFor(() -> shadowOf(main.myWebView).getReloadInvocations() == 1);
        assertTrue(CookieManager.getInstance().getCookie(APIService.PORTAL_HOST).startsWith(PortalServer.COOKIE + "="));
    }

    @Test
    public void autologinKeepsEveryCookieWhole() {
        session().setPIN("1234");
        session().setAutologin(true);
        session().setUsername(PortalServer.USER);
        session().setPassword(PortalServer.PASS);
        // The web view already holds a cookie with an empty value and one whose value holds '='.
        CookieManager.getInstance().setCookie(APIService.PORTAL_HOST, "lang=");
        CookieManager.getInstance().setCookie(APIService.PORTAL_HOST, "theme=a=b");
        MainActivity main = coldStart();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Main gets RESULT_OK directly, with no PIN screen built, and this is enough to start
        // autologin.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> shadowOf(main.myWebView).getReloadInvocations() == 1);
        String cookies = CookieManager.getInstance().getCookie(APIService.PORTAL_HOST);
        // The cookie string is printed if the check fails; the portal cookie must be added while
        // theme=a=b keeps its second '='.
        assertTrue(cookies, cookies.contains(PortalServer.COOKIE + "=") && cookies.contains("theme=a=b"));
    }

    @Test
    public void autologinFailsOnWrongPasswordAndIsSkippedWhenOff() {
        session().setPIN("1234");
        session().setUsername(PortalServer.USER);
        // Wrong password, with autologin still off.
        session().setPassword("wrong");
        MainActivity main = coldStart();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A dialog appears after the result; the test waits for it to close and finds no failure
        // alert, as autologin is off.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(shown("Auto Login failed"));

        session().setAutologin(true);
        // The same cancelled result with autologin on tries the wrong password, shows the failure
        // alert and never reloads the web view.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> shown("Auto Login failed"));
        assertEquals(0, shadowOf(main.myWebView).getReloadInvocations());
    }
}
