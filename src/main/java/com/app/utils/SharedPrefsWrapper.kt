/*
 * Wraps SharedPreferences so that typed reads return the caller's default instead of throwing.
 * Each getter goes through readValue, which checks for the key and catches exceptions from the
 * underlying getter, such as a stored type mismatch. edit and contains pass straight through.
 */
package com.app.utils

import android.content.SharedPreferences

/**
 * SharedPreferences 的“防崩溃”包装类。
 * SharedPreferences Wrapper for preventing crashes.
 */
class SharedPrefsWrapper(private val prefs: SharedPreferences) {
    /**
     * Writes bypass the fallback logic, and callers must apply or commit the returned editor
     * themselves.
     */
    fun edit(): SharedPreferences.Editor {
        return prefs.edit()
    }

    operator fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return readValue(key, defaultValue) { sp: SharedPreferences, k: String, d: Boolean ->
            sp.getBoolean(k, d)
        }
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        return readValue(key, defaultValue) { sp: SharedPreferences, k: String, d: Float ->
            sp.getFloat(k, d)
        }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return readValue(key, defaultValue) { sp: SharedPreferences, k: String, d: Int -> sp.getInt(k, d) }
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return readValue(key, defaultValue) { sp: SharedPreferences, k: String, d: Long ->
            sp.getLong(k, d)
        }
    }

    /**
     * A null stored string is replaced by the default, so the result is never null.
     */
    fun getString(key: String, defaultValue: String): String {
        return readValue(key, defaultValue) { sp: SharedPreferences, k: String, d: String ->
            sp.getString(
                k, d
            ) ?: d
        }
    }

    /**
     * Returns [defaultValue] when the key is missing or reading it fails.
     */
    fun <T> readValue(key: String, defaultValue: T, caller: (SharedPreferences, String, T) -> T): T {
        // A missing key returns the default without calling the getter; a key stored as a String
        // but read through getInt throws ClassCastException, which is caught and yields
        // defaultValue.
        return if (prefs.contains(key)) {
            try {
                caller(prefs, key, defaultValue)
            } catch (e: Exception) {
                defaultValue
            }
        } else {
            defaultValue
        }
    }
}
