// Stand-in for the camera library: a button that shows the flash mode as text.
package com.github.florent37.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Shows the mode as text; the library's view shows icons.
 */
public class FlashSwitchView extends Button {

    public FlashSwitchView(Context context) {
        super(context);
    }

    public FlashSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayFlashAuto() {
        setText("AUTO");
    }

    public void displayFlashOn() {
        setText("ON");
    }

    public void displayFlashOff() {
        setText("OFF");
    }
}
