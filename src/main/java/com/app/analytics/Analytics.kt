/*
 * Routes event logging and user-property writes to one active tracker: a PersistentTracker if one
 * is set, otherwise a BaseTracker that shares this object's listener list. Each Provider constant
 * lets a caller aim a call at one platform. It raises its own inProgress flag, runs the call
 * through this same facade, and then lowers the flag. The trackers read those flags while the call
 * runs to decide which platforms receive it. Reads of user properties come from the active
 * tracker's in-memory cache.
 */
package com.app.analytics

import android.content.Context
import com.app.analytics.tracker.BaseTracker
import com.app.analytics.tracker.PersistentTracker
import com.ixtafen.analytics.api.EventLogger
import com.lib.analytics.Analytics as AnalyticsCore
import com.lib.analytics.callback.EventCallback
import com.lib.analytics.util.CallbackList

object Analytics {
    private val listeners = CallbackList<EventLogger>()
    private val baseTracker =
        BaseTracker(listeners)
    private val firebaseProvider = Provider.FIREBASE
    private val umengProvider = Provider.UMENG
    private val yifanProvider = Provider.YIFAN
    private var providers: Array<Provider> = emptyArray()

    @JvmStatic
    val firebase: Provider
        get() = firebaseProvider

    @JvmStatic
    val umeng: Provider
        get() = umengProvider

    @JvmStatic
    val yifan: Provider
        get() = yifanProvider

    private var tracker: PersistentTracker? = null

    /**
     * The persistent tracker takes priority whenever it is non-null, so all writes and reads move
     * to it together.
     */
    private val activeTracker: BaseTracker
        get() = if (tracker != null) tracker!! else baseTracker

    @JvmStatic
    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        activeTracker.logEvent(context, event, params)
    }

    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: String) {
        // The cast to Any selects the Any overload below; without it this call would resolve to
        // itself and recurse forever.
        setUserProperty(context, propertyName, propertyValue as Any)
    }


    @JvmStatic
    fun getUserProperty(name: String): String? {
        return activeTracker.getUserProperty(name)
    }
    @JvmStatic
    var externalTracker: EventCallback? = null
        private set

    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        activeTracker.setUserProperty(context, propertyName, propertyValue)
    }

    /**
     * Each constant carries one inProgress flag shared by every caller of that constant, read by
     * BaseTracker's is...Active checks.
     */
    enum class Provider(private val backend: AnalyticsCore.Provider) {
        FIREBASE(AnalyticsCore.Provider.FIREBASE),
        UMENG(AnalyticsCore.Provider.UMENG),
        YIFAN(AnalyticsCore.Provider.YIFAN);

        var inProgress = false
            private set

        fun logEvent(context: Context, event: String, params: Map<String, Any>) {
            runGuarded { Analytics.logEvent(context, event, params) }
        }

        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
            runGuarded { Analytics.setUserProperty(context, propertyName, propertyValue) }
        }

        // While the flag is set, the trackers send only to this provider's platform.
        private fun runGuarded(action: () -> Unit) {
            // The flag is only meaningful during the synchronous action, because the trackers
            // check it while sending, not afterwards.
            inProgress = true
            action()
            inProgress = false
        }

    }

}
