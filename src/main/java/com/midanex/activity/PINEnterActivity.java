/*
 * Guards the app behind a stored PIN entered on an on-screen keyboard, with the system keyboard
 * hidden and back disabled. A correct PIN closes the screen and clears the failure state. Wrong
 * PINs are counted in SessionManager, and from the third one entries are refused for 30 seconds.
 * Reset, after confirmation, wipes every stored key and closes with result code 1010.
 */
package com.midanex.activity;

import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;

import com.midanex.utility.AlertCallback;
import com.midanex.utility.CustomAlert;
import com.midanex.utility.SessionManager;
import com.midanex.view.BasicOnKeyboardActionListener;
import com.midanex.view.CustomKeyboardView;

import java.util.Date;

public class PINEnterActivity extends AppCompatActivity {

    private Keyboard mKeyboard;
    private CustomKeyboardView mKeyboardView;
    EditText pinenterEdit;
    private static String TAG = "Settting";
    SessionManager sharedManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pinenter_activity);

        pinenterEdit = (EditText) findViewById(R.id.pinenterpin_edit);

        mKeyboard = new Keyboard(this, R.xml.keyboard);
        mKeyboardView = (CustomKeyboardView) findViewById(R.id.keyboard_view);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setOnKeyboardActionListener(new BasicOnKeyboardActionListener(this));
        mKeyboardView.setPreviewEnabled(true);
        // Keeps the system keyboard hidden so only the custom keyboard view takes input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        sharedManager = new SessionManager(this);
    }

    AlertCallback callback;
    @Override
    public void onStart() {
        super.onStart();

        // The callback is built in onStart, so onReset depends on onStart having run. OK wipes the
        // stored data and returns 1010; Cancel changes nothing.
        callback = new AlertCallback() {
            @Override
            public void OnOk_Click() {
                sharedManager.removeAllKeys();
                setResult(1010);
                finish();
            }

            @Override
            public void OnCancel_Click() { }
        };
    }

    /**
     * Left empty, so the back key cannot skip the PIN check.
     */
    @Override
    public void onBackPressed() { }

    public void onReset() {
        Log.e(TAG, "Clicked Reset Key");
        String resetMsg =
                "This will permanently delete your username, password and PIN the exit the application.\n\n" +
                "You will then need to complete the registration process again.\n\n" +
                "This action can not be undone.\n\n" +
                "Press cancel to keep your settings or the reset button to continue...";
        CustomAlert.showCustomDialogwithCancelbtn(this, callback, resetMsg);
    }

    public void onLogin() {
        long date = new Date().getTime();
        long lockoutTime = sharedManager.getLockoutTime();
        int errorCount = sharedManager.getPINErrorCount();
        String PINStr = sharedManager.getPIN();


        // Entry is refused only with three or more failures and an expiry still in the future; the
        // remaining time is floored to whole seconds, e.g. 12,500 ms shows 12.
        if (errorCount >= 3 && lockoutTime > date) {
            String alertMsg = String.format("You are locked out for the next %d seconds", (lockoutTime - date) / 1000);
            CustomAlert.showCustomDialog(this, alertMsg, true);
        }
        else if (pinenterEdit.getText().toString().equals(PINStr)) {
            sharedManager.setPINErrorCount(0);
            sharedManager.setLockoutTime(0);
            finish();
        }
        else {
            // Every wrong PIN stores an expiry 30 seconds ahead, but the lockout applies only once
            // the count reaches 3. The count is not reset when a lockout expires, so a count of 2
            // becomes 3 and locks, and a later wrong PIN makes it 4 and locks again.
            errorCount++;
            if(errorCount >= 3) {
                String msg = String.format("Wrong PIN. You are now locked out for %d seconds", 30);
                CustomAlert.showCustomDialog(this, msg, true);
            } else {
                CustomAlert.showCustomDialog(this, "Wrong PIN. Please try again", true);
            }
            sharedManager.setPINErrorCount(errorCount);
            sharedManager.setLockoutTime(date + 30000);
        }
        // The field is cleared after every attempt, including refused ones.
        pinenterEdit.setText("");
    }
}
