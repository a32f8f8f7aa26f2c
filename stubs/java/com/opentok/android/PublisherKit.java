// Stand-in for the video SDK, routing calls within one process: only the members this app calls.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PublisherKit {

    public interface PublisherListener {
        void onStreamCreated(PublisherKit publisher, Stream stream);

        void onStreamDestroyed(PublisherKit publisher, Stream stream);

        void onError(PublisherKit publisher, OpentokError error);
    }

    final BaseVideoRenderer renderer;
    String name;
    PublisherListener listener;

    PublisherKit(Context context) {
        renderer = new BaseVideoRenderer(context, Color.DKGRAY);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublisherListener(PublisherListener listener) {
        this.listener = listener;
    }

    public void setStyle(String key, String value) {
        renderer.setStyle(key, value);
    }

    /**
     * A plain dark grey view; unlike the SDK, no camera frames are captured or shown.
     */
    public View getView() {
        return renderer.view;
    }
}
