// Stand-in for the video SDK, routing calls within one process: only the members this app calls.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class SubscriberKit {

    public interface SubscriberListener {
        void onConnected(SubscriberKit subscriber);

        void onDisconnected(SubscriberKit subscriber);

        void onError(SubscriberKit subscriber, OpentokError error);
    }

    final BaseVideoRenderer renderer;
    final Stream stream;
    SubscriberListener listener;

    SubscriberKit(Context context, Stream stream) {
        renderer = new BaseVideoRenderer(context, Color.BLACK);
        this.stream = stream;
    }

    public void setSubscriberListener(SubscriberListener listener) {
        this.listener = listener;
    }

    public BaseVideoRenderer getRenderer() {
        return renderer;
    }

    public void setStyle(String key, String value) {
        renderer.setStyle(key, value);
    }

    /**
     * A plain black view; unlike the SDK, no remote video is received or drawn.
     */
    public View getView() {
        return renderer.view;
    }

    public Stream getStream() {
        return stream;
    }
}
