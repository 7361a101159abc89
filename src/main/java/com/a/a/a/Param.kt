package com.a.a.a

/**
 *
 * @property bindProperty 属性名
 *
 * @property bindOnlyFirst 是否只设置一次
 */
data class Param(
        var changeValue: Boolean? = null,
        var bindProperty: String? = null,
        var bindOnlyFirst: Boolean = false,
) {
    /**
     * Param can be built with no arguments, since every property has a default.
     */
    companion object {
    }
}
