/*
 * Adds a setValue that, for remote values whose key has a Param rule, reports the current value of
 * the property the rule binds to.
 */
package com.sdk.config.source

import com.a.a.a.Param
import com.lib.analytics.Analytics
import com.lib.analytics.value.Value

abstract class RuleConfigSource : ConfigSource() {

    private val rules = HashMap<String, Param>()

    override fun setValue(key: String, value: Value, onlyFirst: Boolean) {
        if (value.getSource() != Analytics.Source.REMOTE) {
            return
        }
        val rule = rules[key] ?: return
        val parentKey = rule.bindProperty ?: return
        // A rule bound to its own key is ignored.
        if (parentKey == key) {
            return
        }
        val pValue = getValue(parentKey)?.asString() ?: return
        // Reports only a non-empty value, and only on an onlyFirst call unless the rule is not
        // limited to the first call.
        if (pValue.isNotEmpty() && (onlyFirst || !rule.bindOnlyFirst)) {
            reportProperty(parentKey, pValue)
        }
    }
}
