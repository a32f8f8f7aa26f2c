/*
 * Fills the four controls from the stored values when created, and writes all four back only when
 * the save button is pressed, then closes. Leaving the screen any other way keeps the stored
 * values unchanged.
 */
package com.midanex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.midanex.utility.SessionManager;

/**
 * Autologin on/off, username, password and PIN, shown from and saved through SessionManager.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    CheckBox autologinCheck;
    EditText usernameEdit, passwordEdit, pinEdit;
    Button saveBtn;
    SessionManager sharedManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // All reads and writes go through this one SessionManager for the screen's lifetime.
        sharedManager = new SessionManager(this);

        autologinCheck = (CheckBox) findViewById(R.id.autologin_check);
        usernameEdit = (EditText) findViewById(R.id.username_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        pinEdit = (EditText) findViewById(R.id.pin_edit);
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);

        // Values never saved come back as false or empty strings, so a fresh install shows
        // autologin off and blank fields.
        autologinCheck.setChecked(sharedManager.getAutologin());
        usernameEdit.setText(sharedManager.getUsername());
        passwordEdit.setText(sharedManager.getPassword());
        pinEdit.setText(sharedManager.getPIN());
    }

    @Override
    public void onClick(View v) {
        if (v == saveBtn) {
            sharedManager.setAutologin(autologinCheck.isChecked());
            sharedManager.setUsername(usernameEdit.getText().toString());
            sharedManager.setPassword(passwordEdit.getText().toString());
            // Saving an empty PIN turns the PIN lock off, because TimeoutActivity asks for a PIN
            // only when the stored one is non-empty.
            sharedManager.setPIN(pinEdit.getText().toString());
            // Closes only after all four values are handed to SessionManager.
            finish();
        }
    }
}
