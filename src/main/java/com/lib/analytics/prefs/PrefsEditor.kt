package com.lib.analytics.prefs

import android.content.SharedPreferences

class PrefsEditor(private val preferences: SharedPreferences) {
    /**
     * Returns a new editor on each read.
     */
    val editor: SharedPreferences.Editor
        get() = preferences.edit()
}
