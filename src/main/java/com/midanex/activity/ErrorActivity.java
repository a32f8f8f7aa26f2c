/*
 * Shows the text from the required errorMsg extra. On Retry or back it finishes with RESULT_OK and
 * a reconnect extra for the caller. reconnect is 0 only when the text shown exactly equals the
 * token-expiry message, and 1 for any other text.
 */
package com.midanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ErrorActivity extends AppCompatActivity {
    public TextView errorTxt;

    public Button retryBtn;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.error_activity);

        String errorMsg = getIntent().getExtras().getString("errorMsg");
        this.errorTxt = (TextView) findViewById(R.id.errortxtView);
        this.errorTxt.setText(errorMsg);

        this.retryBtn = (Button)findViewById(R.id.retry_button);
        this.retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check uses the text on screen, not the extra, so a change made through
                // setErrorText also changes the reconnect value. onBackPressed repeats the same
                // rule.
                if (!errorTxt.getText().toString().equals("Upload token is expired or invalid")) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("reconnect", 1));
                } else {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("reconnect", 0));
                }
                finish();
            }
        });
    }

    /**
     * Usable only after onCreate has set errorTxt.
     */
    public void setErrorText(String errorMsg)
    {
        this.errorTxt.setText(errorMsg);
    }

    @Override
    public void onBackPressed() {
        if (!errorTxt.getText().toString().equals("Upload token is expired or invalid")) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("reconnect", 1));
        } else {
            setResult(Activity.RESULT_OK, new Intent().putExtra("reconnect", 0));
        }
        finish();
    }
}
