/*
 * Keeps listeners in a hash set, so duplicates collapse and call order is unspecified.
 */
package com.app.status.listener

import java.util.HashSet

class ListenerSet<CALL> {

    private val items = HashSet<CALL>()

    fun add(item: CALL) {
        items += item
    }

    fun remove(item: CALL) {
        items -= item
    }

    fun forEachItem(call: (CALL) -> Unit) {
        if (items.isEmpty()) return
        // A snapshot lets callbacks add or remove listeners, and ones removed during the loop are
        // then skipped.
        val copyItems = HashSet<CALL>()
        copyItems.addAll(items)
        for (item in copyItems) {
            if (items.contains(item))
                call(item)
        }
    }
}
