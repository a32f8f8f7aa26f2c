package com.midanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midanex.activity.ErrorActivity;
import com.midanex.activity.MainActivity;
import com.midanex.activity.OpentokActivity;
import com.midanex.activity.R;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The video call, from MainActivity's /webrtc?room= link against the portal stand-in. The paused
 * looper's idle runs the view frames with the clock moved on, so the flip runs to its end in waitFor.
 */
public class OpentokActivityTest extends AppTestBase {
    /**
     * JUnit makes a new instance per test, so each test builds its own MainActivity.
     */
    private MainActivity main;
    private ActivityController<OpentokActivity> patient, doctor;

    private ActivityController<OpentokActivity> join(String room, String name, int d) {
        if (main == null) {
            grantPermissions();
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        shadowOf(main.myWebView).getWebViewClient().shouldOverrideUrlLoading(main.myWebView,
                "https://clinic.example/webrtc?room=" + room + "&name=" + name + "&d=" + d);
        // The intent MainActivity started for /webrtc becomes the call screen's launch intent.
        return Robolectric.buildActivity(OpentokActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** A patient, then a doctor, in a new room, until both show the other's video; gives the ms the doctor's part took. */
    private long call() {
        // nanoTime keeps each test's room apart on the shared portal.
        String room = "room" + System.nanoTime();
        patient = join(room, "Dr%20Lee", 0);
        // b_isPublishCrashProtection clears once local video is up, as backWaitsForLocalVideo
        // shows.
        waitFor(() -> !patient.get().b_isPublishCrashProtection);
        long start = System.nanoTime();
        doctor = join(room, "Jane", 1);
        waitFor(() -> patient.get().b_isSubscribeConnect && doctor.get().b_isSubscribeConnect);
        // Only the doctor's join until both sides are subscribed is timed.
        long took = (System.nanoTime() - start) / 1000000;
        // The flip turns a second after the first frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return took;
    }

    private static View view(ActivityController<OpentokActivity> c, int id) {
        return c.get().findViewById(id);
    }

    private static String label(ActivityController<OpentokActivity> c) {
        return ((TextView) view(c, R.id.waiting_label)).getText().toString();
    }

    /** Clicks the given button, which must finish the screen; stopping it then ends the call. */
    private static void leave(ActivityController<OpentokActivity> c, int button) {
        view(c, button).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void patientAndDoctorSeeEachOther() {
        // Each side's first frame sets off the delayed flip without holding the main thread for a second.
        assertTrue(call() < 2000);
        for (ActivityController<OpentokActivity> c : Arrays.asList(patient, doctor)) {
            assertEquals(2, ((ViewGroup) view(c, R.id.publisherview)).getChildCount());
            assertEquals(1, ((ViewGroup) view(c, R.id.subscriberview)).getChildCount());
            assertEquals(View.VISIBLE, view(c, R.id.publisherview).getVisibility());
            assertEquals(View.VISIBLE, view(c, R.id.subscriberview).getVisibility());
            assertEquals(View.VISIBLE, view(c, R.id.hangup_button).getVisibility());
            assertEquals(View.INVISIBLE, view(c, R.id.back_button).getVisibility());
        }
        // The label puts "Connected to", CRLF and the other side's name, with %20 decoded.
        assertEquals("Connected to\r\nDr Lee", label(patient));
        assertEquals("Connected to\r\nJane", label(doctor));
        leave(doctor, R.id.hangup_button);
        // The patient must see the doctor's stream end before leaving by back.
        waitFor(() -> !patient.get().b_isSubscribeConnect);
        leave(patient, R.id.back_button);
    }

    @Test
    public void backWaitsForLocalVideo() {
        // The portal stand-in answers under its own lock: holding it keeps the token back.
        synchronized (portal) {
            patient = join("room" + System.nanoTime(), "Dr", 0);
            view(patient, R.id.back_button).performClick();
            assertEquals("Please wait for local video", ShadowToast.getTextOfLatestToast());
            // Back is refused while local video is pending.
            assertFalse(patient.get().isFinishing());
        }
        waitFor(() -> !patient.get().b_isPublishCrashProtection);
        leave(patient, R.id.back_button);
    }

    @Test
    public void hangUpRatesAndTheOtherSideWaitsAgain() {
        call();
        leave(doctor, R.id.hangup_button);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate this app", shadowOf(rate).getTitle());
        // The rating dialog is built on MainActivity.instance, not on the finished call screen.
        assertEquals(MainActivity.instance, ((ContextWrapper) rate.getContext()).getBaseContext());
        waitFor(() -> !patient.get().b_isSubscribeConnect);
        assertEquals("Waiting for...\r\nDr Lee", label(patient));
        assertEquals(View.INVISIBLE, view(patient, R.id.hangup_button).getVisibility());
        assertEquals(View.VISIBLE, view(patient, R.id.back_button).getVisibility());
        assertEquals(0, ((ViewGroup) view(patient, R.id.subscriberview)).getChildCount());
        assertEquals("Remote user has disconnected", ShadowToast.getTextOfLatestToast());
        leave(patient, R.id.back_button);
    }

    @Test
    public void streamDroppedBeforeItsFirstFrameLetsBackLeave() throws InterruptedException {
        String room = "room" + System.nanoTime();
        patient = join(room, "Dr", 0);
        waitFor(() -> !patient.get().b_isPublishCrashProtection);
        synchronized (portal) { // the doctor's token waits until the loop below runs one task at a time
            doctor = join(room, "Jane", 1);
        }
        // Until the doctor publishes; the doctor leaves before the patient sees a frame.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 500 rounds; sleeping when idle lets the portal's thread answer, and single tasks
        // stop the loop just after the doctor publishes, before a frame reaches the patient.
        for (int i = 0; i < 500 && doctor.get().b_isPublishCrashProtection; i++) {
            if (looper.isIdle()) Thread.sleep(20);
            else looper.runOneTask();
        }
        doctor.get().onBackPressed();
        looper.idle();
        assertFalse(patient.get().b_isSubscribeConnect);
        leave(patient, R.id.back_button);
        // onBackPressed alone does not tear down the doctor's controller.
        doctor.pause().stop().destroy();
    }

    @Test
    public void refusedRoomShowsTimeoutError() {
        // The portal refuses this room, and the call screen starts an error screen while itself
        // staying open.
        patient = join("bad%20room", "Dr", 0);
        waitFor(() -> shadowOf(patient.get()).peekNextStartedActivity() != null);
        Intent error = shadowOf(patient.get()).getNextStartedActivity();
        ErrorActivity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        assertEquals("A timeout error has occurred", screen.errorTxt.getText().toString());
        assertFalse(patient.get().isFinishing());
    }
}
