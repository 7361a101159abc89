/*
 * Keeps a Long bit set persisted through PrefValue, so callers can OR in new bits or set them once
 * after an action succeeds.
 */
package com.app.prefs

import android.content.Context

/**
 * 保存在 Pref 文件中的 Long 位标记。
 */
class LongFlagStore(context: Context, spName: String, defaultValue: Long = 0) : NumberState<Long> {
    private val store = PrefValue<Long>(context, spName, defaultValue)

    override val value: Long
        get() = store.get()

    fun addFlags(state: Long) {
        store.set(store.get() or state)
    }

    fun setIfUnset(newState: Long, block: (()-> Boolean)?) : Boolean {
        val flags = store.get()
        // Infix `and` binds tighter than ==, so this is true only if none of the requested bits is
        // set: flags 0b0101 with newState 0b0010 gives true, with 0b0100 gives false.
        val isChanged = flags and newState == 0L
        if (isChanged) {
            // Bits are stored only when block is non-null and returns true, but the result is
            // still true if block is null or returns false.
            block?.invoke()?.let {
                if (it) {
                    addFlags(newState)
                }
            }
        }
        return isChanged
    }
}
