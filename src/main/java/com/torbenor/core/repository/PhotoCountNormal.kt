/*
 * Wraps a settled count; it never equals a PhotoCountLoading, even with the same count.
 */
package com.torbenor.core.repository

data class PhotoCountNormal(
    override val count: Int
) : PhotoCount
