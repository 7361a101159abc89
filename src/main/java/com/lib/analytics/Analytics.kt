/*
 * Holds the config callback, which only this object can set, and looks up property values by name
 * through PropertyStore. The enums name the channels, providers and sources a value can come from.
 */
package com.lib.analytics

import com.lib.analytics.callback.ConfigCallback
import com.lib.property.PropertyStore

object Analytics {
    var channel: ConfigCallback? = null
        private set

    private var enabled = true
    private var lazyEnabled = true

    @JvmStatic
    fun lookup(name: String): String {
        return orLazy(null) { PropertyStore.getValue(name) }
    }

    @Suppress("unused")
    enum class Channel {
        FIREBASE,
        UMENG,
        YIFAN,
        CONFIG_JSON_notSupportYet,
        CUSTOM
    }

    @Suppress("unused")
    enum class Provider {
        FIREBASE,
        UMENG,
        YIFAN
    }

    @Suppress("unused")
    enum class Source {
        STATIC,

        LOCAL,

        REMOTE
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> orLazy(or: T?, lazy: () -> T): T {
        return if (lazyEnabled) lazy() else or as T
    }
}
