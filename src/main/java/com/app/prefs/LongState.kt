/*
 * In-memory Long that starts at zero and copies another NumberState's current value on demand.
 */
package com.app.prefs

/**
 * 内存中保存的 Long 状态，可从另一个状态复制。
 */
class LongState : NumberState<Long> {
    private var state = 0L
    override val value: Long
        get() = state

    fun setState(state: NumberState<Long>) {
        this.state = state.value
    }
}
