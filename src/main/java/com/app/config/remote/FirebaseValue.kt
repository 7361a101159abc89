/*
 * Adapts a Firebase Remote Config value to OverridableValue, supplying its default int, string and
 * source.
 */
package com.app.config.remote

import com.lib.analytics.Analytics as AnalyticsCore
import com.lib.analytics.value.OverridableValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

class FirebaseValue(private val proxy: FirebaseRemoteConfigValue) : OverridableValue() {

    override fun defaultInt(): Int {
        // Converts through Long, so values outside Int range keep only their low 32 bits.
        return proxy.asLong().toInt()
    }

    override fun defaultString(): String {
        return proxy.asString()
    }

    override fun defaultSource(): AnalyticsCore.Source {
        // Maps Firebase's static, default and remote source codes. Any unknown code falls back to
        // LOCAL.
        return when (proxy.source) {
            0 -> AnalyticsCore.Source.STATIC
            1 -> AnalyticsCore.Source.LOCAL
            2 -> AnalyticsCore.Source.REMOTE
            else -> AnalyticsCore.Source.LOCAL
        }
    }
}
