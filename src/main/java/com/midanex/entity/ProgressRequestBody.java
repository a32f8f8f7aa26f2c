/*
 * Streams a file as an image/jpeg request body in 2048-byte chunks and reports upload progress to
 * a listener. writeTo runs on whatever thread writes the body, so every callback is posted to the
 * main thread through a Handler. onError is posted only when the file can't be opened; otherwise a
 * percentage follows each chunk and onFinish follows the last.
 */
package com.midanex.entity;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {

    /**
     * Each progress callback covers at most this many bytes.
     */
    private static final int CHUNK_SIZE = 2048;

    private final File mFile;
    private final UploadCallbacks mListener;

    /**
     * Every method is called on the main thread, so implementations may touch views.
     */
    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(File file, UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/jpeg");
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The total is read once here; it is also the divisor for the percentages.
        final long total = mFile.length();
        byte[] buffer = new byte[CHUNK_SIZE];
        Handler handler = new Handler(Looper.getMainLooper());
        long sent = 0;
        FileInputStream in;
        try {
            in = new FileInputStream(mFile);
        } catch (IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError();
                }
            });
            // The exception is rethrown after the error is posted, so the upload still fails for
            // its caller.
            throw e;
        }
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                sent += read;
                // Multiplying before dividing, in long, keeps precision. For a 5000-byte file the
                // steps are 100*2048/5000 = 40, then 81, then 100. An empty file never enters the
                // loop, so there is no division by zero.
                final int percentage = (int) (100 * sent / total);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onProgressUpdate(percentage);
                    }
                });
            }
        } finally {
            // The stream is closed even when writing to the sink throws; an exception there skips
            // onFinish.
            in.close();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFinish();
            }
        });
    }
}
