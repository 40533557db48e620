/*
 * Appends the stored missed_call_number, with the time in milliseconds, to a string set in
 * app_preferences.
 */
package com.dallelio.nexgetalkclass5.app.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallelio.sshc5.R;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesHelper {

    /**
     * Records the stored missed_call_number, with the current time, in the "missed_calls" set of
     * app_preferences.
     */
    public static void storeMissedCallDetail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so a copy is changed and written
        // back.
        Set<String> missedCalls = new HashSet<>(sharedPreferences.getStringSet("missed_calls", new HashSet<>()));
        // Entries read "number,millis". With no stored number the entry starts with a comma, and
        // an identical entry in the same millisecond is kept only once.
        missedCalls.add(sharedPreferences.getString(context.getString(R.string.missed_call_number), "") + "," + System.currentTimeMillis());
        sharedPreferences.edit().putStringSet("missed_calls", missedCalls).apply();
    }
}
