/*
 * A callback that receives a config key and its Value after each read.
 */
package com.a.a.c

import com.lib.analytics.value.Value

interface ValueListener {
    fun onValueChanged(key: String, value: Value)
}
