/*
 * Pairs a key with a value; StringValue keys each Condition by its text.
 */
package com.lib.analytics.condition

data class Entry<K, V>(
        val key: K,
        val value: V
)
