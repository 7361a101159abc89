/*
 * An internal holder that pairs a mutable long array with a JSON object.
 */
package com.a.a.a

import org.json.JSONObject

internal data class AssociatedParam(
        var array: LongArray,
        val json: JSONObject) {
}
