package com.torbenor.libcnsservers

/**
 * Token set kept after login: auth, CSRF and refresh tokens together.
 */
data class Session(
    val auth_token: String,
    val csrf_token: String,
    val refresh_token: String
)
