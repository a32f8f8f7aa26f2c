/*
 * Gets a photo either from the in-app camera flow or from the system gallery, previews it with
 * letterbox bars, and uploads it with a description at a JPEG quality the user chooses. Button
 * clicks start the child activity and record the source in b_isImageFromGallery. onActivityResult
 * then loads the preview and opens the upload dialog, whose Upload button calls uploadPhoto. The
 * camera path gets its data from the confirm screen through that screen's static imageToShow and
 * photoPath, so the confirm screen must have run before a CUSTOM_REQUEST result arrives. After an
 * upload, gallery images get a toast, while camera photos get a keep-or-delete dialog.
 */
package com.midanex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.midanex.entity.ProgressRequestBody;
import com.midanex.task.APICallback;
import com.midanex.task.APIService;
import com.midanex.utility.AlertCallback;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.ImageUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import rx.Subscription;

@SuppressLint("InlinedApi")
public class CameraActivity extends TimeoutActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult to tell a result from the in-app camera flow apart
     * from one from the gallery picker.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int CUSTOM_REQUEST = 1890;
    private static final int GALLERY_REQUEST = 1889;

    private Uri mPhotoUri;
    private Button backBtn;
    private Button takephotoBtn;
    private Button selectphotoBtn;
    private ImageView watermarkImageView;
    private ImageView photoImageView;
    /**
     * Path of the photo on disk, set from either source before the upload dialog opens. The size
     * estimate, uploadPhoto and the delete in the cancel callback all read it.
     */
    private String photopathStr;
    private Bitmap photoBmp = null;
    /**
     * Set in onClick before the child activity starts and read once its result comes back. It
     * decides whether photoBmp is recycled on cancel, and whether the upload result is a toast or
     * a keep-or-delete dialog.
     */
    private boolean b_isImageFromGallery;
    private String userIDStr, securitytokenStr;

    AlertCallback callback;
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.camera_activity);
        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        takephotoBtn = (Button) findViewById(R.id.takephoto_btn);
        takephotoBtn.setOnClickListener(this);
        selectphotoBtn = (Button) findViewById(R.id.selectphoto_btn);
        selectphotoBtn.setOnClickListener(this);
        watermarkImageView = (ImageView) findViewById(R.id.watermark_image);
        photoImageView = (ImageView) findViewById(R.id.photo_image);
        // The starting intent must carry extras, since getExtras() is used without a null check.
        // Both values are passed to every upload.
        userIDStr = getIntent().getExtras().getString("userid");
        securitytokenStr = getIntent().getExtras().getString("token");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on each start and handed to the dialog in showUploadResultDialog. OK does
        // nothing, so the saved camera photo stays on disk; only Cancel acts.
        callback = new AlertCallback() {
            @Override
            public void OnOk_Click() {
            }

            @Override
            public void OnCancel_Click() {
                // Cancel removes the file saved by the confirm screen and clears the preview.
                // photoBmp is recycled only when the image came from the gallery, because camera
                // previews are never assigned to it.
                new File(photopathStr).delete();
                if (b_isImageFromGallery) {
                    photoBmp.recycle();
                    photoBmp = null;
                }
                photoImageView.setImageBitmap(null);
                watermarkImageView.setVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the upload request if the activity is destroyed after an upload was started.
        if (subscription != null)
            subscription.unsubscribe();
    }

    @Override
    public void onClick(View v) {
        if (backBtn == v) {
            finish();
        }
        if (takephotoBtn == v) {
            b_isImageFromGallery = false;
            startActivityForResult(new Intent(CameraActivity.this, CaptureActivity.class), CUSTOM_REQUEST);
        }
        if (selectphotoBtn == v) {
            b_isImageFromGallery = true;
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, GALLERY_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("requestCode = ", Integer.toString(requestCode) + " resultCode = " + Integer.toString(resultCode));

        // session timeout reported by a child activity
        if (resultCode == 1010) {
            // Passed up unchanged, so the activity that started this one sees the same timeout
            // code.
            setResult(1010);
            finish();
            return;
        }

        // RESULT_CANCELED covers a back press in the picker and a retake in the confirm screen, and
        // it is checked before requestCode, so any cancel resets the preview.
        if (resultCode == RESULT_CANCELED)
        {
            photoImageView.setImageBitmap(null);
            watermarkImageView.setVisibility(View.VISIBLE);
            hidetopbottomBar();
        } else {
            // CaptureActivity returns RESULT_OK only after the confirm screen has written the
            // photo to photoPath, and imageToShow still holds the bytes. inSampleSize 2 halves
            // each side, so a 4000x3000 capture is previewed at 2000x1500, a quarter of the
            // pixels. This bitmap is not stored in photoBmp.
            if (requestCode == CUSTOM_REQUEST && resultCode == Activity.RESULT_OK) {
                photopathStr = CameraConfirmActivity.photoPath;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = false;
                options.inSampleSize = 2;
                photoImageView.setImageBitmap(BitmapFactory.decodeByteArray(CameraConfirmActivity.imageToShow, 0, CameraConfirmActivity.imageToShow.length, options));
                photoImageView.setVisibility(View.VISIBLE);
            } else if ((requestCode == CAMERA_REQUEST || requestCode == GALLERY_REQUEST) && resultCode == RESULT_OK) {
                Uri selectedImage;
                if (null == data)
                    selectedImage = mPhotoUri;
                else
                    selectedImage = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // The file path comes from the legacy DATA column. If the query gives no cursor, no
                // such column, no row or no path, the user is told and no upload dialog opens.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(filePathColumn[0]);
                String path = columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                if (path == null) {
                    if (cursor != null)
                        cursor.close();
                    CustomAlert.showToast(this, "Image could not be read");
                    return;
                }
                photopathStr = path;

                // The view's current size is read here as the target size passed to
                // ImageUtility.decodeFile.
                int photoImageViewWidth = photoImageView.getWidth();
                int photoImageViewHeight = photoImageView.getHeight();

                cursor.close();

                // The previous gallery bitmap is freed before the new decode, so two decoded
                // photos are not held at once.
                if (photoBmp != null) {
                    photoBmp.recycle();
                    photoBmp = null;
                    System.gc();
                }
                int orientation = ImageUtility.getOrientation(this, selectedImage);
                photoBmp = ImageUtility.decodeFile(photopathStr, orientation, photoImageViewWidth, photoImageViewHeight);
                Log.d("path of image", "" + photopathStr);
                photoImageView.setImageBitmap(photoBmp);
            }

            // Runs for both sources. maketopbottomBar reads the bounds of the drawable just set,
            // so it must come after setImageBitmap. The upload dialog opens last, over the
            // finished preview.
            watermarkImageView.setVisibility(View.INVISIBLE);
            maketopbottomBar();
            System.gc();

            try {
                showPhotoDialog();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the upload dialog, which cannot be dismissed by a back press: a description field, a
     * size estimate driven by the quality seek bar, and Upload and Cancel buttons. Cancel only
     * closes the dialog; the preview stays and nothing is uploaded.
     */
    private void showPhotoDialog() throws IOException {
        final Dialog dialog = new Dialog(CameraActivity.this);
        dialog.setContentView(R.layout.upload_dialog);
        dialog.setTitle("Upload Dialog");
        dialog.setCancelable(false);

        final EditText descriptionEdit = (EditText) dialog.findViewById(R.id.description_edit);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(descriptionEdit, InputMethodManager.SHOW_IMPLICIT);

        final TextView sizeTxt = (TextView) dialog.findViewById(R.id.size_txt);
        // File.length() returns 0 when the file does not exist, which makes every estimate 0.00.
        final long sizelength = new File(photopathStr).length();
        // The first estimate uses a fixed ratio of 0.9, not the seek bar's position, and is
        // replaced once the bar moves. For a 2097152-byte file this shows 1.42.
        sizeTxt.setText(String.format("%.2f", getPhotoSize(0.9, (int) sizelength)));

        final SeekBar sizeSeekbar = (SeekBar) dialog.findViewById(R.id.size_seekbar);
        sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double ratio;
                // Progress is offset by 10 so that quality never falls below 10. The same +10 is
                // the quality uploadPhoto encodes the photo at, so the preview and the upload stay
                // in step.
                int quality = progress + 10;
                // This is float division: progress 0 gives quality 10 and a ratio of about 0.101.
                ratio = quality / 99.0f;
                double size = getPhotoSize(ratio, sizelength);
                Log.v("Size", "size=" + String.format("%d %.4f", quality, size));
                sizeTxt.setText(String.format("%.2f", size));
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });

        Button uploadBtn = (Button) dialog.findViewById(R.id.upload_btn);
        uploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty description leaves the dialog open and shows a toast. Only a non-empty
                // description starts the upload and closes the dialog.
                if (descriptionEdit.getText().toString().equals(""))
                    CustomAlert.showToast(CameraActivity.this, "Please type description");
                else {
                    uploadPhoto(descriptionEdit.getText().toString(), sizeSeekbar.getProgress() + 10);
                    dialog.dismiss();
                }
            }
        });

        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Repeats the keyboard request once the dialog is showing, because the first
                // request was made before show().
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(descriptionEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        dialog.show();
    }

    /**
     * The photo is sent re-encoded as JPEG at quality size (10..99), the quality the size preview
     * models, from a copy in the cache that keeps the original's orientation. The original file is
     * left as it is, and it is sent unchanged only if the copy cannot be made.
     */
    private void uploadPhoto(String descriptionStr, int size) {
        final ProgressDialog progressDlg = new ProgressDialog(CameraActivity.this);
        progressDlg.setMessage("Uploading...");
        progressDlg.setIndeterminate(false);
        progressDlg.setMax(100);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDlg.setCancelable(false);
        progressDlg.show();
        File file = new File(photopathStr);
        Bitmap bitmap = BitmapFactory.decodeFile(photopathStr);
        if (bitmap != null) {
            // A single cache file, overwritten by each upload.
            File resized = new File(getCacheDir(), "upload.jpg");
            try (FileOutputStream out = new FileOutputStream(resized)) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, size, out)) {
                    // Closed before the original's orientation is written into the copy.
                    out.close();
                    ExifInterface exif = new ExifInterface(resized.getPath());
                    // Bitmap.compress writes no EXIF data, so the orientation tag is copied over
                    // from the original file.
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, new ExifInterface(photopathStr).getAttribute(ExifInterface.TAG_ORIENTATION));
                    exif.saveAttributes();
                    file = resized;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Recycled whether or not the copy was written, because the upload reads only the
            // file.
            bitmap.recycle();
        }
        // Percentages reported by the request body drive the horizontal progress dialog, whose
        // maximum is 100.
        ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                progressDlg.setProgress(percentage);
            }

            @Override
            public void onError() {
            }

            @Override
            public void onFinish() {
            }
        });


        // The result comes back through the callback set next. The String variant closes the
        // progress dialog and shows the result; the JsonObject and JsonArray variants do nothing.
        subscription = APIService.getInstance().uploadPhoto(descriptionStr, userIDStr, securitytokenStr, fileBody);
        APIService.getInstance().setOnCallback(new APICallback() {
            @Override
            public void doNext(JsonObject result) {
            }

            @Override
            public void doNext(JsonArray result) {
            }

            @Override
            public void doNext(String result) {
                progressDlg.dismiss();
                showUploadResultDialog(result);
            }

            @Override
            public void doError(Throwable e) {
                // On error the progress dialog is closed and the user is told.
                progressDlg.dismiss();
                CustomAlert.showToast(CameraActivity.this, "Upload failed");
            }

            @Override
            public void doCompleted() {
            }
        });
    }

    // Estimated size in MB of the photo at the given quality ratio.
    private double getPhotoSize(double ratio, long length) {
        // length is divided by 23·e^(-3.1·ratio) and then by 1048576. For a 2097152-byte file:
        // ratio 0.9 gives a divisor of about 1.413, so 1.42; quality 99 (ratio 1.0) gives about
        // 1.036, so 1.93; quality 10 (ratio about 0.101) gives about 16.8, so 0.12. A higher ratio
        // gives a smaller divisor and a larger estimate.
        double denominator = Math.pow(Math.E, -3.1 * ratio) * 23.0;
        return length / denominator / 1048576.0f;
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Always 0, so maketopbottomBar subtracts nothing for a status bar.
     */
    public int getStatusBarHeight() {
        return 0;
    }

    public void maketopbottomBar() {
        int screen_height = this.getScreenHeight();
        int screen_width = this.getScreenWidth();
        int layout_width = photoImageView.getDrawable().getBounds().width();
        int layout_height = photoImageView.getDrawable().getBounds().height();

        // Each bar gets half of the height left over after a 55dp allowance and the image scaled
        // to screen width. Example: a 1080x1920 screen at 480 dpi (55dp = 165px) with a 1500x2000
        // drawable gives an image height of 1080·2000/1500 = 1440, so each bar is (1920 − 0 − 165
        // − 1440)/2 = 157 px. The steps use integer division.
        int w = (screen_height - this.getStatusBarHeight() - (int) convertDpToPixel(55, this) - (screen_width * layout_height) / layout_width) / 2;

        ImageView topimgView = (ImageView) findViewById(R.id.topimageView);
        ImageView bottomimgView = (ImageView) findViewById(R.id.bottomimageView);

        topimgView.setVisibility(View.VISIBLE);
        bottomimgView.setVisibility(View.VISIBLE);

        topimgView.getLayoutParams().height = w;
        bottomimgView.getLayoutParams().height = w;
    }

    public void hidetopbottomBar() {
        ImageView topimgView = (ImageView) findViewById(R.id.topimageView);
        ImageView bottomimgView = (ImageView) findViewById(R.id.bottomimageView);

        topimgView.setVisibility(View.INVISIBLE);
        bottomimgView.setVisibility(View.INVISIBLE);
    }

    public float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi/160 is the scale factor: 160 dpi gives 1.0 and 480 dpi gives 3.0, so 55dp
        // becomes 165px at 480 dpi.
        return dp * (metrics.densityDpi / 160f);
    }

    public void showUploadResultDialog(String msg) {
        // Gallery images exist elsewhere already, so they get only a toast. Camera photos were
        // saved by the confirm screen, so the user is asked whether to keep them; Cancel runs the
        // callback from onStart, which deletes the file.
        if (b_isImageFromGallery)
            CustomAlert.showToast(this, msg);
        else {
            String str = String.format("%s\n\n Save image locally?", msg);
            CustomAlert.showCustomDialogwithCancelbtn(this, callback, str);
        }
    }
}
