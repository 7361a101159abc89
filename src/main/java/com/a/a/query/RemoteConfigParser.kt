/*
 * Turns a remote config JSON into a map from config name to value entries, each tied to the
 * Condition it needs. Conditions are parsed first and kept only if this device matches the app id,
 * channel, platform, version rules, locale, time window and random sampling. Each config then
 * keeps only the values whose condition survived, sorted by descending cond_version, while devices
 * listed by uuid get one forced value instead. conditionRandomMap is mutated with every sampling
 * outcome, so passing the same object to a later call repeats each decision.
 */
package com.a.a.query

import com.sdk.core.comparison.QueryValue
import com.lib.analytics.condition.Condition
import com.lib.analytics.condition.Entry
import com.lib.analytics.info.AppInfo
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

object RemoteConfigParser {

    fun parseConfigs(
        json: JSONObject,
        conditionRandomMap: JSONObject
    ): HashMap<String, ArrayList<Entry<String, Condition>>>? {
        // A false or missing switch disables remote config entirely.
        if (!json.optBoolean("switch")) {
            return null
        }
        // Without conditions every conditional value is dropped, though uuid overrides still
        // apply.
        val conditionsArray = json.optJSONArray("conditions") ?: JSONArray()
        val applicationId = AppInfo.applicationId
        val versionNameValue = QueryValue(AppInfo.versionName)
        val firstVersionNameValue = QueryValue(AppInfo.firstVersionName)
        val versionCode = AppInfo.versionCode
        val abTestPrioritiesMap = HashMap<String, Double>()
        val conditionsMap = HashMap<Int, Condition>()

        for (i in 0 until conditionsArray.length()) {
            val conditionJson = conditionsArray.optJSONObject(i) ?: continue
            val condition = parseCondition(
                conditionJson, applicationId, versionNameValue,
                versionCode, firstVersionNameValue, conditionRandomMap, abTestPrioritiesMap
            )
            if (condition != null) {
                // Keyed by cond_version, so a later condition with the same version replaces an
                // earlier one.
                conditionsMap[condition.version] = condition
            }
        }

        val defaultCondition = Condition(-1) // used for values forced on test devices
        // A missing configs array yields null, while an empty one yields an empty map.
        val configsArray = json.optJSONArray("configs") ?: return null
        val configs = HashMap<String, ArrayList<Entry<String, Condition>>>()
        for (i in 0 until configsArray.length()) {
            val configJson = configsArray.optJSONObject(i) ?: continue
            val name = configJson.optString("name")
            if (name.isEmpty()) {
                continue
            }

            val devicesJson = configJson.optJSONObject("devices")
            if (devicesJson != null) {
                // If AppInfo.uuid appears in the list, the device gets only the devices value,
                // bypassing all conditions.
                val uuidsJson = devicesJson.optJSONArray("uuids")
                if (uuidsJson != null) {
                    var foundUuid = false
                    for (j in 0 until uuidsJson.length()) {
                        val uuid = uuidsJson.optString(j)
                        if (uuid == AppInfo.uuid) {
                            foundUuid = true
                            break
                        }
                    }
                    if (foundUuid) {
                        val value = devicesJson.optString("value")
                        configs[name] = arrayListOf(Entry(value, defaultCondition))
                        continue
                    }
                }
            }

            val conditions = ArrayList<Entry<String, Condition>>()
            val valuesArray = configJson.optJSONArray("values")
            if (valuesArray != null) {
                for (j in 0 until valuesArray.length()) {
                    val valueJson = valuesArray.optJSONObject(j)
                    // isNull is true for both an absent key and JSON null, so such entries are
                    // skipped rather than read as empty strings.
                    if (valueJson == null || valueJson.isNull("value")) {
                        continue
                    }
                    val value = valueJson.optString("value")
                    // A missing condition field reads as 0, and values whose condition was
                    // rejected or never defined are dropped.
                    val conditionId = valueJson.optInt("condition")
                    val condition = conditionsMap[conditionId]
                    if (condition != null) {
                        conditions.add(Entry(value, condition))
                    }
                }
            }
            // Highest version first, e.g. versions 3, 7, 5 become 7, 5, 3; the sort is stable, so
            // equal versions keep their array order.
            conditions.sortWith { a, b -> compareByPriority(a, b) }
            configs[name] = conditions
        }
        return configs
    }

