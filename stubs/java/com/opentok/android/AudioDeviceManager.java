// Stand-in for the video SDK, routing calls within one process: only the members this app calls.
package com.opentok.android;

/** Holds the audio device that sessions built afterwards use. */
public class AudioDeviceManager {

    private static BaseAudioDevice device;

    public static void setAudioDevice(BaseAudioDevice audioDevice) {
        device = audioDevice;
    }

    public static BaseAudioDevice getAudioDevice() {
        return device;
    }
}
