package com.midanex.activity;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.midanex.utility.SessionManager;

/**
 * Base of the screens behind the PIN lock. When a PIN is stored and the app starts cold or comes
 * back after more than five minutes away, the PIN screen is started for result with request code
 * 4.
 */
public class TimeoutActivity extends AppCompatActivity {
    /**
     * 5 * 60 * 1000 = 300000 ms.
     */
    private static final long TIMEOUT = 5 * 60 * 1000;
    private static final int PINENTER_REQUEST = 4;

    // When the app's last screen went away; 0 until then, so a cold start asks for the PIN.
    private static long leftTime = 0;

    @Override
    protected void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        // On a cold start this is now - 0, which is always past the timeout.
        if (!new SessionManager(this).getPIN().equals("") && now - leftTime > TIMEOUT)
            startActivityForResult(new Intent(this, PINEnterActivity.class), PINENTER_REQUEST);
        // leftTime is static and shared by every subclass. Moving between them pauses one and
        // resumes the next well inside the timeout.
        leftTime = now;
    }

    @Override
    protected void onPause() {
        super.onPause();
        leftTime = System.currentTimeMillis();
    }
}
