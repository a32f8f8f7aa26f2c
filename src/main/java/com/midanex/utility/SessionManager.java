/*
 * Wraps one private preferences file named session, with a getter and setter per key. Getters
 * return the stored value, or false, an empty string or 0 when nothing is stored. Each setter
 * saves through apply, which updates the in-memory values at once and writes to disk in the
 * background, so a later getter in the same process sees the new value.
 */
package com.midanex.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings and PIN state, kept in SharedPreferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "session";
    private static final String KEY_AUTOLOGIN = "autologin";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    /**
     * An empty PIN means no lock: TimeoutActivity asks for a PIN only when this value is
     * non-empty.
     */
    private static final String KEY_PIN = "pin";
    private static final String KEY_REGID = "regid";
    private static final String KEY_PIN_ERRORS = "pin_errors";
    private static final String KEY_LOCKOUT = "lockout_time";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        // MODE_PRIVATE limits the file to this app.
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getAutologin() {
        return pref.getBoolean(KEY_AUTOLOGIN, false);
    }

    public void setAutologin(boolean autologin) {
        // Every setter opens its own editor, so each value is saved on its own.
        pref.edit().putBoolean(KEY_AUTOLOGIN, autologin).apply();
    }

    public String getUsername() {
        return pref.getString(KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        pref.edit().putString(KEY_USERNAME, username).apply();
    }

    public String getPassword() {
        return pref.getString(KEY_PASSWORD, "");
    }

    public void setPassword(String password) {
        pref.edit().putString(KEY_PASSWORD, password).apply();
    }

    public String getPIN() {
        return pref.getString(KEY_PIN, "");
    }

    public void setPIN(String pin) {
        pref.edit().putString(KEY_PIN, pin).apply();
    }

    /**
     * Read-only here; this class never stores a value under this key.
     */
    public String getRegistrationID() {
        return pref.getString(KEY_REGID, "");
    }

    public int getPINErrorCount() {
        return pref.getInt(KEY_PIN_ERRORS, 0);
    }

    /**
     * Stored as-is; this class neither limits nor resets the count.
     */
    public void setPINErrorCount(int count) {
        pref.edit().putInt(KEY_PIN_ERRORS, count).apply();
    }

    public long getLockoutTime() {
        return pref.getLong(KEY_LOCKOUT, 0);
    }

    /**
     * A stored time of 0, the default, is what getLockoutTime returns when no lockout was
     * recorded.
     */
    public void setLockoutTime(long time) {
        pref.edit().putLong(KEY_LOCKOUT, time).apply();
    }

    public void removeAllKeys() {
        // Clears every key in the file at once, credentials and PIN state included.
        pref.edit().clear().apply();
    }
}
