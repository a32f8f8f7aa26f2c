// Stand-in for the camera library: a fragment with a plain preview and a stand-in camera device.
package com.github.florent37.camerafragment;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment extends Fragment {

    // Flash modes in toggle order; the configuration's flash mode picks the first one.
    private static final int FLASH_AUTO = 0, FLASH_ON = 1, FLASH_OFF = 2;

    private int flashMode;
    private boolean front;
    private CameraFragmentStateListener stateListener;

    public static CameraFragment newInstance(Configuration configuration) {
        CameraFragment fragment = new CameraFragment();
        fragment.flashMode = configuration.flashMode % 3;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preview is a plain dark view, with no live camera frames, unlike the library.
        View preview = new View(getActivity());
        preview.setBackgroundColor(Color.rgb(20, 20, 20));
        return preview;
    }

    public void setStateListener(CameraFragmentStateListener listener) {
        stateListener = listener;
        notifyFlash();
    }

    public void toggleFlashMode() {
        flashMode = (flashMode + 1) % 3;
        notifyFlash();
    }

    private void notifyFlash() {
        if (stateListener == null) return;
        if (flashMode == FLASH_AUTO) stateListener.onFlashAuto();
        else if (flashMode == FLASH_ON) stateListener.onFlashOn();
        else stateListener.onFlashOff();
    }

    public void switchCameraTypeFrontBack() {
        front = !front;
        if (stateListener == null) return;
        if (front) stateListener.onCurrentCameraFront();
        else stateListener.onCurrentCameraBack();
    }

    /**
     * No camera is opened. Each capture draws a 640 by 480 JPEG at quality 90, green with a white
     * circle for the back camera or blue for the front. It writes the image and reports it as a
     * photo, so video is never recorded.
     */
    public void takePhotoOrCaptureVideo(CameraFragmentResultListener listener, String directoryPath, String fileName) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(front ? Color.rgb(40, 60, 120) : Color.rgb(30, 90, 60));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(320, 240, 120, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        byte[] bytes = out.toByteArray();

        File file = directoryPath != null && fileName != null ? new File(directoryPath, fileName)
                : new File(getActivity().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        listener.onPhotoTaken(bytes, file.getPath());
    }
}
