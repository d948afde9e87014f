package com.torbenor.core

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One "Event" telemetry record. tags holds the record's tags as "k=v" pairs joined by commas.
 */
@Entity
data class Event(
    @PrimaryKey(autoGenerate = true) val uid: Long,
    val tags: String,
    val description: String,
    val time: Long = System.currentTimeMillis()
)
