/*
 * Follows links from MainActivity's web view to the QR scanner and the pharmacy picker, then
 * checks what comes back. The scanner is fed NV21 camera frames built from a QR code drawn with
 * ZXing. Scanned text is also handed to MainActivity directly as a result intent, skipping the
 * scanner, to see how plain URLs, portal links and plain text are routed. The pharmacy test waits
 * for the picker's list to load, picks the first entry and checks the fax page that main's web
 * view then loads.
 */
package com.midanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.midanex.activity.BMIActivity;
import com.midanex.activity.LocationActivity;
import com.midanex.activity.MainActivity;
import com.midanex.activity.QRCodeActivity;
import com.midanex.activity.R;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ScanAndPharmacyTest extends AppTestBase {

    private static MainActivity startMain() {
        grantPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Follows an in-page link and returns the intent it started for a result. */
    private static Intent follow(MainActivity main, String url) {
        // Calls the web view client directly, as if the page's link were tapped; MainActivity
        // decides which screen to start.
        shadowOf(main.myWebView).getWebViewClient().shouldOverrideUrlLoading(main.myWebView, url);
        // Throws if the link started nothing for a result, since the shadow then returns null.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** A camera frame in NV21 (a blank one for null): the code's black modules on white, then neutral chroma. */
    private static byte[] frame(String text, Camera.Size size) throws Exception {
        // NV21 is a full-size luma plane followed by a half-size plane of interleaved chroma, so a
        // 640x480 frame takes 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma; the luma part is overwritten below.
        Arrays.fill(data, (byte) 128);
        // An empty BitMatrix has every module clear, giving an all-white frame with nothing to
        // decode; QRCodeWriter scales the code to the full frame size.
        BitMatrix m = text == null ? new BitMatrix(size.width, size.height)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                data[y * size.width + x] = (byte) (m.get(x, y) ? 0 : 255);
        return data;
    }

    private static void scanned(MainActivity main, String text) {
        // The qrcode link is followed each time to get a fresh request intent, and the text rides
        // in the "qrcode" extra.
        shadowOf(main).receiveResult(follow(main, "https://clinic.example/qrcode?"), Activity.RESULT_OK,
                new Intent().putExtra("qrcode", text));
    }

    @Test
    public void scannedCodeGoesBackToMain() throws Exception {
        MainActivity main = startMain();
        Intent scan = follow(main, "https://clinic.example/qrcode?");
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, scan).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.qrcode_preview);
        // Surface creation is signalled by hand to every registered callback; the scanner's camera
        // is previewing only after this, as the next assertion checks.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            c.surfaceCreated(preview.getHolder());
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Frames are built at the camera's own preview size, so their byte length matches what the
        // preview callback delivers.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A blank frame decodes to nothing, and the scanner stays open.
        shadowOf(camera).invokePreviewCallback(frame(null, size));
        assertFalse(scanner.isFinishing());
        // A frame holding the code ends the scanner with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame("HTTPS://CLINIC.EXAMPLE/ABOUT", size));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("https://CLINIC.EXAMPLE/ABOUT", shadowOf(main.myWebView).getLastLoadedUrl());

        // A second scanner on the same intent shows that back press cancels.
        QRCodeActivity other = Robolectric.buildActivity(QRCodeActivity.class, scan).setup().get();
        other.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void scannedTextIsRouted() {
        MainActivity main = startMain();
        scanned(main, "example.org?x=1");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org?x=1", view.getDataString());

        // A portal bmi link starts BMIActivity with its id, 5, as the userid extra.
        scanned(main, "https://clinic.example/bmi?id=5");
        Intent bmi = shadowOf(main).getNextStartedActivity();
        assertEquals(BMIActivity.class.getName(), bmi.getComponent().getClassName());
        assertEquals("5", bmi.getStringExtra("userid"));

        // Plain text is shown in an alert with an empty title, and main's web view loads the home
        // page again.
        scanned(main, "Ask at the front desk");
        AlertDialog alert = null;
        // All shown dialogs are searched, since the alert need not be the newest one.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && "Ask at the front desk".contentEquals(shadowOf((AlertDialog) d).getMessage()))
                alert = (AlertDialog) d;
        assertNotNull(alert);
        assertEquals("", shadowOf(alert).getTitle().toString());
        assertEquals("https://clinic.example/?is_mobile=1&is_app=1", shadowOf(main.myWebView).getLastLoadedUrl());
    }

    @Test
    public void choosingNearestPharmacyLoadsFaxAndClosesPicker() {
        MainActivity main = startMain();
        // The link carries prescription id 77 and a location; the picker loads its list
        // asynchronously, so the test waits for the adapter.
        Intent pick = follow(main, "https://clinic.example/prescription/nearest?id=77&lat=-36.7420&lng=174.7420");
        LocationActivity picker = Robolectric.buildActivity(LocationActivity.class, pick).setup().get();
        final ListView list = picker.findViewById(R.id.pharmacy_list);
        waitFor(() -> list.getAdapter() != null);
        String[] names = {"Northshore Pharmacy", "Central Pharmacy", "Harbour Chemist", "Parkside Pharmacy"};
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((Map<?, ?>) list.getAdapter().getItem(i)).get("name"));

        // Clicking the first row loads the fax page in main's web view with id 77 and pharmacy 4.
        list.performItemClick(null, 0, 0);
        String fax = "https://clinic.example/patient/prescription/fax?id=77&pharmacy=4";
        assertEquals(fax, shadowOf(main.myWebView).getLastLoadedUrl());
        WebViewClient client = shadowOf(main.myWebView).getWebViewClient();
        // Main's web view client finishing the fax page is what closes the picker.
        client.onPageFinished(main.myWebView, fax);
        assertTrue(picker.isFinishing());
    }
}
