/*
 * Type-level marker for dimension five, reporting size 5 through SizeableClass.
 */
package com.torbenor.libphysics

object Five : SizeableClass {
    override fun size() = 5
}
