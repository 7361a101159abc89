package com.ixtafen.analytics.api

interface EventLogger {

    /**
     * @param event eventID
     * @param extraParams 额外的参数映射
     */
    fun logEventWithParams(event: String, extraParams: Map<String, Any>)

    /**
     * Takes the extra parameters as one string rather than a map.
     */
    fun logEvent(event: String, extraParams: String)
}
