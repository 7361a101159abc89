/*
 * Exposes ConfigManager as a config source: lookups go to the manager, its A/B callback is routed
 * to reportProperty, and writes are ignored.
 */
package com.sdk.config.source

import com.a.a.query.ConfigManager
import com.lib.analytics.value.OverridableValue
import com.lib.analytics.value.Value

class ConfigManagerSource : ConfigSource() {

    private val manager: ConfigManager = ConfigManager()

    init {
        manager.listener = this::reportProperty
    }

    override fun getValue(key: String): OverridableValue? {
        return manager.getValue(key)
    }

    override fun setValue(key: String, value: Value, onlyFirst: Boolean) {
    }
}
