/*
 * Receives a tagged event with its data as a string-keyed map.
 */
package com.app.status.listener

interface MapListener {
    fun onEvent(eventTag: String, data: Map<String, Any>)
}
