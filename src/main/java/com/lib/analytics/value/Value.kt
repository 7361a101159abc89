package com.lib.analytics.value

import com.lib.analytics.Analytics

/**
 * A config value that can be read as a string or an int.
 */
abstract class Value {
    /**
     * Delegates to asString, so it resolves conditions each time it is called.
     */
    override fun toString(): String {
        return asString()
    }

    /**
     * Compares string forms only, so values differing just in source or subclass are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is Value) return false
        return asString() == other.asString()
    }

    override fun hashCode(): Int {
        return asString().hashCode()
    }

    abstract fun getSource(): Analytics.Source
    abstract fun asString(): String
    @Throws(IllegalArgumentException::class)
    abstract fun asInt(): Int

    companion object
}
