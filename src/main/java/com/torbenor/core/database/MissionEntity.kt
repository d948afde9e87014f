/*
 * Room row for the Mission table: one mission per row, linked to a turbine through turbineId, with
 * its pilot, parameters, status, blade names, camera info and quality.
 */
package com.torbenor.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.torbenor.core.repository.CameraInfo
import java.util.Date

/**
 * Deleting a Turbine row deletes every Mission whose turbineId matches its uid, and the index on
 * turbineId speeds up that lookup.
 */
@Entity(
    tableName = "Mission",
    foreignKeys = [ForeignKey(entity = TurbineEntity::class,
        parentColumns = arrayOf("uid"),
        childColumns = arrayOf("turbineId"),
        onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index(value = ["turbineId"])]
)
/**
 * The property calculatorId is stored in the column blueprintId, so SQL must use the column name.
 */
@TypeConverters(Converters::class)
data class MissionEntity(
    @PrimaryKey(autoGenerate = true) val uid: Int,

    @ColumnInfo(name = "pilot") val pilot: String,

    @ColumnInfo(name = "createdAt") val createdAt: Date,
    @ColumnInfo(name = "blueprintId") val calculatorId: String,
    @ColumnInfo(name = "parameters") val parameters: Map<String, String>,
    @ColumnInfo(name = "status") var status: MissionStatus,
    @ColumnInfo(name = "topBladeName") val topBladeName: String,
    @ColumnInfo(name = "leftBladeName") val leftBladeName: String,
    @ColumnInfo(name = "rightBladeName") val rightBladeName: String,
    @ColumnInfo(name = "cameraInfo") val cameraInfo: CameraInfo,

    @ColumnInfo(name = "missionQuality") val missionQuality: MissionQuality,

    @ColumnInfo(name = "turbineId") var turbineId: Int,

    @ColumnInfo(name = "uploaded") var uploaded: Boolean = false
)
