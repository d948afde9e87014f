package com.torbenor.core.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * Stored through Converters: dueDate as whole days since the epoch, kind as its lowercase name.
 */
@Entity(tableName = "campaign")
data class CampaignEntity(
        @PrimaryKey(autoGenerate = true) val uid: Int,
        val user_id: Int,
        val remoteUid: String,
        val name: String,
        val dueDate: Date,
        val kind: InspectionKind,
        var archived: Boolean = false
)
