/*
 * Answers status lookups from three layers: in-memory values first, then the daily preferences
 * pool, then the main one. Typed puts inherited from Store notify all change listeners, then write
 * only to the main pool. It also listens to every store's changes to keep a derived day count.
 */
package com.app.status

import android.content.Context
import com.app.status.store.MemoryStore
import com.app.status.store.PrefsStore
import com.app.status.store.Store
import com.app.status.listener.ChangeListener
import com.app.status.util.DateUtil
import java.util.Date
import java.util.Locale

object StatusManager : Store(), ChangeListener {

    private val memoryStore = MemoryStore()
    private val prefsStore = PrefsStore("ew_status_pool")
    private val dailyStore = PrefsStore("ew_daily_status_pool")

    init {
        memoryStore.putString("language", Locale.getDefault().language)
        memoryStore.putString("region", Locale.getDefault().country)
        memoryStore.putString("platform", "android")
        memoryStore.putString("date", DateUtil.formatDate(Date()))
        // Registered after seeding, so the seed puts above do not reach this object's onChange.
        StatusNotifier.changeListeners.add(this)
    }

    /**
     * Called when the app starts, so that the persisted stores keep their values across starts.
     */
    @JvmStatic
    fun init(context: Context) {
        prefsStore.init(context)
        dailyStore.init(context)
    }

    override fun get(key: String): Any? {
        return memoryStore.get(key) ?: dailyStore.get(key) ?: prefsStore.get(key)
    }

    override fun onChange(key: String, newValue: Any, oldValue: Any?, statusPool: Store?) {
        when (key) {
            "InstallDate" -> {
                // A differing InstallDate put through any store recomputes "days", counted
                // inclusively so today's date gives 1; an unparseable value leaves it as it was.
                DateUtil.parseDate(newValue.toString())?.also {
                    val days = DateUtil.daysBetween(it, Date())
                    memoryStore.putInt("days", days)
                }
            }
            else -> Unit
        }
    }

    override fun <T> put(key: String, value: T) {
        prefsStore.put(key, value)
    }

}
