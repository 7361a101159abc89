package com.lib.property

import com.app.status.StatusManager

/**
 * The user properties as Analytics.setUserProperty records them in StatusManager; "" when unset.
 */
object PropertyStore {
    @JvmStatic
    fun getValue(name: String): String {
        return StatusManager.get(name)?.toString() ?: ""
    }
}
