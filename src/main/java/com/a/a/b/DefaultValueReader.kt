/*
 * Reads a key from the source and wraps a missing value as a STATIC string holding the default. It
 * optionally logs where the value came from. It then notifies the analytics channel with source
 * REMOTE, and the listener and store with source LOCAL, while forced is set. Finally it writes the
 * value back to the source.
 */
package com.a.a.b

import com.a.a.AnalyticsConfig
import com.a.a.d.DebugLogConfig
import com.lib.analytics.Analytics
import com.lib.analytics.value.StringValue
import com.lib.analytics.value.Value

class DefaultValueReader(mode: Int) : BaseValueReader(mode) {

    override fun read(key: String, defaultValue: String): Value {
        var v = source.getValue(key)
        if (v == null) {
            // A missing key yields a STATIC value, which _get treats as unset.
            v = StringValue(Analytics.Source.STATIC, defaultValue)
        }
        if (DebugLogConfig.isLoggable) {
            val s = when (v.getSource()) {
                Analytics.Source.STATIC -> "source:static"
                Analytics.Source.LOCAL -> "source:local"
                Analytics.Source.REMOTE -> "source:remote"
            }
            DebugLogConfig.log("getValue", "[$key:${v.asString()}]", s)
        }
        // Forced stays true only around the three notifications and is cleared before the value is
        // saved.
        v.setForced(true)
        // 先以 REMOTE 通知渠道
        v.setSource(Analytics.Source.REMOTE)
        Analytics.channel?.onConfigChanged(key, v)
        // 再以 LOCAL 通知回调
        v.setSource(Analytics.Source.LOCAL)
        AnalyticsConfig.listener?.onValueChanged(key, v)
        AnalyticsConfig.store?.onConfigChanged(key, v)
        v.setForced(false)
        // 保存到数据源
        source.setValue(key, v, true)
        return v
    }
}
