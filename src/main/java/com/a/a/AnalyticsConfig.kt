/*
 * Holds the config providers as an enum, where each constant maps its analytics channel to a
 * numeric code and reads ints through its own reader. The object also keeps the callback, listener
 * and resolver slots that DefaultValueReader notifies. These slots can only be set from inside
 * this object. It also holds one alias per provider, the provider picked by PlatformDetector, and
 * a pending value list.
 */
package com.a.a

import com.a.a.b.BaseValueReader
import com.a.a.b.DefaultValueReader
import com.a.a.c.ValueListener
import com.a.a.query.PlatformDetector
import com.lib.analytics.Analytics
import com.lib.analytics.callback.KeyResolver
import com.lib.analytics.callback.ConfigCallback
import com.lib.analytics.util.CallbackList

/**
 * 读取远程配置，读取时会自动尝试合并远程及本地配置
 */
object AnalyticsConfig {
    enum class ProviderType(channel: Analytics.Channel) {
        FIREBASE(Analytics.Channel.FIREBASE),
        UMENG(Analytics.Channel.UMENG),
        YIFAN(Analytics.Channel.YIFAN),
        IXTAFEN(Analytics.Channel.CONFIG_JSON_notSupportYet),
        CUSTOM(Analytics.Channel.CUSTOM);

        /**
         * IXTAFEN maps to 5 and CUSTOM to 4, which are not their ordinal plus one.
         */
        private val code = when (channel) {
            // Codes 1 to 3 equal the ordinal plus one that BaseValueReader compares against. Codes
            // 4 and 5 match the literal custom and ixtafen branches there.
            Analytics.Channel.FIREBASE -> 1
            Analytics.Channel.UMENG -> 2
            Analytics.Channel.YIFAN -> 3
            Analytics.Channel.CUSTOM -> 4
            Analytics.Channel.CONFIG_JSON_notSupportYet -> 5
        }
        /**
         * Built once per constant on first use, so the platform availability check in
         * BaseValueReader runs then, not when the enum is created.
         */
        private val defaultReader by lazy { DefaultValueReader(code) }   // 获取扩展配置的数据源

        private var reader: BaseValueReader? = null
        /**
         * An assigned reader takes precedence over the lazily built default one.
         */
        fun getReader(): BaseValueReader = if (reader == null) defaultReader else reader!!

        /**
         * For example, FIREBASE.getInt("k", 3) returns 3 when the value is reported as STATIC or
         * cannot be converted to an int.
         */
        fun getInt(key: String, defaultValue: Int): Int {
            return getReader().getInt(key, defaultValue)
        }
    }

    /**
     * 配置变化回调
     */
    var store: ConfigCallback? = null
        /**
         * DefaultValueReader calls this store after the listener, on every read.
         */
        private set

    /**
     * 值变化后的监听callback
     */
    var listener: ValueListener? = null
        private set

    /**
     * 远程配置
     */
    var cache: KeyResolver? = null
        private set

    /**
     * Only umengSource is visible outside the object; the others are private aliases.
     */
    private val firebaseSource = ProviderType.FIREBASE
    val umengSource = ProviderType.UMENG
    private val yifanSource = ProviderType.YIFAN
    private val customSource = ProviderType.CUSTOM
    private val ixtafenSource = ProviderType.IXTAFEN

    /**
     * 根据当前的渠道选择 config 来源
     */
    private var currentSource = PlatformDetector.provider

    private var pendingValues = CallbackList<Any>()
}
