/*
 * Dimension marker whose size is always one.
 */
package com.torbenor.libphysics

object One : SizeableClass {
    override fun size(): Int {
        return 1
    }
}// class END
