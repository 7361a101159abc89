/*
 * An internal holder for a string value, its filter strings, and an optional pair.
 */
package com.a.a.a

internal data class IxtafenParamValue(
        val value: String,
        val filters: Array<String>,
        val abTest: Pair<String, String>?
)
