/*
 * A size marker whose size() reports 6.
 */
package com.torbenor.libphysics

object Six : SizeableClass {
    override fun size() = 6
}
