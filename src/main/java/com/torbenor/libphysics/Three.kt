/*
 * Size marker object that reports 3 and serves as a matrix dimension.
 */
package com.torbenor.libphysics

object Three : SizeableClass {
    override fun size(): Int = 3
}
