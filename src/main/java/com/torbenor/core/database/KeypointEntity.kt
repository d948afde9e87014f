/*
 * Room row form of a trajectory Keypoint, tied to one MissionEntity; deleting the mission deletes
 * its keypoints. fromKeypoint and toKeypoint convert between the two, and only the row adds uid
 * and missionId.
 */
package com.torbenor.core.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import com.torbenor.libtrajectoryparser.Keypoint

@Entity(
        tableName = "keypoint",
        indices = [Index(value = ["missionId"])],
        foreignKeys = [ForeignKey(entity = MissionEntity::class,
                parentColumns = arrayOf("uid"),
                childColumns = arrayOf("missionId"),
                onDelete = ForeignKey.CASCADE)]
)
data class KeypointEntity(
        @PrimaryKey(autoGenerate = true) val uid: Int,
        val missionId: Int,
        val name: String,
        val latitude: Double,
        val longitude: Double,
        val altitude: Double,
        val pitch: Double,
        val yaw: Double,
        val frontDistanceToObstacle: Double
) {
    companion object {
        /**
         * A uid of 0 lets Room generate the key on insert, and the keypoint's gimbalPitch lands in
         * pitch.
         */
        fun fromKeypoint(keypoint: Keypoint, missionId: Int): KeypointEntity {
            return KeypointEntity(0, missionId, keypoint.name, keypoint.latitude, keypoint.longitude, keypoint.altitude, keypoint.gimbalPitch, keypoint.yaw, keypoint.frontDistanceToObstacle)
        }
    }

    fun toKeypoint(): Keypoint {
        // uid and missionId are dropped here.
        return Keypoint(name, latitude, longitude, altitude, pitch, yaw, frontDistanceToObstacle)
    }
}
