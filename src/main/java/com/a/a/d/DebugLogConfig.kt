/*
 * A logger for config reads with a fixed tag. Forced logging turns on when the system property is
 * true, checked once at initialization.
 */
package com.a.a.d

import com.lib.analytics.log.AnalyticsLogger

/**
 * 是否打印日志相关配置
 */
internal object DebugLogConfig : AnalyticsLogger() {
    private var _tag = "EwAnalyticsLog-Config"
    override val tag: String
        get() = _tag

    init {
        // [配置日志 可配置项] 是否打印输出统计
        setForceLog(isSystemPropertyTrue("debug.ewanalytics.config.log"))
    }
}
