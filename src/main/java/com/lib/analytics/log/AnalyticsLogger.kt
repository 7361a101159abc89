/*
 * Base for tagged loggers. log joins a message with its arguments and sends it to IxtafenLog when
 * that class is present, and to Logcat when logging is enabled. Logging is enabled by the force
 * flag, by debug mode, or by the debug.ewanalytics.log system property, which is read through
 * reflection.
 */
package com.lib.analytics.log

import android.util.Log
import com.ixtafen.lib.log.IxtafenLog

abstract class AnalyticsLogger @JvmOverloads protected constructor() {

    abstract val tag: String

    private var forceLog = false
    private var debugMode = false
    /**
     * Read once per instance at construction, so a later change to the property has no effect on
     * this logger.
     */
    private val debugProperty: Boolean = isSystemPropertyTrue("debug.ewanalytics.log")

    protected fun isSystemPropertyTrue(key: String): Boolean {
        try {
            val aClass = Class.forName("android.os.SystemProperties")
            val method = aClass.getMethod("get", String::class.java)
            val result = method.invoke(null, key).toString()
            // Accepts "true" in any letter case, or "1"; any other value gives false.
            return "true".equals(result, ignoreCase = true) || "1" == result
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    protected fun setForceLog(forceLog: Boolean) {
        this.forceLog = forceLog
    }

    val isLoggable: Boolean
        get() = debugMode || forceLog || debugProperty

    fun log(msg: String, vararg outs: Any?) {
        val message = buildMessage(msg, outs)

        if (libLogAvailable) {
            IxtafenLog.logLibInfo(tag, message)
        }
        if (isLoggable) {
            Log.i(tag, message)
        }
    }

    private fun buildMessage(msg: String, outs: Array<out Any?>, prefix: String? = null): String {
        // Example: msg "open" with outs 1 and null gives "open: \t1\tnull".
        val buffer = StringBuffer("$msg: ")
        for (out in outs) {
            buffer.append("\t").append(out?.toString())
        }
        return buffer.toString()
    }

    companion object {
        /**
         * Probes whether IxtafenLog is on the classpath; a missing class gives false rather than a
         * crash.
         */
        private val libLogAvailable: Boolean = try {
            IxtafenLog::class.java
            true
        } catch (e: Throwable) {
            false
        }
    }
}
