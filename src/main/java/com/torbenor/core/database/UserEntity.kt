package com.torbenor.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * uid is not generated, so callers must supply it.
 */
@Entity(tableName = "user_table")
data class UserEntity(
    @PrimaryKey(autoGenerate = false)
    val uid: Int,
    val email: String,
    var authToken: String,
    var csrfToken: String,
    var refreshToken: String
)