    /**
     * Sorts descending by version: the result is positive when b's version is larger.
     */
    private fun compareByPriority(a: Entry<String, Condition>, b: Entry<String, Condition>): Int {
        return b.value.version - a.value.version
    }

    private fun parseCondition(
        conditionJson: JSONObject, applicationId: String, versionName: QueryValue,
        versionCode: Int,
        firstVersionName: QueryValue,
        conditionRandomMap: JSONObject,
        abTestPrioritiesMap: HashMap<String, Double>
    ): Condition? {
        // A missing cond_version reads as 0.
        val version = conditionJson.optInt("cond_version")
        // Absent application, flavor or platform fields default to the device's own values, so
        // they match.
        val expectedApplication = conditionJson.optString("application", applicationId)
        if (expectedApplication != applicationId) {
            return null
        }

        // A null channel counts as empty on both sides.
        val expectedFlavor = conditionJson.optString("flavor", AppInfo.channel ?: "")
        val flavor = AppInfo.channel ?: ""
        if (expectedFlavor != flavor) {
            return null
        }

        val platform = conditionJson.optString("platform", "android")
        if (platform != "android") {
            return null
        }

        val versionCodeJson = conditionJson.optJSONObject("version_code")
        // Version rules apply only when their objects are present.
        if (versionCodeJson != null && !matchVersionCode(versionCodeJson, versionCode)) {
            return null
        }

        val versionNameJson = conditionJson.optJSONObject("version_name")
        if (versionNameJson != null && !matchVersionName(versionNameJson, versionName)) {
            return null
        }

        val firstVersionNameJson = conditionJson.optJSONObject("first_version_name")
        if (firstVersionNameJson != null && !matchVersionName(firstVersionNameJson, firstVersionName)) {
            return null
        }

        val languagesArray = conditionJson.optJSONArray("languages")
        if (languagesArray != null) {
            // The default locale's language code must equal an entry exactly, so a present but
            // empty array rejects the condition.
            val currentLanguage = Locale.getDefault().language
            var languageMatched = false
            for (i in 0 until languagesArray.length()) {
                if (languagesArray.optString(i) == currentLanguage) {
                    languageMatched = true
                }
            }
            if (!languageMatched) {
                return null
            }
        }

        val countryArray = conditionJson.optJSONArray("countries")
        if (countryArray != null) {
            // The same exact-match rule applies to the locale's country code.
            val currentCountry = Locale.getDefault().country
            var countryMatched = false
            for (i in 0 until countryArray.length()) {
                if (countryArray.optString(i) == currentCountry) {
                    countryMatched = true
                }
            }
            if (!countryMatched) {
                return null
            }
        }

        var properties: HashMap<String, String>? = null
        val propertiesArray = conditionJson.optJSONArray("properties")
        if (propertiesArray != null) {
            // An absent array leaves properties null, while a present one gives a map that is
            // empty if every pair has a blank name or value.
            properties = HashMap()
            for (i in 0 until propertiesArray.length()) {
                val propertyJson = propertiesArray.optJSONObject(i) ?: continue
                val name = propertyJson.optString("name")
                val value = propertyJson.optString("value")
                if (name.isNotEmpty() && value.isNotEmpty()) {
                    properties[name] = value
                }
            }
        }

        var isUnder: Boolean? = null
        var validTimeValue = 0L
        val beforeJson = conditionJson.optJSONObject("request_before_time")
        if (beforeJson != null) {
            val gmt = beforeJson.optBoolean("gmt")
            // Converts seconds to milliseconds. Non-GMT times are local wall-clock, adjusted by
            // the raw offset only: time 3600 at +8h gives 3,600,000 − 28,800,000 = −25,200,000 ms.
            val time = beforeJson.optInt("time").toLong() * 1000L
            validTimeValue = if (gmt) time else time - TimeZone.getDefault().rawOffset
            // Past the deadline the condition is dropped; otherwise isUnder is true and
            // validTimeValue holds the deadline.
            if (System.currentTimeMillis() > validTimeValue) {
                return null
            }
            isUnder = true
        }
        val afterJson = conditionJson.optJSONObject("request_after_time")
        if (afterJson != null) {
            val gmt = afterJson.optBoolean("gmt")
            val time = afterJson.optInt("time").toLong() * 1000L
            val afterTime = if (gmt) time else time - TimeZone.getDefault().rawOffset
            // Before the start time, the condition is kept but marked isUnder false with the start
            // time, replacing any deadline; once the start has passed, the before-time values
            // stay.
            if (System.currentTimeMillis() < afterTime) {
                isUnder = false
                validTimeValue = afterTime
            }
        }

        val abTest = conditionJson.optString("ab_test")
        // optDouble gives NaN when the field is absent, and NaN fails both comparisons, so
        // sampling runs only for a fraction strictly between 0 and 1.
        val randomPer = conditionJson.optDouble("random_per")
        if (randomPer > 0.0 && randomPer < 1.0) {
            // No decision is stored for this version yet, so one is drawn.
            if (conditionRandomMap.isNull(version.toString())) {
                if (abTest.isEmpty()) {
                    // Seeded by the time plus the version.
                    val nextRandom = Random(System.currentTimeMillis() + version).nextDouble()
                    // E.g. randomPer 0.3 with draw 0.2 includes the condition, while draw 0.5
                    // excludes it.
                    val isIncluded = nextRandom < randomPer
                    conditionRandomMap.put(version.toString(), isIncluded)
                    if (!isIncluded) {
                        return null
                    }
                } else {
                    // conditions of one A/B test share a draw; 100.0 marks the test as already assigned
                    val nextRandom =
                        abTestPrioritiesMap[abTest] ?: Random(System.currentTimeMillis() + version).nextDouble()
                    val isIncluded = nextRandom < randomPer
                    // In conditions-array order, an excluded condition passes on its leftover
                    // draw. Draw 0.5 against 0.3 stores 0.2, which a next condition at 0.4 accepts
                    // and marks 100.0. Following conditions of that test then see a value far
                    // above any fraction below 1 and are excluded.
                    abTestPrioritiesMap[abTest] = if (isIncluded) {
                        100.0
                    } else {
                        nextRandom - randomPer
                    }
                    // Recording the outcome under the version lets a later parse with this map
                    // reuse it instead of redrawing.
                    conditionRandomMap.put(version.toString(), isIncluded)
                    if (!isIncluded) {
                        return null
                    }
                }
            } else {
                // A stored decision is reused, and anything optBoolean does not read as true
                // counts as excluded.
                if (!conditionRandomMap.optBoolean(version.toString())) {
                    return null
                }
            }
        }

        return Condition(version, isUnder, validTimeValue, properties)
    }

