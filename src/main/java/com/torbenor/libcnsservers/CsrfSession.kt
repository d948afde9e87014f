/*
 * JSON body holding only the CSRF token, sent when refreshing a session.
 */
package com.torbenor.libcnsservers

internal data class CsrfSession(
    val csrf_token: String
)
