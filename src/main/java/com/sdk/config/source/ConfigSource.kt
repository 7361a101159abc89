/*
 * Base for config sources, which supply getValue and setValue and share reportProperty and the
 * application reference set on startup.
 */
package com.sdk.config.source

import android.app.Application
import com.a.a.query.PlatformDetector
import com.app.analytics.Analytics
import com.lib.analytics.value.OverridableValue
import com.lib.analytics.value.Value
import com.app.status.StatusManager

abstract class ConfigSource {
    private val logLevel: Int

    /**
     * Skips when no application is set, the custom platform is unavailable, or the value already
     * equals StatusManager's stored string. Otherwise it sets both the named user property and
     * abtest to that value.
     */
    protected fun reportProperty(propertyName: String, propertyValue: String) {
        val app = application ?: return
        if (!PlatformDetector.isCustomAvailable || propertyValue == StatusManager.getString(propertyName))
            return
        Analytics.setUserProperty(app, propertyName, propertyValue)

        Analytics.setUserProperty(app, "abtest", propertyValue)
    }

    init {
        logLevel = 3
    }

    abstract fun getValue(key: String): OverridableValue?
    abstract fun setValue(key: String, value: Value, onlyFirst: Boolean)

    companion object {
        /**
         * Set when the app starts.
         */
        @JvmStatic
        var application: Application? = null
    }
}
