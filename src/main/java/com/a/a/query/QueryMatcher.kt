/*
 * Evaluates a JSON query object against one record and returns whether the record matches. The
 * record is never seen directly: the map function is called with a field name, and its result is
 * treated as that field's actual value. matches hands the query to matchesDocument, which requires
 * every top-level key to hold; $and, $or, $not and $nor recurse into nested query objects, and any
 * other key is a field name that matchesField checks. matchesField picks an operator from a
 * single-key condition object and routes it to the membership, range, ordering or string helpers,
 * which call the small operator objects in this package. No state is kept between calls.
 */
package com.a.a.query

import com.sdk.core.comparison.QueryValue
import org.json.JSONArray
import org.json.JSONObject

object QueryMatcher {
    fun matches(jObject: JSONObject, map: (String) -> Any?): Boolean {
        return matchesDocument(jObject, map)
    }

    private fun matchesDocument(jObject: JSONObject, map: (String) -> Any?): Boolean {
        // The keys act as an implicit AND. The loop returns false at the first failing condition,
        // so an empty query {} matches every record.
        val keys = jObject.keys().iterator()
        while (true) {
            if (!keys.hasNext()) break
            val key = keys.next()
            // Logical operators whose operand is missing or of the wrong type are skipped.
            when (key) {
                "\$and" -> {
                    val array = jObject.optJSONArray(key)
                    if (array != null && !matchesAll(array, map)) {
                        return false
                    }
                }

                "\$or" -> {
                    val array = jObject.optJSONArray(key)
                    if (array != null && !matchesAny(array, map)) {
                        return false
                    }
                }

                "\$not" -> {
                    // Unlike the other logical keys, $not takes a single nested query object
                    // rather than an array, and inverts that object's whole result.
                    val nested = jObject.optJSONObject(key)
                    if (nested != null && !notMatches(nested, map)) {
                        return false
                    }
                }

                "\$nor" -> {
                    val array = jObject.optJSONArray(key)
                    if (array != null && !matchesNone(array, map)) {
                        return false
                    }
                }

                else -> {
                    // The key comes from the object's own key set, so a JSON null value arrives
                    // here as JSONObject.NULL, not null, and is passed on to matchesField.
                    val condition = jObject.opt(key)
                    if (condition != null && !matchesField(key, condition, map)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Every element must match; an empty array yields true. Elements that are not objects are
     * skipped in each logical array.
     */
    private fun matchesAll(array: JSONArray, map: (String) -> Any?): Boolean {
        val indices = 0.until(array.length())
        for (index in indices) {
            val document = array.optJSONObject(index) ?: continue
            if (!matchesDocument(document, map)) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true at the first matching element. An empty array, or one holding no objects,
     * yields false, so {"$or": []} rejects every record.
     */
    private fun matchesAny(array: JSONArray, map: (String) -> Any?): Boolean {
        val indices = 0.until(array.length())
        for (index in indices) {
            val document = array.optJSONObject(index) ?: continue
            if (matchesDocument(document, map)) {
                return true
            }
        }
        return false
    }

    /**
     * True only when no object element matches, so an empty array yields true.
     */
    private fun matchesNone(array: JSONArray, map: (String) -> Any?): Boolean {
        val indices = 0.until(array.length())
        for (index in indices) {
            val document = array.optJSONObject(index) ?: continue
            if (matchesDocument(document, map)) {
                return false
            }
        }
        return true
    }

    private fun notMatches(jObject: JSONObject, map: (String) -> Any?): Boolean {
        return !matchesDocument(jObject, map)
    }

    /**
     * The field is looked up once and then checked according to the condition's shape. A JSONArray
     * means membership, and a single-key JSONObject means an operator. Every other value falls
     * through to plain equality at the end, including multi-key objects and unknown operator
     * names.
     */
    private fun matchesField(key: String, condition: Any, map: (String) -> Any?): Boolean {
        val actual = map(key)
        when (condition) {
            is JSONObject -> {
                // A single-key object is treated as an operator; anything else is compared for equality.
                if (condition.length() == 1) {
                    val iterator = condition.keys().iterator()
                    if (iterator.hasNext()) {
                        val operator = iterator.next()
                        val operand = condition.opt(operator)
                        if (operand != null) {
                            // $eq and $ne use the operand's equals against the actual value. $null
                            // and $notNull treat a true operand as "must be null" or "must not be
                            // null", and any other operand inverts that, so {"$null": false}
                            // accepts a non-null value. A nested $not re-runs matchesField with
                            // the inner condition under the same key and negates the result.
                            when (operator) {
                                "\$eq" -> return operand == actual
                                "\$ne" -> return operand != actual
                                "\$gt" -> return compareNumberOrString(
                                    operand, actual,
                                    DoubleGtOperator::compare, StringGtOperator::compare
                                )

                                "\$gte" -> return compareNumberOrString(
                                    operand, actual,
                                    DoubleGteOperator::compare, StringGteOperator::compare
                                )

                                "\$lt" -> return compareNumberOrString(
                                    operand, actual,
                                    DoubleLtOperator::compare, StringLtOperator::compare
                                )

                                "\$lte" -> return compareNumberOrString(
                                    operand, actual,
                                    DoubleLteOperator::compare, StringLteOperator::compare
                                )

                                "\$in" -> return containsValue(operand, actual)
                                "\$notIn" -> return notContainsValue(operand, actual)
                                "\$between" -> return between(operand, actual)
                                "\$contains" -> return compareString(
                                    operand,
                                    actual,
                                    StringContainsOperator::test
                                )

                                "\$startsWith" -> return compareString(
                                    operand,
                                    actual,
                                    StringStartsWithOperator::test
                                )

                                "\$endsWith" -> return compareString(
                                    operand,
                                    actual,
                                    StringEndsWithOperator::test
                                )

                                "\$notContains" -> return compareString(
                                    operand,
                                    actual,
                                    StringNotContainsOperator::test
                                )

                                "\$regex" -> {
                                    // The pattern is compiled on every call, and containsMatchIn
                                    // succeeds on a match anywhere in the text, so the pattern
                                    // "ab" matches "cabin". An invalid pattern throws from the
                                    // Regex constructor.
                                    if (actual == null) return false
                                    return Regex(operand.toString()).containsMatchIn(actual.toString())
                                }

                                "\$not" -> return !matchesField(key, operand, map)
                                "\$null" -> return (operand == true) == (actual == null)
                                "\$notNull" -> return (operand == true) == (actual != null)
                            }
                        }
                    }
                }
            }

            is JSONArray -> return containsValue(condition, actual)
        }
        // Kotlin == calls the condition's equals here. Since org.json's JSONObject.NULL equals
        // null, {"field": null} matches a record whose map returns null for that field.
        return condition == actual
    }

    private fun containsValue(candidate: Any?, actual: Any?): Boolean {
        // A non-array operand never matches, and neither does a null actual. Elements are compared
        // with equals, so the operand [1, 2] matches an actual value of 2.
        if (candidate !is JSONArray) return false
        if (actual == null) return false
        val indices = 0.until(candidate.length())
        for (index in indices) {
            if (candidate.opt(index) == actual) {
                return true
            }
        }
        return false
    }

    private fun notContainsValue(candidate: Any?, actual: Any?): Boolean {
        // A non-array operand still fails, but a null actual counts as not contained and passes,
        // the opposite of containsValue.
        if (candidate !is JSONArray) return false
        if (actual == null) return true
        val indices = 0.until(candidate.length())
        for (index in indices) {
            if (candidate.opt(index) == actual) {
                return false
            }
        }
        return true
    }

    // Compares the actual value against the operand, numerically when both are numbers.
    private fun compareNumberOrString(
        value: Any?,
        actual: Any?,
        numberOperator: (Double, Double) -> Boolean,
        stringOperator: (QueryValue, String) -> Boolean
    ): Boolean {
        // A null actual fails every ordering. When both values are Numbers, they are compared as
        // Doubles with the actual value first, so $gt 5 against 7 evaluates 7.0 > 5.0 and is true.
        // Otherwise both sides become strings, and the actual value's text is wrapped in
        // QueryValue, so a number against a string operand is not compared numerically.
        if (actual == null) return false
        return if (actual is Number && value is Number) {
            numberOperator(
                actual.toDouble(),
                value.toDouble()
            )
        } else stringOperator(QueryValue(actual.toString()), value.toString())
    }

    private fun between(bounds: Any?, actual: Any?): Boolean {
        // The operand needs an array of at least two non-null bounds, and any elements after the
        // first two are ignored. Both ends are inclusive: with [1, 5] and an actual value of 5, 5
        // >= 1 and 5 <= 5 both hold, so the result is true.
        if (bounds !is JSONArray) return false
        if (bounds.length() < 2) return false
        if (actual == null) return false
        val lower = bounds.opt(0) ?: return false
        val upper = bounds.opt(1) ?: return false
        return compareNumberOrString(
            lower, actual,
            BetweenDoubleGteOperator::compare,
            BetweenStringGteOperator::compare
        ) &&
                compareNumberOrString(
                    upper, actual,
                    BetweenDoubleLteOperator::compare,
                    BetweenStringLteOperator::compare
                )
    }

    // The actual value is passed first and the operand second, as in compareNumberOrString.
    private fun compareString(value: Any?, actual: Any?, operator: (String, String) -> Boolean): Boolean {
        // A null actual fails even $notContains. Both sides are stringified, so $contains 12
        // against an actual value of 3124 tests "3124".contains("12") and is true.
        if (actual == null) return false
        return operator(actual.toString(), value.toString())
    }
}
