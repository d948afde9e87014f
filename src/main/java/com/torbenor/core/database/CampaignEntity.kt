/*
 * Room table of inspection campaigns owned by UserEntity rows through user_id; updating or
 * deleting a user's uid cascades to its campaigns, and the user_id index serves those cascades.
 */
package com.torbenor.core.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "Campaign", indices = [Index(value = ["user_id"])],
        foreignKeys = [ForeignKey(entity = UserEntity::class, parentColumns = ["uid"], childColumns = ["user_id"],
                onUpdate = ForeignKey.CASCADE, onDelete = ForeignKey.CASCADE)])
data class CampaignEntity(
        @PrimaryKey(autoGenerate = true) val uid: Int,
        val user_id: Int,
        val remoteUid: String,
        val name: String,
        val dueDate: Date,
        val kind: InspectionKind,
        var archived: Boolean = false
)
