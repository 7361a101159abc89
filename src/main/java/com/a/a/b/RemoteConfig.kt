/*
 * Caches remote config values parsed from a JSON string supplier. Each getValue calls refresh,
 * which reruns the supplier and stops when the string equals the last one seen. A new string is
 * saved to prefs and parsed with the conditions, and its entries replace the map as REMOTE string
 * values. An empty or unparsable string clears the map.
 */
package com.a.a.b

import com.a.a.query.RemoteConfigParser
import com.lib.analytics.Analytics
import com.lib.analytics.prefs.PrefsEditor
import com.lib.analytics.value.OverridableValue
import com.lib.analytics.value.StringValue
import org.json.JSONObject

/**
 * 远程配置
 * @param source 数据源，返回 json string
 */
class RemoteConfig(
    private val source: () -> String,
    private val conditions: JSONObject,      // 所有的条件
    private val prefs: PrefsEditor
) {
    private var lastJson: String? = null
    private val valuesByKey = HashMap<String, OverridableValue>()

    /**
     * 如果有更新则刷新所有缓存的值
     * 如果为空或解析失败则清空所有值
     */
    private fun refresh() {
        val json = source()
        // The first call always proceeds because lastJson starts as null. Unchanged strings skip
        // both reparsing and rewriting prefs.
        if (lastJson == json) return
        lastJson = json

        prefs.editor.also {
            // The raw string is stored even when parsing later fails.
            it.putString("extra_config", lastJson)
            var failed = lastJson.isNullOrEmpty()
            if (!failed) {
                val map = try {
                    RemoteConfigParser.parseConfigs(JSONObject(json), conditions)
                } catch (e: Exception) {
                    null
                }

                if (map == null) {
                    failed = true
                } else {
                    // The conditions are saved only when parsing succeeds.
                    it.putString("conditionRandomMap", conditions.toString())

                    try {
                        valuesByKey.clear()
                        map.forEach { valuesByKey[it.key] = StringValue(Analytics.Source.REMOTE, it.value) }
                    } catch (e: Exception) {
                        // 填充出错时保留已写入的值
                    }
                }
            }
            if (failed) {
                valuesByKey.clear()
            }
            // A single apply covers both strings written above.
            it.apply()
        }
    }

    fun getValue(key: String): OverridableValue? {
        refresh()
        return valuesByKey[key]
    }
}
