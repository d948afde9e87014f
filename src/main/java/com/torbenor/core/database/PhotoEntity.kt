/*
 * Room row for the Photo table: one captured file with its drone and camera serial numbers,
 * creation date, size, optional JSON metadata, and the uid of its owning mission.
 */
package com.torbenor.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.util.Date
import org.json.JSONObject

/**
 * Deleting a Mission deletes its photos. Together with the cascade on Mission, deleting a turbine
 * removes its missions and their photos.
 */
@Entity(
    tableName = "Photo",
    foreignKeys = [ForeignKey(entity = MissionEntity::class,
        parentColumns = arrayOf("uid"),
        childColumns = arrayOf("missionId"),
        onDelete = ForeignKey.CASCADE)
    ])
@TypeConverters(Converters::class)
data class PhotoEntity(
    @PrimaryKey(autoGenerate = true) val uid: Int,
    @ColumnInfo(name = "fileSuffix") val fileSuffix: String,
    @ColumnInfo(name = "droneSerialNumber") val droneSerialNumber: String,
    @ColumnInfo(name = "cameraSerialNumber") val cameraSerialNumber: String,
    @ColumnInfo(name = "creationDate") val creationDate: Date,
    @ColumnInfo(name = "fileSize") val fileSize: Long,
    @ColumnInfo(name = "metadata") val metadata: JSONObject?,
    @ColumnInfo(name = "missionId") val missionId: Int)
