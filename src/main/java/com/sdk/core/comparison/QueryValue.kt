package com.sdk.core.comparison

/**
 * Version-like text compared part by part on the dots: as numbers where both parts are numbers,
 * else as text; a missing part is the smaller, so 1.2 < 1.2.0 < 1.10.
 */
class QueryValue(val value: String) {
    fun gt(other: String) = compareTo(other) > 0
    fun gte(other: String) = compareTo(other) >= 0
    fun lt(other: String) = compareTo(other) < 0
    fun lte(other: String) = compareTo(other) <= 0
    fun eq(other: String) = compareTo(other) == 0

    private fun compareTo(other: String): Int {
        val mine = value.split(".")
        val theirs = other.split(".")
        for (i in 0 until maxOf(mine.size, theirs.size)) {
            if (i >= mine.size) return -1
            if (i >= theirs.size) return 1
            val a = mine[i].toLongOrNull()
            val b = theirs[i].toLongOrNull()
            val order = if (a != null && b != null) a.compareTo(b) else mine[i].compareTo(theirs[i])
            if (order != 0) return order
        }
        return 0
    }
}
