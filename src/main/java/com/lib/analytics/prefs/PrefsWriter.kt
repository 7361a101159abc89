/*
 * Writes one string into the ew_analytics preferences, and apply saves it to disk in the
 * background.
 */
package com.lib.analytics.prefs

import android.content.Context

object PrefsWriter {
    internal fun saveString(context: Context, key: String, value: String) {
        val preferences = context.getSharedPreferences("ew_analytics", Context.MODE_PRIVATE)
        val edit = preferences.edit()
        edit.putString(key, value)
        edit.apply()
    }
}
