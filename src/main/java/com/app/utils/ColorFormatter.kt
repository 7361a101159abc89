/*
 * Formats a color int as a '#rrggbb' string in lowercase hex, dropping the alpha byte.
 */
package com.app.utils

/**
 * 颜色格式化工具类
 */
object ColorFormatter {
    /**
     * 格式化颜色
     */
    fun formatColor(color: Int): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append('#')
        // toString(16) adds no leading zeros, so 0x0000FF gives "ff", which is padded to
        // "#0000ff".
        val hexColor = (color and 0xffffff).toString(16)
        if (hexColor.length < 6) {
            val padding = 6 - hexColor.length
            for (i in 0..<padding) {
                stringBuilder.append(0)
            }
        }
        stringBuilder.append(hexColor)
        return stringBuilder.toString()
    }
}
