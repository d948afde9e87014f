/*
 * Size marker object that reports 2 and serves as a matrix dimension.
 */
package com.torbenor.libphysics

object Two : SizeableClass {
    override fun size(): Int = 2
}
