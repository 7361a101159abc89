package com.sdk.config.param

import com.a.a.a.IxtafenParamValue

/**
 * One key's candidate values, tried in order, and the value used when none of them matches.
 */
internal class ParamGroup(
    val values: List<IxtafenParamValue>,
    val defValue: String
)
