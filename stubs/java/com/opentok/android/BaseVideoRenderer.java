// Stand-in for the video SDK, routing calls within one process: only the members this app calls.
package com.opentok.android;

import android.content.Context;
import android.view.View;

/** Shows a stream as a plain view filled with one colour. */
public class BaseVideoRenderer {

    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    final View view;
    String scale = STYLE_VIDEO_FILL;

    BaseVideoRenderer(Context context, int color) {
        view = new View(context);
        view.setBackgroundColor(color);
    }

    public void setStyle(String key, String value) {
        // Stored only: the view is never scaled, unlike the SDK's renderers.
        if (STYLE_VIDEO_SCALE.equals(key)) scale = value;
    }
}
