/*
 * Opens the camera in onResume and releases it in onPause, and starts the preview only once both a
 * camera and a drawing surface exist. Whichever of the two arrives second calls startPreview. Each
 * preview frame is decoded on its own; a frame without a code is dropped, and the first decoded
 * text is set as the result before the screen finishes.
 */
package com.midanex.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames; the first QR code found goes back as RESULT_OK
 * with the "qrcode" extra. Back returns RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class QRCodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Non-null only between onResume and onPause.
     */
    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Tracks the surface's lifetime, which is separate from the activity's, so onResume knows
     * whether it can start the preview at once.
     */
    private boolean hasSurface;
    /**
     * One reader is reused for every frame.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.qrcode_activity);
        holder = ((SurfaceView) findViewById(R.id.qrcode_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview later.
        if (hasSurface) startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The frame callback is cleared before release so no frame is delivered to a released
        // camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        hasSurface = true;
        // Covers the case where the surface appears after onResume has opened the camera.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read per frame, so the luminance source always matches the buffer's
        // dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Uses the whole frame with no crop or flip; the source reads the first width×height bytes
        // as luminance, which is the Y plane of the default NV21 preview format.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // A frame without a readable code throws ReaderException, caught below.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("qrcode", text));
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame: wait for the next one
        }
    }
}
