/*
 * Turns one key string into another string, as implementers define.
 */
package com.lib.analytics.callback

interface KeyResolver {
    fun resolve(key: String): String
}
