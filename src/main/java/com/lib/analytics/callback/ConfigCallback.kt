/*
 * Receives a config key together with its changed Value.
 */
package com.lib.analytics.callback

import com.lib.analytics.value.Value

interface ConfigCallback {
    fun onConfigChanged(key: String, value: Value)
}
