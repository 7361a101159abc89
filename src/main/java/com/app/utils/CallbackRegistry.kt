package com.app.utils

import java.util.concurrent.CopyOnWriteArraySet

/**
 * CallbackRegistry holds a thread-safe set of callbacks.
 */
open class CallbackRegistry<CALL> {
    /**
     * Set semantics store each callback once and allow iteration during concurrent changes.
     */
    private val listeners = CopyOnWriteArraySet<CALL>()
}
