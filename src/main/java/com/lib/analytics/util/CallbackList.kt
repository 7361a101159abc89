/*
 * Keeps callbacks in a set without duplicates. dispatch walks a copy and skips any callback no
 * longer present, so callbacks may change the set.
 */
package com.lib.analytics.util

open class CallbackList<CALL> {
    private val calls = HashSet<CALL>()

    fun add(call: CALL) = calls.add(call)

    fun dispatch(call: (CALL) -> Unit) {
        if (calls.isEmpty()) return
        val callingSet = HashSet<CALL>()
        callingSet.addAll(calls)
        for (c in callingSet) {
            if (calls.contains(c)) {
                call(c)
            }
        }
    }
}
