/*
 * Inclusive numeric lower-bound check for between, true when left >= right.
 */
package com.a.a.query

internal object BetweenDoubleGteOperator {
    fun compare(left: Double, right: Double): Boolean {
        return left >= right
    }
}
