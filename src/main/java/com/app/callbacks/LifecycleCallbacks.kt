package com.app.callbacks

/**
 * Generic begin/end handshake interface.
 */
interface LifecycleCallbacks {
    /**
     * Two-step handshake; nothing here enforces calling begin before end.
     */
    fun begin()
    fun end()
}
