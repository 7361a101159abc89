/*
 * Less-or-equal on Doubles, used by $lte when both values are numbers.
 */
package com.a.a.query

internal object DoubleLteOperator {
    fun compare(left: Double, right: Double): Boolean {
        return left <= right
    }
}
