/*
 * Shows the photo just taken and lets the user keep it, retake it or cancel, then passes the
 * choice back to CaptureActivity. The JPEG bytes arrive through the static imageToShow, which
 * CaptureActivity sets before this screen starts. Keeping writes the bytes to a timestamped file
 * in a subfolder of the public Pictures directory and publishes the path in the static photoPath
 * for CameraActivity. Keep and cancel both return the custom result 1011 with a usephoto flag,
 * while retake returns RESULT_CANCELED.
 */
package com.midanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraConfirmActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Must be set before this activity starts, because onCreate decodes it without a null check.
     * Retake and cancel clear it; keep leaves it in place for CameraActivity's preview.
     */
    public static byte[] imageToShow = null;
    public static String photoPath = null;

    private Button usephotoBtn, retakeBtn, cancelBtn;
    private ImageView photoImageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.cameraconfirm_activity);

        usephotoBtn = (Button) findViewById(R.id.capture_usephotobtn);
        usephotoBtn.setOnClickListener(this);
        retakeBtn = (Button) findViewById(R.id.capture_retakebtn);
        retakeBtn.setOnClickListener(this);
        cancelBtn = (Button) findViewById(R.id.capture_cancelbtn1);
        cancelBtn.setOnClickListener(this);

        photoImageView = (ImageView) findViewById(R.id.confirmphoto_imageView);

        BitmapFactory.Options bmOption = new BitmapFactory.Options();
        bmOption.inPurgeable = true;
        bmOption.inInputShareable = true;
        bmOption.inMutable = false;
        bmOption.inSampleSize = 2;
        // inSampleSize 2 halves each side for display only; the full bytes are what gets saved.
        photoImageView.setImageBitmap(BitmapFactory.decodeByteArray(imageToShow, 0, imageToShow.length, bmOption));
    }

    @Override
    public void onClick(View v) {
        if (v == usephotoBtn) {
            photoPath = getPhotoPath();
            File file = new File(photoPath);
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                fOut.write(imageToShow);
            } catch (Exception e) {
                // The screen stays open, so the user can retake or cancel.
                Toast.makeText(CameraConfirmActivity.this, "Image could not be saved.", Toast.LENGTH_LONG).show();
                return;
            }
            // 1011 is a custom result code that CaptureActivity reads together with the "usephoto"
            // extra; it is returned only once the photo has been written.
            setResult(1011, new Intent().putExtra("usephoto", true));
            finish();
        } else if (v == retakeBtn) {
            setResult(Activity.RESULT_CANCELED);
            imageToShow = null;
            finish();
        } else if (v == cancelBtn) {

            // Cancel also answers with 1011, but with usephoto false. CaptureActivity then
            // finishes with RESULT_CANCELED instead of staying open, as it does after a retake.
            setResult(1011, new Intent().putExtra("usephoto", false));
            imageToShow = null;
            finish();

        }
    }

    public String getPhotoPath() {
        File storageDir = getDir();
        // The name is Photo_ plus the local time to the second, in the pattern yyyyMMdd_HHmmss.
        // The US locale keeps the digits ASCII.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "Photo_" + timeStamp + ".jpg";
        return storageDir.getPath() + File.separator + imageFileName;
    }

    public static File getDir() {
        File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(sdDir, "GP2U");
        if (dir.exists() == false) dir.mkdirs();
        return dir;
    }
}
