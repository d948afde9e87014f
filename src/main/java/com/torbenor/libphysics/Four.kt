/*
 * Type-level marker for dimension four, reporting size 4 through SizeableClass.
 */
package com.torbenor.libphysics

object Four : SizeableClass {
    override fun size() = 4
}
