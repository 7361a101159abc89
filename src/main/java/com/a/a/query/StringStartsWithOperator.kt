/*
 * Prefix test for $startsWith, checking whether left begins with right.
 */
package com.a.a.query

internal object StringStartsWithOperator {
    fun test(left: String, right: String): Boolean {
        return left.startsWith(right)
    }
}
