/*
 * Gives every store typed getters and change-notifying typed setters on top of the raw get and put
 * each subclass provides. A typed put reads the current value through the matching getter. Only if
 * the value differs does it ask StatusNotifier to inform listeners, then it calls the subclass
 * put. Getters register each key with KeyIndex on every read.
 */
package com.app.status.store

import com.app.status.StatusNotifier
import com.app.status.util.KeyIndex

abstract class Store {

    fun putBoolean(key: String, newValue: Boolean) = putValue(key, newValue) { getBoolean(it) }
    fun putInt(key: String, newValue: Int) = putValue(key, newValue) { getInt(it) }
    fun putFloat(key: String, newValue: Float) = putValue(key, newValue) { getFloat(it) }
    fun putLong(key: String, newValue: Long) = putValue(key, newValue) { getLong(it) }
    fun putString(key: String, value: String) = putValue(key, value) { getString(it) }

    /**
     * An equal value neither notifies nor writes. Listeners run before put, so a read during
     * notification still sees the old value.
     */
    private fun <T> putValue(key: String, newValue: T, getValue: (String) -> T?) {
        val oldValue: T? = getValue(key)
        // The old value comes from the typed getter, so a stored value of another type counts as
        // absent: putInt("n", 5) over a String "5" notifies with oldValue null and overwrites.
        if (newValue != oldValue) {
            StatusNotifier.notifyChange(key, newValue as Any, oldValue, this)
            put(key, newValue)
        }
    }

    fun getInt(key: String): Int? {
        KeyIndex.register(key)
        val value = get(key)
        // A value of another type yields null, not a cast error.
        return if (value == null || value !is Int) null else value
    }

    fun getLong(key: String): Long? {
        KeyIndex.register(key)
        val value = get(key)
        return if (value == null || value !is Long) null else value
    }

    fun getFloat(key: String): Float? {
        KeyIndex.register(key)
        val value = get(key)
        return if (value == null || value !is Float) null else value
    }

    fun getBoolean(key: String): Boolean? {
        KeyIndex.register(key)
        val value = get(key)
        return if (value == null || value !is Boolean) null else value
    }

    fun getString(key: String): String? {
        KeyIndex.register(key)
        val value = get(key)
        return if (value == null || value !is String) null else value
    }

    abstract fun <T> put(key: String, value: T)
    abstract fun get(key: String): Any?
}
