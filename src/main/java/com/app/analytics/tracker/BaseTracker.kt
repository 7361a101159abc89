/*
 * Sends events and user properties to Firebase, Umeng and DataAgent, then reports each call to the
 * listeners, the log and Analytics.externalTracker. A platform receives a call only if its enabled
 * flag is on and either its own Provider is in progress or no other Provider is and its default
 * flag is true. Events merge globalParams under the per-call params. User properties are cached as
 * strings and also stored with their type in StatusManager.
 */
package com.app.analytics.tracker

import android.content.Context
import android.os.Bundle
import com.app.analytics.Analytics
import com.app.status.StatusManager
import com.b.a.tracking.DataAgent
import com.ixtafen.analytics.api.EventLogger
import com.ixtafen.analytics.event.AnalyticsLogEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.lib.analytics.util.CallbackList
import com.umeng.analytics.MobclickAgent
import java.util.concurrent.ConcurrentHashMap

open class BaseTracker(private val listeners: CallbackList<EventLogger>) {
    private var firebaseEnabled = false
    private var umengEnabled = false
    private var yifanEnabled = false
    private var firebaseDefault = true
    private var umengDefault = true
    private var yifanDefault = true
    /**
     * Holds the latest string value per property name; subclasses reach it through properties.
     */
    private val userProperties = HashMap<String, String>()
    private val globalParams = ConcurrentHashMap<String, Any>()

    init {
        initFlags()
    }

    protected val properties: HashMap<String, String>
        get() = userProperties

    private val isFirebaseActive: Boolean
        get() = firebaseEnabled && if (Analytics.firebase.inProgress) true else !Analytics.umeng.inProgress && !Analytics.yifan.inProgress && firebaseDefault

    protected val isUmengActive: Boolean
        get() = umengEnabled && if (Analytics.umeng.inProgress) true else !Analytics.firebase.inProgress && !Analytics.yifan.inProgress && umengDefault

    protected val isYifanActive: Boolean
        get() = yifanEnabled && if (Analytics.yifan.inProgress) true else !Analytics.firebase.inProgress && !Analytics.umeng.inProgress && yifanDefault

    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        val builder = StringBuilder("platform:[")
        // Firebase gets only the per-call params as a Bundle, not the merged globalParams.
        if (isFirebaseActive) {
            builder.append("firebase,")
            logFirebaseEvent(context, event, params.toBundle())
        }
        // Per-call params override global ones on a key clash, e.g. global {a=1} plus params {a=2}
        // gives a=2.
        val finalParams = HashMap<String, Any>(globalParams).also { it.putAll(params) }
        // The send helpers return whether they sent, so the log string records only the platforms
        // used, e.g. "platform:[firebase,umeng,yifan]" or "platform:[firebase,]".
        if (logUmengEvent(context, event, finalParams)) {
            builder.append("umeng,")
        }
        if (logYifanEvent(event, finalParams)) {
            builder.append("yifan")
        }
        // Listeners and the external tracker get every event, whichever platforms were active.
        listeners.dispatch { callback -> callback.logEventWithParams(event, finalParams) }
        AnalyticsLogEvent.log("logEvent", event, finalParams, builder.append(']').toString())
        Analytics.externalTracker?.logEvent(event, finalParams)
    }

    open fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        val string = propertyValue.toString()
        // The cache updates before any platform check, so getUserProperty reflects the value even
        // when no platform receives it.
        userProperties[propertyName] = string
        if (isFirebaseActive) {
            FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, string)
        }
        // Umeng receives no user property here, only Firebase and DataAgent do.
        if (isYifanActive) {
            DataAgent.reportUserSet(mapOf(propertyName to propertyValue))
        }
        // Double is narrowed to Float, and any type not listed is stored as its string form.
        when (propertyValue) {
            is Boolean -> StatusManager.put(propertyName, propertyValue)
            is Int -> StatusManager.put(propertyName, propertyValue)
            is Long -> StatusManager.put(propertyName, propertyValue)
            is Float -> StatusManager.put(propertyName, propertyValue)
            is String -> StatusManager.put(propertyName, propertyValue)
            is Double -> StatusManager.put(propertyName, propertyValue.toFloat())
            else -> StatusManager.put(propertyName, propertyValue.toString())
        }

        listeners.dispatch { callback -> callback.logEvent(propertyName, string) }
        AnalyticsLogEvent.log("setUserProperty", "propertyName:$propertyName", "propertyValue:$string")
    }

    fun getUserProperty(name: String): String? {
        return userProperties[name]
    }

    private fun logFirebaseEvent(context: Context, event: String, bundle: Bundle): Boolean {
        if (!isFirebaseActive) {
            return false
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
        return true
    }

    /**
     * A null params map sends the event without attributes.
     */
    private fun logUmengEvent(context: Context, event: String, params: Map<String, Any>?): Boolean {
        if (!isUmengActive) {
            return false
        }
        if (params == null) {
            MobclickAgent.onEvent(context, event)
        } else {
            MobclickAgent.onEventObject(context, event, params)
        }
        return true
    }

    private fun logYifanEvent(event: String, params: Map<String, Any>): Boolean {
        if (!isYifanActive) {
            return false
        }
        DataAgent.reportEvent(event, params)
        return true
    }

    /**
     * Keeps the Bundle types it can and stores any other value as its toString form.
     */
    private fun Map<String, Any>.toBundle(): Bundle {
        val bundle = Bundle()
        for ((key, value) in this) {
            when (value) {
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is String -> bundle.putString(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    /**
     * Turns on all three platforms. The default flags stay true, so every platform is active
     * unless a Provider call is in progress.
     */
    private fun initFlags() {
        try {
            firebaseEnabled = true
        } catch (e: Throwable) {
            // ignore
        }
        try {
            umengEnabled = true
        } catch (e: Throwable) {
            // ignore
        }
        try {
            yifanEnabled = true
        } catch (e: Throwable) {
            // ignore
        }
    }
}
