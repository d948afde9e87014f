/*
 * Names the three blade slots and converts each to and from its ordinal.
 */
package com.torbenor.dronoblade_android.blade_orientation

enum class BladePosition {
    TOP, LEFT, RIGHT;

    fun index(): Int {
        return this.ordinal
    }

    companion object {
        fun fromIndex(index: Int): BladePosition? {
            return values().getOrNull(index)
        }
    }
}
