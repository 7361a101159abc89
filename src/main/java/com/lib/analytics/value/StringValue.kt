/*
 * String config value built either from fixed text or from a list of texts, each guarded by a
 * Condition. Reads go through OverridableValue, so defaultInt parses the result of asString rather
 * than the raw text.
 */
package com.lib.analytics.value

import com.lib.analytics.Analytics
import com.lib.analytics.condition.Condition
import com.lib.analytics.condition.Entry

class StringValue(
        private val sourceType: Analytics.Source,
        initialText: String?, private val values: ArrayList<Entry<String, Condition>>?, fallbackText: String?
) : OverridableValue() {
    private val text: String?

    constructor(source: Analytics.Source, text: String?) : this(source, text, null, null) {}
    constructor(source: Analytics.Source, values: ArrayList<Entry<String, Condition>>) : this(source, null, values, null) {}

    init {
        var initial = initialText
        // Example: initialText "" with fallbackText "5" stores "5"; with a null fallback, the
        // empty text is kept.
        if (initial.isNullOrEmpty() && fallbackText != null) initial = fallbackText
        text = initial
    }

    override fun defaultInt(): Int {
        // A STATIC value with no text reads as 0 instead of failing to parse.
        if (sourceType == Analytics.Source.STATIC && text.isNullOrEmpty())
            return 0
        val text = trimmedText()
        try {
            // Example: " 42 " is trimmed and gives 42, while "abc" throws IllegalArgumentException
            // wrapping the parse error.
            return Integer.parseInt(text)
        } catch (ex: NumberFormatException) {
            val reason = String.format("[Value: %s] cannot be converted to a %s.", text, "int")
            throw IllegalArgumentException(reason, ex)
        }

    }

    override fun defaultString(): String {
        if (sourceType == Analytics.Source.STATIC && text.isNullOrEmpty())
            return ""
        return resolveText();
    }

    override fun defaultSource(): Analytics.Source {
        return sourceType
    }

    // Uses the fixed text if present, otherwise the key of the first entry whose condition matches.
    private fun resolveText(): String {
        // An empty but non-null text is returned as it is, and the entries are never checked.
        text?.let { return text }
        values?.let {
            for ((key, value) in values) {
                val condition = value
                if (condition.matches()) {
                    return key
                }
            }
        }
        // Reached when there is no text and no entry matches, or when there are no entries at all.
        return ""
    }

    private fun trimmedText(): String {
        return asString().trim()
    }

    override fun toString(): String {
        return asString()
    }

    companion object
}
