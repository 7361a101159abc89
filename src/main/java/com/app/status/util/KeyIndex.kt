package com.app.status.util

object KeyIndex {

    /**
     * Indexes start at 0, follow first-use order and are never reused.
     */
    private var maxIndex = 0
    private val indexes = HashMap<String, Int>(128)

    // Assigns an index to the key if it has none yet.
    fun register(key: String) {
        indexOf(key)
    }

    fun indexOf(key: String): Int {
        val index = indexes[key] ?: let { maxIndex++.also { indexes[key] = it } }
        return index
    }

    fun isBitSet(array: LongArray, index: Int): Boolean {
        val number = (index / 64)
        val bit = (index % 64)

        // A word index beyond the array returns false instead of throwing.
        return number < array.size && array[number] and (1L shl (bit - 1)) != 0L
    }

    // Each key index maps to bit (index % 64 - 1) of word index / 64.
    fun toBitmask(keys: Iterable<String>): LongArray {
        // Upper bound assuming every key is new; 10 known keys plus 3 given gives 13, so one word.
        val maxIndex = indexes.size + keys.count()
        val size = (maxIndex + 63) / 64
        val bitmask = LongArray(size)

        for (key in keys) {
            // Registers unseen keys as a side effect.
            val index = indexOf(key)
            val number = (index / 64)
            val bit = (index % 64)

            if (number < size) {
                bitmask[number] = bitmask[number] or (1L shl (bit - 1))
            }
        }

        return bitmask
    }

}
