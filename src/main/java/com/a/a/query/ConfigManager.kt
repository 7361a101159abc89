/*
 * Chooses a value per key and keeps the filter results it depends on current. getValue returns the
 * first conditional value of the key's ParamGroup whose filters all read true, and reports that
 * value's A/B pair to listener; if none match, it returns the group default. onChange re-runs each
 * watched query whose key bitmask covers the changed status key. It stores the boolean result in
 * filterResults, then narrows or drops the watch, and once no watches remain it removes itself
 * from StatusNotifier.changeListeners.
 */
package com.a.a.query

import com.a.a.a.AssociatedParam
import com.sdk.config.param.ParamGroup
import com.lib.analytics.Analytics
import com.lib.analytics.value.OverridableValue
import com.lib.analytics.value.StringValue
import com.app.status.StatusManager
import com.app.status.StatusNotifier
import com.app.status.store.MemoryStore
import com.app.status.store.PrefsStore
import com.app.status.store.Store
import com.app.status.listener.ChangeListener
import com.app.status.util.KeyIndex

/**
 * Chooses per-key values from ParamGroups using boolean filter results held in filterResults,
 * recomputing them when watched status keys change.
 */
class ConfigManager : ChangeListener {

    private val filterResults = MemoryStore()
    private val statusPool = PrefsStore("ew_config_status_pool")
    private val watchedKeys = HashMap<String, AssociatedParam>()

    var listener: ((key: String, bindProperty: String) -> Unit)? = null
    private var values: HashMap<String, ParamGroup> = HashMap()

    /**
     * Filter results take precedence over the prefs pool, which takes precedence over
     * StatusManager.
     */
    private fun lookupStatus(key: String): Any? {
        return filterResults.get(key)
            ?: statusPool.get(key)
            ?: StatusManager.get(key)
    }

    fun getValue(key: String): OverridableValue? {
        val group = values[key] ?: return null
        for (conditionValue in group.values) {
            // A missing or non-true result fails the check, and a value with an empty filter list
            // always matches.
            if (conditionValue.filters.all { filterResults.getBoolean(it) == true }) {
                conditionValue.abTest?.let {
                    listener?.invoke(it.first, it.second)
                }
                return StringValue(Analytics.Source.REMOTE, conditionValue.value)
            }
        }
        return StringValue(Analytics.Source.REMOTE, group.defValue)
    }

    override fun onChange(key: String, newValue: Any, oldValue: Any?, store: Store?) {
        if (watchedKeys.isEmpty()) {
            return
        }
        // Bit position of the changed key, tested against each watch's mask.
        val changedIndex = KeyIndex.indexOf(key)
        // iterate over a copy, entries may be removed below
        HashMap(watchedKeys).forEach { (key, value) ->
            if (KeyIndex.isBitSet(value.array, changedIndex)) {
                val watchKeySet = HashSet<String>()
                // Here key is the watched entry's key, which shadows the parameter; the callback
                // records every status key the query reads.
                filterResults.put(key, QueryMatcher.matches(value.json) {
                    watchKeySet.add(it)
                    lookupStatus(it)
                })
                if (watchKeySet.isNotEmpty()) {
                    value.array = KeyIndex.toBitmask(watchKeySet)
                } else {
                    // A query that reads no keys cannot change again, so it stops being watched.
                    watchedKeys.remove(key)
                    if (watchedKeys.isEmpty()) {
                        StatusNotifier.changeListeners.remove(this)
                    }
                }
            }
        }
    }
}
