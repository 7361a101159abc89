package com.ixtafen.lib.log

import android.util.Log

/**
 * The library log: every message of the analytics loggers, at verbose level.
 */
object IxtafenLog {
    @JvmStatic
    fun logLibInfo(tag: String, message: String) {
        Log.v(tag, message)
    }
}
