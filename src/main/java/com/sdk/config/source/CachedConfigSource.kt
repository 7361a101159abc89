/*
 * Serves values resolved by AnalyticsConfig.cache as remote strings, returning null when there is
 * no cache or no result for the key.
 */
package com.sdk.config.source

import com.a.a.AnalyticsConfig
import com.lib.analytics.Analytics
import com.lib.analytics.value.OverridableValue
import com.lib.analytics.value.StringValue

class CachedConfigSource : RuleConfigSource() {

    override fun getValue(key: String): OverridableValue? {
        return AnalyticsConfig.cache?.resolve(key)?.let {
            StringValue(Analytics.Source.REMOTE, it)
        }
    }
}
