package com.app.prefs

/**
 * 状态数字接口。
 */
interface NumberState<T: Number> {

    /**
     * 通过状态获取一个数值。
     */
    val value: T
}
