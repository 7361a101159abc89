/*
 * Keeps values in a HashMap for the process lifetime only; nothing is persisted.
 */
package com.app.status.store

import java.util.HashMap

class MemoryStore : Store() {

    private val map = HashMap<String, Any>()

    override fun get(key: String): Any? {
        return map[key]
    }

    override fun <T> put(key: String, value: T) {
        map[key] = value as Any
    }
}
