package com.torbenor.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A uid of 0 lets the database assign one.
 */
@Entity(tableName = "User")
data class UserEntity(
    @PrimaryKey(autoGenerate = true)
    val uid: Int,
    val email: String,
    var authToken: String,
    var csrfToken: String,
    var refreshToken: String
)
