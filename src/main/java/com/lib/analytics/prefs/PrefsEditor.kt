package com.lib.analytics.prefs

import android.content.SharedPreferences

class PrefsEditor {
    private lateinit var preferences: SharedPreferences

    /**
     * Returns a new editor on each read; preferences must be initialized first.
     */
    val editor: SharedPreferences.Editor
        get() {
            val edit = preferences.edit()
            return edit
        }
}
