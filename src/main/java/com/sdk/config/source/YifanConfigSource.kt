/*
 * Reads online parameters from SDKAgent, wrapping a non-null result as a remote string and
 * returning null otherwise.
 */
package com.sdk.config.source

import com.lib.analytics.Analytics
import com.lib.analytics.value.OverridableValue
import com.lib.analytics.value.StringValue
import com.yifants.sdk.SDKAgent

class YifanConfigSource() : RuleConfigSource() {

    override fun getValue(key: String): OverridableValue? {
        val value = SDKAgent.getOnlineParam(key) ?: return null
        return StringValue(Analytics.Source.REMOTE, value)
    }
}
