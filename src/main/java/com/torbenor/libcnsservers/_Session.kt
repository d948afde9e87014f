/*
 * Pairs an auth token with a CSRF token for one session.
 */
package com.torbenor.libcnsservers

data class _Session(
    val auth_token: String,
    val csrf_token: String,
)
