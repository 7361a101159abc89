/*
 * Caches one typed value stored under prefName in the policy SharedPreferences file. get calls
 * load, which reads storage only until the initialized flag is set and returns the cache after
 * that. When the key is missing, load writes defaultProvider's result, or the constructor default,
 * back to storage. set writes only when the value differs from the cache or nothing has been
 * initialized yet.
 */
package com.app.prefs

import android.content.Context
import com.app.utils.PolicyPrefsProvider
import org.json.JSONArray
import org.json.JSONObject

/**
 * 保存在 Pref 文件中的单个数值。
 *
 * @param defaultProvider 默认值提供时机，不是每次get的时候，而是第一次get的时候，如果确实是当前存储没有数值。
 */
class PrefValue<T>(
    private val context: Context,
    private val prefName: String,
    defaultValue: T,
    private val defaultProvider: (()-> T)? = null) {

    /**
     * Holds the last value read or written, and starts as the constructor default.
     */
    private var cachedValue: T = defaultValue
    /**
     * Once true, load skips storage, so later edits to the file by other code are not seen here.
     */
    private var initialized: Boolean = false

    /**
     * 返回当前的数值
     */
    fun get(): T {
        val loadedValue = load(cachedValue)
        if (loadedValue != cachedValue) {
            cachedValue = loadedValue
        }
        return cachedValue
    }
    /**
     * 数值变化或尚未初始化时写入存储。
     */
    fun set(value: T) {
        // A set before the first get still writes and marks the value initialized, so get then
        // returns it without reading the file.
        if (value != cachedValue || !initialized) {
            initialized = true

            val editor = PolicyPrefsProvider.openPolicyPrefs(context).edit()
            // Types outside these cases skip the put, yet apply still runs and the cache is
            // updated.
            when (value) {
                is Int -> editor.putInt(prefName, value)
                is Long -> editor.putLong(prefName, value)
                is Boolean -> editor.putBoolean(prefName, value)
                is Float -> editor.putFloat(prefName, value)
                is String -> editor.putString(prefName, value)
                is JSONObject -> editor.putString(prefName, value.toString())
                is JSONArray -> editor.putString(prefName, value.toString())
            }
            editor.apply()
            cachedValue = value
        }
    }

    /**
     * 获取当前Pref文件中的数值；不存在时写入默认值。
     */
    private fun load(defaultValue: T): T {
        var value = defaultValue
        if (!initialized) {
            val prefs = PolicyPrefsProvider.openPolicyPrefs(context)
            if (prefs.contains(prefName)) {
                // If the stored entry has another type, the wrapper catches the read failure and
                // returns these fallbacks, for example 0 for an Int.
                value = when(defaultValue) {
                    is Int -> prefs.getInt(prefName, 0)
                    is Long -> prefs.getLong(prefName, 0L)
                    is Boolean -> prefs.getBoolean(prefName, true)
                    is Float -> prefs.getFloat(prefName, 0f)
                    is String -> prefs.getString(prefName, "")
                    is JSONObject -> JSONObject(prefs.getString(prefName, ""))
                    is JSONArray -> JSONArray(prefs.getString(prefName, ""))
                    else -> defaultValue
                } as T
            } else {
                // defaultProvider runs only here, on the first load with the key missing; a null
                // result keeps the constructor default.
                defaultProvider?.invoke()?.let {
                    value = it
                }
                val editor = prefs.edit()
                when (value) {
                    is Int -> editor.putInt(prefName, value)
                    is Long -> editor.putLong(prefName, value)
                    is Boolean -> editor.putBoolean(prefName, value)
                    is Float -> editor.putFloat(prefName, value)
                    is String -> editor.putString(prefName, value)
                }
                // Persisting the default means later instances find the key and read it instead.
                editor.apply()
            }
            initialized = true
        }
        return value
    }
}
