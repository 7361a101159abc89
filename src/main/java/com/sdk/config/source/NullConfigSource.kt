/*
 * A source with no values: every lookup returns null and every write is ignored.
 */
package com.sdk.config.source

import com.lib.analytics.value.OverridableValue
import com.lib.analytics.value.Value

class NullConfigSource : ConfigSource() {

    override fun getValue(key: String): OverridableValue? {
        return null
    }

    override fun setValue(key: String, value: Value, onlyFirst: Boolean) {
    }
}
