/*
 * Parsed proxy reply: a presigned upload URL, its HTTP method and expiry.
 */
package com.torbenor.libcnsservers

internal data class PresignedUrl(
    val presigned_url: String,
    val http_method: String,
    val exp: Int
)
