package com.app.utils

import android.content.Context

object ResourceUtils {
    /**
     * The raw resource as UTF-8 text; null when it can't be read.
     */
    @JvmStatic
    fun getString(context: Context, rawId: Int): String? {
        return try {
            context.resources.openRawResource(rawId).use { String(it.readBytes(), Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        }
    }
}
