/*
 * Broadcasts each value change in two forms. It first makes a direct call to every registered
 * change listener, then sends a "paramChange" event to event listeners. The event carries the key,
 * the new value and, when present, the old value in a map.
 */
package com.app.status

import com.app.status.store.Store
import com.app.status.listener.ChangeListener
import com.app.status.listener.ListenerSet
import com.app.status.listener.MapListener
import java.util.HashMap

object StatusNotifier {

    private val eventListeners = ListenerSet<MapListener>()
    private val anyListeners = ListenerSet<Any>()

    val changeListeners = ListenerSet<ChangeListener>()

    fun notifyChange(key: String, newValue: Any, oldValue: Any?, statusPool: Store) {
        changeListeners.forEachItem { it.onChange(key, newValue, oldValue, statusPool) }
        val data = HashMap<String, Any>()
        data["paramKey"] = key
        data["paramValue"] = newValue
        // For a first write, paramOldValue is left out rather than set to null.
        if (oldValue != null) data["paramOldValue"] = oldValue
        notifyEvent("paramChange", data)
    }

    private fun notifyEvent(eventTag: String, data: Map<String, Any>) {
        eventListeners.forEachItem { it.onEvent(eventTag, data) }
    }


}
