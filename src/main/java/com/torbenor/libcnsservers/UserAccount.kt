package com.torbenor.libcnsservers

/**
 * Property names are the serialized field names; renaming one breaks the mapping.
 */
internal data class UserAccount(
    val email: String,
    val password: String
)
