/*
 * Suffix test for $endsWith, checking whether left ends with right.
 */
package com.a.a.query

internal object StringEndsWithOperator {
    fun test(left: String, right: String): Boolean {
        return left.endsWith(right)
    }
}
