/*
 * Shared read-only view of a photo count, so callers can ignore which state holds it.
 */
package com.torbenor.core.repository

interface PhotoCount {
    val count: Int
}
