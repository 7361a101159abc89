/*
 * A template base for config readers. The constructor turns a provider code into an effective mode
 * and picks a ConfigSource for it, and subclasses supply read. The typed getters go through _get,
 * which returns the caller's typed default when read reports a STATIC source or the converter
 * throws.
 */
package com.a.a.b

import com.a.a.AnalyticsConfig
import com.sdk.config.source.CachedConfigSource
import com.sdk.config.source.ConfigManagerSource
import com.sdk.config.source.ConfigSource
import com.sdk.config.source.FirebaseConfigSource
import com.sdk.config.source.NullConfigSource
import com.sdk.config.source.UmengConfigSource
import com.sdk.config.source.YifanConfigSource
import com.a.a.query.PlatformDetector
import com.lib.analytics.Analytics
import com.lib.analytics.value.Value

/**
 * 根据配置取得值的模板方法
 */
abstract class BaseValueReader {

    protected val source: ConfigSource
    private val mode: Int

    constructor(mode: Int) {
        // Codes 1 to 3 fall back to 6 when that platform is not available. Since 6 matches no
        // source branch, it yields NullConfigSource. For example, code 2 without Umeng becomes 6.
        this.mode = when (mode) {
            AnalyticsConfig.ProviderType.FIREBASE.ordinal + 1 -> if (PlatformDetector.isFirebaseAvailable) mode else 6
            AnalyticsConfig.ProviderType.UMENG.ordinal + 1 -> if (PlatformDetector.isUmengAvailable) mode else 6
            AnalyticsConfig.ProviderType.YIFAN.ordinal + 1 -> if (PlatformDetector.isYifanAvailable) mode else 6
            else -> mode
        }
        // The switch runs on the adjusted mode, so a platform that is unavailable never gets its
        // own source.
        this.source = when (this.mode) {
            AnalyticsConfig.ProviderType.FIREBASE.ordinal + 1 -> FirebaseConfigSource()
            AnalyticsConfig.ProviderType.UMENG.ordinal + 1 -> UmengConfigSource()
            AnalyticsConfig.ProviderType.YIFAN.ordinal + 1 -> YifanConfigSource()

            // custom
            4 -> CachedConfigSource()

            // ixtafen
            5 -> ConfigManagerSource()

            else -> NullConfigSource()
        }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return _get(key, defaultValue) { it.asInt() }
    }

    private fun <T> _get(key: String, defaultValue: T, converter: (Value) -> T): T {
        // The default is passed to read as a string so that a missing key can still produce a
        // Value. On a STATIC result the typed default is returned instead.
        val defaultString = defaultValue.toString()
        val v = read(key, defaultString)

        // 未设置，返回默认值
        if (v.getSource() == Analytics.Source.STATIC) return defaultValue

        // Any converter exception, such as asInt on a non-numeric string, makes the getter return
        // defaultValue.
        try {
            return converter(v)
        } catch (e: Exception) {
            return defaultValue
        }
    }

    abstract fun read(key: String, defaultValue: String): Value

    companion object
}
