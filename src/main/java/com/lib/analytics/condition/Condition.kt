package com.lib.analytics.condition

import com.lib.analytics.Analytics

data class Condition(
        val version: Int,
        val limitEndTime: Boolean? = null,
        val time: Long = 0,
        val properties: Map<String, String>? = null
) {
    /**
     * limitEndTime true matches until time, false matches only after it, and null skips the time
     * check. All listed properties must match exactly.
     */
    fun matches(): Boolean {
        val timeMatched = if (limitEndTime == true) {
            System.currentTimeMillis() > time // end time limit: rejected once now is past time
        } else {
            limitEndTime == false && System.currentTimeMillis() <= time // begin time limit: rejected until now is past time
        }
        if (timeMatched) return false
        if (null != properties)
            for ((k, v) in properties) {
                if (v != Analytics.lookup(k)) return false
            }
        return true
    }
}
