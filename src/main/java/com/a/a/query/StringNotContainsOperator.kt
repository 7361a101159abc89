/*
 * Negated substring test for $notContains, true when left lacks right.
 */
package com.a.a.query

internal object StringNotContainsOperator {
    fun test(left: String, right: String): Boolean {
        return !left.contains(right)
    }
}
