package com.midanex.utility;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.opentok.android.BaseAudioDevice;

/**
 * The call's audio: the microphone is read while publishing, and the call's sound plays on the
 * loudspeaker (media stream) while subscribed. Mono 16-bit PCM at 16 kHz; needs only RECORD_AUDIO.
 */
@SuppressWarnings("deprecation")
public class CustomAudioDevice extends BaseAudioDevice {

    /**
     * Samples per second. BUFFER below is 16000 / 5 * 2 = 6400 bytes.
     */
    private static final int RATE = 16000;
    // 200 ms of sound, above the platform minimum for this format.
    private static final int BUFFER = RATE / 5 * 2;

    private AudioRecord record;
    private AudioTrack track;

    public CustomAudioDevice(Context context) {
    }

    @Override
    public void startCapturer() {
        // A second start while recording is ignored.
        if (record != null) return;
        final AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, BUFFER);
        // The thread keeps its own reference r, so stopCapturer can clear the field while the
        // thread finishes.
        record = r;
        r.startRecording();
        new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[BUFFER];
                // Reads until stopCapturer stops the recorder; the sound is not sent anywhere.
                while (r.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING && r.read(buffer, 0, BUFFER) > 0) {
                }
                // Released by the reading thread after the loop ends, so release never overlaps a
                // read.
                r.release();
            }
        }.start();
    }

    @Override
    public void stopCapturer() {
        if (record == null) return;
        // Stopping ends the reading loop. The thread then releases the recorder.
        record.stop();
        record = null;
    }

    @Override
    public void startRenderer() {
        // A second start while playing is ignored.
        if (track != null) return;
        // STREAM_MUSIC plays through the loudspeaker.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, BUFFER, AudioTrack.MODE_STREAM);
        track.play();
    }

    @Override
    public void stopRenderer() {
        if (track == null) return;
        track.stop();
        track.release();
        track = null;
    }
}
