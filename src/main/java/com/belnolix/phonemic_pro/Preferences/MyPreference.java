/*
 * Keeps two app settings in a private SharedPreferences file: the recording rate as an int and the
 * tutorial flag as a string. Callers get the shared instance through getInstance. Each setter
 * queues its write with apply, and a getter called right after already sees the new value in
 * memory.
 */
package com.belnolix.phonemic_pro.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the recording rate and whether the tutorial has been shown.
 */
public class MyPreference {

    /**
     * The preference file name; changing it would start every user over with the defaults.
     */
    private static final String NAME = "MyPreference";
    private static final String KEY_FREQUENCY = "frequency";
    private static final String KEY_FIRST_OPEN = "check_first_open";
    private static MyPreference instance;
    private final SharedPreferences preferences;

    private MyPreference(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * One instance over the app's preference file; a new one only when that file's object
     * changes.
     */
    public static synchronized MyPreference getInstance(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Compared by identity. Context.getSharedPreferences hands back the same object for a name
        // within a process, so the cached instance is normally kept and is rebuilt only if a
        // different object comes back.
        if (instance == null || instance.preferences != preferences) {
            instance = new MyPreference(preferences);
        }
        return instance;
    }

    public void setFrequency(int frequency) {
        preferences.edit().putInt(KEY_FREQUENCY, frequency).apply();
    }

    /**
     * 0 when no rate was ever stored.
     */
    public int getFrequency() {
        // MicrophoneService reads this 0 as the sign to fall back to its own default rate.
        return preferences.getInt(KEY_FREQUENCY, 0);
    }

    public void set_check_first_open(String value) {
        preferences.edit().putString(KEY_FIRST_OPEN, value).apply();
    }

    /**
     * "false" until the tutorial has been shown once.
     */
    public String get_check_first_open() {
        // The flag is stored as text, so callers compare strings rather than booleans.
        return preferences.getString(KEY_FIRST_OPEN, "false");
    }
}