    /**
     * Missing or unknown rules pass. reg is a partial match, so pattern 1\.2 accepts 1.2.5.
     */
    private fun matchVersionName(condition: JSONObject, versionName: QueryValue): Boolean {
        val rule = condition.optString("rule")
        val value = condition.optString("value")
        return when (rule) {
            "reg" -> {
                versionName.value.contains(value.toRegex())
            }
            "in", "nin" -> {
                // Entries are split on commas without trimming and compared as exact strings, so
                // any space becomes part of the entry.
                val values = value.split(",")
                if (rule == "in") values.contains(versionName.value) else values.contains(versionName.value).not()
            }
            "gt" -> versionName.gt(value)
            "lt" -> versionName.lt(value)
            "gte" -> versionName.gte(value)
            "lte" -> versionName.lte(value)
            "eq" -> versionName.eq(value)
            "neq" -> {
                if (versionName.eq(value)) {
                    false
                } else {
                    true
                }
            }
            else -> true
        }
    }

    /**
     * Same rules as matchVersionName, applied to the integer code; reg tests the code's decimal
     * string.
     */
    private fun matchVersionCode(condition: JSONObject, versionCode: Int): Boolean {
        val rule = condition.optString("rule")
        val value = condition.optString("value")
        if (rule == "reg") {
            return versionCode.toString().contains(value.toRegex())
        }
        if (rule == "in" || rule == "nin") {
            val values = value.split(",")
            // Non-numeric entries are skipped, e.g. in with 100,abc,200 accepts code 200.
            for (v in values) {
                try {
                    if (v.toInt() == versionCode) {
                        return rule == "in"
                    }
                } catch (ignore: Exception) {
                }
            }
            // No entry matched, so in fails and nin passes.
            return rule != "in"
        }
        val number = try {
            Integer.parseInt(value)
        } catch (e: Exception) {
            // A value that is not an integer passes the condition whatever the rule.
            return true
        }
        return when (rule) {
            "gt" -> versionCode > number
            "lt" -> versionCode < number
            "gte" -> versionCode >= number
            "lte" -> versionCode <= number
            "eq" -> versionCode == number
            "neq" -> versionCode != number
            else -> true
        }
    }
}
