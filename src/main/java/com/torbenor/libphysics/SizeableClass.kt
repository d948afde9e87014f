/*
 * Lets an object report an integer size, as Six does.
 */
package com.torbenor.libphysics

interface SizeableClass {
    fun size(): Int
}
