/*
 * Receives a changed key with its new and old values and its store.
 */
package com.app.status.listener

import com.app.status.store.Store

interface ChangeListener {
    fun onChange(key: String, newValue: Any, oldValue: Any?, statusPool: Store?)
}
