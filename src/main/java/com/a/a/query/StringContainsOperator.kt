/*
 * Substring test for $contains, true when left, the actual value, contains right.
 */
package com.a.a.query

internal object StringContainsOperator {
    fun test(left: String, right: String): Boolean {
        return left.contains(right)
    }
}
