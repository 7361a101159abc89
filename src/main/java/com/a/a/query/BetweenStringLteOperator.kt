/*
 * Non-numeric upper-bound check for between, delegating the comparison to QueryValue.lte.
 */
package com.a.a.query

import com.sdk.core.comparison.QueryValue

internal object BetweenStringLteOperator {
    fun compare(left: QueryValue, right: String): Boolean {
        return left.lte(right)
    }
}
