/*
 * Turns key presses from the PIN keyboard into edits of the PIN screen's field, and calls into
 * that screen for done and cancel. Every other keyboard event is ignored.
 */
package com.midanex.view;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.widget.EditText;

import com.midanex.activity.PINEnterActivity;
import com.midanex.activity.R;

/**
 * Keys of res/xml/keyboard.xml: a digit types into the PIN field, delete removes the last digit,
 * done logs in and cancel resets.
 */
public class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
    /**
     * Kept for the listener's whole life so each key can reach the field and the activity's
     * actions.
     */
    private final PINEnterActivity mTargetActivity;

    public BasicOnKeyboardActionListener(PINEnterActivity targetActivity) {
        mTargetActivity = targetActivity;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Looks the field up on every key; the returned Editable is live, so edits show at once.
        Editable pin = ((EditText) mTargetActivity.findViewById(R.id.pinenterpin_edit)).getText();
        // Codes are compared as characters, so a key sending 55 falls in range and appends '7'.
        if (primaryCode >= '0' && primaryCode <= '9') {
            pin.append((char) primaryCode);
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // Does nothing on an empty field, so repeated deletes never cut below zero length.
            if (pin.length() > 0) pin.delete(pin.length() - 1, pin.length());
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            // Checking the typed PIN is left to the activity.
            mTargetActivity.onLogin();
        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            mTargetActivity.onReset();
        }
    }

    @Override
    public void onPress(int primaryCode) { }

    @Override
    public void onRelease(int primaryCode) { }

    @Override
    public void onText(CharSequence text) { }

    @Override
    public void swipeLeft() { }

    @Override
    public void swipeRight() { }

    @Override
    public void swipeDown() { }

    @Override
    public void swipeUp() { }
}
