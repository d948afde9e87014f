/*
 * Keeps at most maxSize latest items in insertion order, dropping the oldest; with maxSize 3,
 * adding a, b, c, d leaves b, c, d.
 */
package com.torbenor.libphysics

class SizedBuffer<T>(private val maxSize: Int) {
    private val internalBuffer: MutableList<T> = mutableListOf()

    fun addData(item: T) {
        internalBuffer.add(item)
        if (internalBuffer.size > maxSize) {
            internalBuffer.removeAt(0) // Remove oldest element if size exceeded
        }
    }

    fun isEmpty(): Boolean {
        return internalBuffer.isEmpty()
    }

    fun getList(): List<T> {
        return internalBuffer.toList() // Return a copy
    }

    fun getLast(): T {
        // Throws NoSuchElementException when empty, so check isEmpty first.
        return internalBuffer.last()
    }
}
