/*
 * Wraps a count marked as still loading; data class equality also compares the class.
 */
package com.torbenor.core.repository

data class PhotoCountLoading(
    override val count: Int
) : PhotoCount
