/*
 * Unchecked RuntimeException subclass, built with or without a message.
 */
package com.app.errors

/**
 * 状态检查失败异常。
 */
class StateException : RuntimeException {
    constructor() : super()
    constructor(message: String) : super(message)
}
