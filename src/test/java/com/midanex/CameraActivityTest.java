package com.midanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midanex.activity.CameraActivity;
import com.midanex.activity.CameraConfirmActivity;
import com.midanex.activity.CaptureActivity;
import com.midanex.activity.ErrorActivity;
import com.midanex.activity.MainActivity;
import com.midanex.activity.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class CameraActivityTest extends AppTestBase {

    @Test
    public void uploadLinkChecksTokenWithPortal() {
        // A valid token gives the camera screen, carrying the patient id and the token as extras.
        Intent ok = link(PortalServer.TOKEN);
        assertEquals(CameraActivity.class.getName(), ok.getComponent().getClassName());
        assertEquals(PortalServer.PATIENT, ok.getStringExtra("userid"));
        assertEquals(PortalServer.TOKEN, ok.getStringExtra("token"));

        // An unknown token gives an intent for the error screen instead, which shows the portal's
        // refusal.
        Intent bad = link("expired");
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, bad).setup().get();
        assertEquals("Upload token is expired or invalid", error.errorTxt.getText().toString());
    }

    @Test
    public void takenPhotoIsUploadedWithDescription() throws Exception {
        CameraActivity cam = camera();
        Dialog d = usePhoto(cam, capture(cam));
        // The on-screen preview is 320 px wide, while the picture that is sent is 640 × 480.
        assertEquals(320, shownPhoto(cam).getWidth());
        File f = new File(CameraConfirmActivity.photoPath);
        byte[] saved = Files.readAllBytes(f.toPath());
        // The expected size text is the saved file's length divided by 23·e^(−2.79) ≈ 1.412, in
        // MiB to two decimals; for example, 1,480,000 bytes gives about 1,048,000 and so 1.00.
        assertEquals(String.format("%.2f", f.length() / (23 * Math.exp(-3.1 * 0.9)) / 1048576),
                ((TextView) d.findViewById(R.id.size_txt)).getText().toString());

        d.findViewById(R.id.upload_btn).performClick();
        // Sending with no description is refused, and the dialog stays open.
        assertEquals("Please type description", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        // Lowest quality (10): a smaller picture of the same size is sent, the saved file is kept as it is.
        ((SeekBar) d.findViewById(R.id.size_seekbar)).setProgress(0);
        // Sends with the bar at its lowest and waits until the portal has answered.
        PortalServer.Upload u = upload(d, "Left knee");
        Bitmap sent = BitmapFactory.decodeByteArray(u.data, 0, u.data.length);
        assertTrue(u.data.length < saved.length);
        assertEquals(640, sent.getWidth());
        assertEquals(480, sent.getHeight());
        // Only the sent copy is recompressed; the file on the device is byte for byte the same.
        assertArrayEquals(saved, Files.readAllBytes(f.toPath()));
        assertEquals("Left knee", u.description);
        assertEquals(PortalServer.PATIENT, u.patient);
        assertEquals(PortalServer.TOKEN, u.hash);
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The portal's answer is shown in a dialog that asks whether to keep the photo.
        assertEquals("Photo uploaded for patient 1042: Left knee\n\n Save image locally?", shadowOf(answer).getMessage().toString());

        // Cancel: the photo is not kept on the device.
        answer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the negative button posts before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(f.exists());
    }

    @Test
    public void retakeKeepsCameraOpenAndCancelReturnsNoPhoto() {
        // Retake finishes the confirm screen while the capture screen stays open, so a second shot
        // can be used from that same capture screen.
        CameraActivity cam = camera();
        CaptureActivity cap = capture(cam);
        CameraConfirmActivity conf = shoot(cap);
        click(conf, R.id.capture_retakebtn);
        back(conf, cap);
        assertFalse(cap.isFinishing());
        Dialog d = usePhoto(cam, cap);
        d.findViewById(R.id.cancel_btn).performClick();
        // Cancelling the upload dialog leaves the watermark hidden.
        assertEquals(View.INVISIBLE, cam.findViewById(R.id.watermark_image).getVisibility());

        cap = capture(cam);
        conf = shoot(cap);
        // Cancel on the confirm screen makes the capture screen finish with RESULT_CANCELED.
        click(conf, R.id.capture_cancelbtn1);
        back(conf, cap);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cap).getResultCode());
        back(cap, cam);
        // No new dialog opens, the watermark shows again and no photo is displayed.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.watermark_image).getVisibility());
        assertNull(shownPhoto(cam));
    }

    @Test
    public void galleryPhotoIsTurnedUprightAndUploaded() throws Exception {
        CameraActivity cam = camera();
        click(cam, R.id.selectphoto_btn);
        ShadowActivity.IntentForResult pick = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The device's part: a landscape picture in the media store, taken with the phone turned by 90 degrees.
        final File f = new File(cam.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // Registers a provider under the "media" authority so the app's query for the picked
        // picture lands here; each query returns one row pointing at the file above, with
        // orientation 90.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(columns);
                c.newRow().add("_data", f.getPath()).add("orientation", 90);
                return c;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues v) {
                return null;
            }

            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
        // Answers the pick with an item uri: the pick intent's uri with id 7 appended.
        Intent picked = new Intent().setData(ContentUris.withAppendedId(pick.intent.getData(), 7));
        shadowOf(cam).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        // The preview is turned upright: 20 wide and 40 high.
        assertEquals(20, shownPhoto(cam).getWidth());
        assertEquals(40, shownPhoto(cam).getHeight());

        PortalServer.Upload u = upload(ShadowDialog.getLatestDialog(), "Rash");
        Bitmap sent = BitmapFactory.decodeByteArray(u.data, 0, u.data.length);
        // The uploaded bytes keep the stored 40 × 20 pixels and the orientation tag, so the
        // picture is sent as stored and not rotated.
        assertEquals(40, sent.getWidth());
        assertEquals(20, sent.getHeight());
        assertEquals("6", new ExifInterface(new ByteArrayInputStream(u.data)).getAttribute(ExifInterface.TAG_ORIENTATION));
        // After a gallery upload the answer is a toast, not the save dialog.
        assertEquals("Photo uploaded for patient 1042: Rash", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableGalleryPhotoIsNotOffered() {
        CameraActivity cam = camera();
        click(cam, R.id.selectphoto_btn);
        // The media store here holds no such picture: the query finds no row.
        ShadowActivity.IntentForResult pick = shadowOf(cam).getNextStartedActivityForResult();
        // Remembered so the test can show that no upload dialog followed.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(cam).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(pick.intent.getData(), 7)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Image could not be read", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedCameraAddsNoCamera() {
        CameraActivity cam = camera();
        // Camera permission is denied after the camera screen is up, so only the capture screen
        // meets the denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        CaptureActivity cap = capture(cam);
        // Delivers the denial as the permission callback for request 931.
        cap.onRequestPermissionsResult(931, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment tagged "Tag" is added when the camera is refused.
        assertNull(cap.getSupportFragmentManager().findFragmentByTag("Tag"));
    }

    @Test
    public void unsavedPhotoKeepsConfirmScreenOpen() throws Exception {
        CameraActivity cam = camera();
        CaptureActivity cap = capture(cam);
        // A plain file where the photo folder should be: the photo cannot be written.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GP2U");
        // Clears anything left at that path so the plain file can take its place.
        dir.delete();
        assertTrue(dir.createNewFile());
        CameraConfirmActivity conf = shoot(cap);
        click(conf, R.id.capture_usephotobtn);
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        // Saving fails, so the confirm screen stays open and the user can try again.
        assertFalse(conf.isFinishing());
        // Removes the blocking file; the assertion also shows it was still a plain file.
        assertTrue(dir.delete());
    }

    // The portal's page links to the upload screen; MainActivity checks the token with the portal.
    private static Intent link(String token) {
        // Granted first so MainActivity does not stop at its permission request.
        grantPermissions();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Acts as the page following a /maincam link with the given patient and token.
        shadowOf(main.myWebView).getWebViewClient().shouldOverrideUrlLoading(main.myWebView,
                "https://clinic.example/maincam?id=" + PortalServer.PATIENT + "&t=" + token);
        // The token check answers on another thread, so the test waits for whichever screen
        // MainActivity starts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static CameraActivity camera() {
        // Built from the intent a valid token produces, then idled so work posted during setup has
        // run.
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, link(PortalServer.TOKEN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return cam;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idles so whatever the click posted, such as starting another screen, has run before the
        // caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Builds the activity that `from` started for result, as Android would.
    private static <T extends Activity> T next(Activity from, Class<T> c, int request) {
        // Also checks that the expected screen was started with the expected request code.
        ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(c.getName(), i.intent.getComponent().getClassName());
        assertEquals(request, i.requestCode);
        T a = Robolectric.buildActivity(c, i.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    // Hands a finished activity's result back to the one that started it.
    private static void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        // Robolectric matches the child's intent with the recorded start to recover the request
        // code, then delivers the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CaptureActivity capture(CameraActivity cam) {
        click(cam, R.id.takephoto_btn);
        // The take-photo button starts the capture screen with request code 1890.
        return next(cam, CaptureActivity.class, 1890);
    }

    private static CameraConfirmActivity shoot(CaptureActivity cap) {
        click(cap, R.id.capture_takebtn);
        // The shutter button starts the confirm screen with request code 1100.
        return next(cap, CameraConfirmActivity.class, 1100);
    }

    // Takes a photo and uses it: returns the upload dialog.
    private static Dialog usePhoto(CameraActivity cam, CaptureActivity cap) {
        // Confirm returns its result to capture, and capture returns to the camera screen, which
        // then shows the upload dialog.
        CameraConfirmActivity conf = shoot(cap);
        click(conf, R.id.capture_usephotobtn);
        back(conf, cap);
        back(cap, cam);
        return ShadowDialog.getLatestDialog();
    }

    private static Bitmap shownPhoto(CameraActivity cam) {
        // Reads the bitmap behind the main photo view.
        return ((BitmapDrawable) ((ImageView) cam.findViewById(R.id.photo_image)).getDrawable()).getBitmap();
    }

    // Types the description, sends the photo and waits for the portal's answer.
    private static PortalServer.Upload upload(Dialog d, String description) {
        ((EditText) d.findViewById(R.id.description_edit)).setText(description);
        // The click opens a progress dialog, the latest one, which closes once the portal's answer
        // is handled.
        d.findViewById(R.id.upload_btn).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The portal records every upload, so the newest entry is the one just sent.
        List<PortalServer.Upload> all = portal.uploads();
        return all.get(all.size() - 1);
    }
}
