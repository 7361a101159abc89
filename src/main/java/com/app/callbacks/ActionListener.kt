/*
 * Callback interface with two no-argument operations, open and close.
 */
package com.app.callbacks

/**
 * 传达界面操作的点击事件
 */
interface ActionListener {
    fun open()
    fun close()
}
