/*
 * Runs the live camera screen. It checks the camera permission, places a CameraFragment from the
 * camerafragment library into capture_layout, and wires the swap, flash, take and cancel controls
 * to it. A taken photo's bytes are put into CameraConfirmActivity's static imageToShow before that
 * screen starts. The confirm screen's answer is turned into RESULT_OK or RESULT_CANCELED for
 * CameraActivity. cameraFragment stays null until addCamera runs, either in onCreate when the
 * permission is already held or in onRequestPermissionsResult once it is granted.
 */
package com.midanex.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.github.florent37.camerafragment.CameraFragment;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateListener;
import com.github.florent37.camerafragment.widgets.FlashSwitchView;
import com.midanex.view.VerticalSeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CaptureActivity extends AppCompatActivity  implements View.OnClickListener {

    /**
     * Request code for the camera permission prompt. onRequestPermissionsResult does not check it,
     * because this activity makes only this one request.
     */
    private static final int REQUEST_CAMERA_PERMISSIONS = 931;


    private RelativeLayout mLayout;
    private Button swapBtn, cancelBtn, takeBtn;
    public FlashSwitchView flashSwitch;
    private VerticalSeekBar torchSeekbar;

    CameraFragment cameraFragment;
    /**
     * Kept as a field, so each addCamera call sets the same four values on the same builder before
     * building.
     */
    final Configuration.Builder builder = new Configuration.Builder();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.capture_activity);

        swapBtn = (Button)findViewById(R.id.capture_swapbtn);
        swapBtn.setOnClickListener(this);
        takeBtn = (Button)findViewById(R.id.capture_takebtn);
        takeBtn.setOnClickListener(this);
        cancelBtn = (Button)findViewById(R.id.capture_cancelbtn);
        cancelBtn.setOnClickListener(this);

        flashSwitch = (FlashSwitchView) findViewById(R.id.capture_flashswitch);
        flashSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flash icon is not changed here; the state listener set in addCamera updates
                // it when the fragment reports the new mode.
                if (cameraFragment != null)
                    cameraFragment.toggleFlashMode();
            }
        });

        mLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        // A vertical seek bar with a maximum of 16 is added in code, with margins of 15px left and
        // 200px top and bottom. It is kept invisible, and its listener does nothing.
        torchSeekbar = new VerticalSeekBar(this);
        torchSeekbar.setMax(16);
        mLayout.addView(torchSeekbar);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(15, 200, 0, 200);
        torchSeekbar.setLayoutParams(params);

        torchSeekbar.setVisibility(View.INVISIBLE);

        torchSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            }
        });

        int currentapiVersion = Build.VERSION.SDK_INT;

        // Above JELLY_BEAN the permission is checked at runtime and requested if it is missing;
        // the camera is then added from onRequestPermissionsResult. On older versions addCamera
        // runs at once.
        if (currentapiVersion > Build.VERSION_CODES.JELLY_BEAN) {
            String[] permissionsNeeded = {Manifest.permission.CAMERA};
            List<String> permissionList = new ArrayList<>();

            for (String permission : permissionsNeeded) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                    permissionList.add(permission);
            }
            if (!permissionList.isEmpty())
                ActivityCompat.requestPermissions(this,
                        permissionList.toArray(new String[permissionList.size()]),
                        REQUEST_CAMERA_PERMISSIONS);
            else
                addCamera();
        } else
            addCamera();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the confirm screen's custom 1011 ends this screen: usephoto true becomes RESULT_OK
        // and false becomes RESULT_CANCELED. Any other result, such as RESULT_CANCELED after a
        // retake or a back press on that screen, leaves this screen open for another shot. The
        // request code 1100 is not checked.
        if (resultCode == 1011) {
            if (data.getExtras().getBoolean("usephoto") == true)
                setResult(RESULT_OK);
            else
                setResult(RESULT_CANCELED);

            finish();
        }
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    private void addCamera() {

        builder
                .setCamera(7)
                .setMediaQuality(13)
                .setFlashMode(2)
                .setMediaAction(101);

        // replace() removes any fragment already in capture_layout, so a second addCamera call
        // still leaves a single camera fragment there.
        cameraFragment = CameraFragment.newInstance(builder.build());
        final String fragmentTAG = "Tag";
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.capture_layout, cameraFragment, fragmentTAG)
                .commit();

        // The listener only keeps the flash icon in step with the fragment's flash mode; every
        // other callback is empty.
        cameraFragment.setStateListener(new CameraFragmentStateListener() {
            @Override
            public void onCurrentCameraBack() {
            }

            @Override
            public void onCurrentCameraFront() {
            }

            @Override
            public void onFlashAuto() {
                flashSwitch.displayFlashAuto();
            }

            @Override
            public void onFlashOn() {
                flashSwitch.displayFlashOn();
            }

            @Override
            public void onFlashOff() {
                flashSwitch.displayFlashOff();
            }

            @Override
            public void onCameraSetupForPhoto() {
            }

            @Override
            public void onCameraSetupForVideo() {
            }

            @Override
            public void shouldRotateControls(int degrees) {
            }

            @Override
            public void onRecordStatePhoto() {
            }

            @Override
            public void onRecordStateVideoReadyForRecord() {
            }

            @Override
            public void onRecordStateVideoInProgress() {
            }

            @Override
            public void onStartVideoRecord(File outputFile) {
            }

            @Override
            public void onStopVideoRecord() {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera is added only when the permission was granted. The result array is empty when
        // the request was interrupted.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            addCamera();
    }

   @Override
    public void onClick(View v) {
        if(v == swapBtn)
        {
            // cameraFragment is null until the permission flow has run addCamera, and stays null
            // if the camera permission was denied. The swap and take buttons check for this.
            if(cameraFragment != null) {
                cameraFragment.switchCameraTypeFrontBack();
            }
        }
        else if(v == takeBtn && cameraFragment != null)
        {
            cameraFragment.takePhotoOrCaptureVideo(new CameraFragmentResultListener() {
                @Override
                public void onVideoRecorded(String outputFilePath) {
                }

                @Override
                public void onPhotoTaken(byte[] bytes, String filePath) {
                    // Set before the confirm screen starts, because that screen decodes these
                    // bytes in its onCreate.
                    CameraConfirmActivity.imageToShow = bytes;

                    Intent intent = new Intent(CaptureActivity.this, CameraConfirmActivity.class);
                    startActivityForResult(intent, 1100);
                }
            }, null, null);
        }
       else if(v == cancelBtn)
       {
           // Cancel sends RESULT_CANCELED straight to CameraActivity, which resets its preview.
           setResult(RESULT_CANCELED);
           finish();
       }
    }
}
