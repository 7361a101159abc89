/*
 * Inclusive numeric upper-bound check for between, true when left <= right.
 */
package com.a.a.query

internal object BetweenDoubleLteOperator {
    fun compare(left: Double, right: Double): Boolean {
        return left <= right
    }
}
