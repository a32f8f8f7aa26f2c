// Stand-in for the video SDK, routing calls within one process: only the members this app calls.
package com.opentok.android;

/** Microphone and loudspeaker of a session: the capturer runs while publishing, the renderer while subscribed. */
public abstract class BaseAudioDevice {

    /**
     * The SDK declares these returning boolean; here they return nothing.
     */
    public abstract void startCapturer();

    public abstract void stopCapturer();

    public abstract void startRenderer();

    public abstract void stopRenderer();
}
