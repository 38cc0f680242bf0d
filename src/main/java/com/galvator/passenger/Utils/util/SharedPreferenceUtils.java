package com.galvator.passenger.Utils.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvator.passenger.PassengerApplication;

/**
 * The app's one preferences file. A null context falls back to the application context.
 */
public class SharedPreferenceUtils {

    private static final String NAME = "passenger_preferences";
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static SharedPreferences getPreferencesInstance(Context c) {
        return (c != null ? c : PassengerApplication.getAppContext()).getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Always the same editor (renewed only if the preferences object changes), so an edit and the
     * commit may come from separate calls.
     */
    public static SharedPreferences.Editor getEditorInstance(Context c) {
        SharedPreferences p = getPreferencesInstance(c);
        if (editor == null || p != preferences) {
            preferences = p;
            editor = p.edit();
        }
        return editor;
    }
}
