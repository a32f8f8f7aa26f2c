/*
 * Passes its layout attributes straight to KeyboardView and adds no behaviour, so it can be named
 * in a layout.
 */
package com.midanex.view;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The PIN screen's on-screen keyboard.
 */
public class CustomKeyboardView extends KeyboardView {

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
