/*
 * Keeps values in a map cache. Once init has opened the named preferences file, each write is
 * mirrored to it and a cache miss is filled from it. Values put before init stay only in the cache
 * and are not written when init runs later.
 */
package com.app.status.store

import android.content.Context
import android.content.SharedPreferences
import java.util.HashMap

class PrefsStore(spTag: String) : Store() {

    private var prefs: SharedPreferences? = null
    private val tag: String = spTag
    private val cache = HashMap<String, Any>()

    /**
     * Opens the preferences file named by the tag; until then values live only in the cache.
     */
    fun init(context: Context) {
        prefs = context.getSharedPreferences(tag, Context.MODE_PRIVATE)
    }

    override fun get(key: String): Any? = cache[key] ?: let {
        prefs?.let { dict ->
            return when {
                dict.contains(key) -> {
                    // getAll returns the value with its stored type, which the typed getters of
                    // Store then check.
                    val all = dict.all
                    val value = all.get(key)
                    if (value != null) cache[key] = value
                    value
                }
                else -> null
            }
        }
        return null
    }

    override fun <T> put(key: String, value: T) {
        cache[key] = value as Any
        if (prefs != null) {
            val editor = prefs!!.edit()
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
                is String -> editor.putString(key, value)
                else -> editor.putString(key, "${value}")
            }
            editor.apply()
        }
    }

}
