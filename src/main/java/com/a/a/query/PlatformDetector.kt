/*
 * Detects once, at object init, which remote-config SDKs are on the classpath, and picks a
 * provider from them. Umeng and Yifan count as available only if their classes load. Firebase and
 * custom are always true, so provider resolves to FIREBASE.
 */
package com.a.a.query

import com.a.a.AnalyticsConfig
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener
import com.yifants.sdk.SDKAgent

object PlatformDetector {

    val isFirebaseAvailable: Boolean
    val isUmengAvailable: Boolean
    val isYifanAvailable: Boolean
    val isCustomAvailable: Boolean

    init {
        var umengAvailable = false
        try {
            // Referencing a missing class throws an Error, hence catching Throwable rather than
            // Exception.
            RemoteConfigSettings::class.java
            UMRemoteConfig::class.java
            OnConfigStatusChangedListener::class.java
            umengAvailable = true
        } catch (ignore: Throwable) {
        }
        var yifanAvailable = false
        try {
            SDKAgent::class.java
            yifanAvailable = true
        } catch (ignore: Throwable) {
        }

        isFirebaseAvailable = true
        isUmengAvailable = umengAvailable
        isYifanAvailable = yifanAvailable
        isCustomAvailable = true
    }

    /**
     * First available in the order Firebase, Umeng, Yifan, then custom.
     */
    val provider: AnalyticsConfig.ProviderType
        get() = when {
            isFirebaseAvailable -> AnalyticsConfig.ProviderType.FIREBASE
            isUmengAvailable -> AnalyticsConfig.ProviderType.UMENG
            isYifanAvailable -> AnalyticsConfig.ProviderType.YIFAN
            else -> AnalyticsConfig.ProviderType.CUSTOM
        }
}
