/*
 * Value whose int, string and source reads go to a parent value when one is set, and otherwise to
 * the subclass's default methods.
 */
package com.lib.analytics.value

import com.lib.analytics.Analytics

abstract class OverridableValue : Value() {
    private var parent: OverridableValue? = null
    private var forced = false
    private var source = Analytics.Source.LOCAL

    fun setForced(forced: Boolean) {
        this.forced = forced
    }

    fun setSource(source: Analytics.Source) {
        this.source = source
    }

    @Throws(IllegalArgumentException::class)
    override fun asInt(): Int {
        // The elvis operator falls back only when parent is null, because the parent's results are
        // non-null. A parse failure in the parent propagates to the caller.
        return parent?.asInt() ?: defaultInt()
    }

    @Throws(IllegalArgumentException::class)
    override fun asString(): String {
        return parent?.asString() ?: defaultString()
    }

    override fun getSource(): Analytics.Source {
        return parent?.getSource() ?: defaultSource()
    }

    @Throws(IllegalArgumentException::class)
    protected abstract fun defaultInt(): Int
    protected abstract fun defaultString(): String
    protected abstract fun defaultSource(): Analytics.Source
}
