/*
 * Receives an event name with its parameter map for logging.
 */
package com.lib.analytics.callback

interface EventCallback {
    fun logEvent(name: String, params: HashMap<String, Any>)
}
