/*
 * Non-numeric lower-bound check for between, delegating the comparison to QueryValue.gte.
 */
package com.a.a.query

import com.sdk.core.comparison.QueryValue

internal object BetweenStringGteOperator {
    fun compare(left: QueryValue, right: String): Boolean {
        return left.gte(right)
    }
}
