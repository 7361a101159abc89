package com.lib.analytics.info

object AppInfo {
    /**
     * These lateinit fields throw if read before the library sets them.
     */
    lateinit var uuid: String
        internal set
    private val timeHolder = LongArray(1)
    var versionCode: Int = 0
        internal set
    lateinit var versionName: String
        internal set
    var channel: String? = null
        internal set
    lateinit var firstVersionName: String
        internal set
    lateinit var applicationId: String
        internal set
}
