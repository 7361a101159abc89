/*
 * Module-internal event logger whose forced logging follows the debug.ewanalytics.event.log system
 * property, read once at object initialization.
 */
package com.ixtafen.analytics.event

import com.lib.analytics.log.AnalyticsLogger

/**
 * 仅用于统一打印模块内部记录的日志
 */
object AnalyticsLogEvent : AnalyticsLogger() {
    private var _tag = "EwAnalyticsLog-Event"

    init {
        setForceLog(isSystemPropertyTrue("debug.ewanalytics.event.log"))
    }

    override val tag: String
        get() = _tag
}
