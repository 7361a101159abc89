/*
 * String path of $gt, calling gt on the actual value wrapped in QueryValue.
 */
package com.a.a.query

import com.sdk.core.comparison.QueryValue

internal object StringGtOperator {
    fun compare(left: QueryValue, right: String): Boolean {
        return left.gt(right)
    }
}
