/*
 * Builds the document uploaded for one mission by reading the mission, then its turbine, then that
 * turbine's campaign, plus the mission's keypoints and photos, from the database. It also holds
 * the rule for whether a mission still needs uploading, offered both as a plain function and as an
 * extension that calls it.
 */
package com.torbenor.core.models

import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionStatus
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object Mission {
    /**
     * The document uploaded for a mission: what was flown, where, and the list of its photos.
     * Dates are stored as whole days, so they are written as "yyyy-MM-dd" in UTC.
     */
    fun getMissionDict(missionUid: Int, db: AppDatabase, appVersion: String): Map<String, Any?> {
        // A fresh formatter on each call, since SimpleDateFormat keeps mutable state and one
        // instance must not be shared between threads.
        val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // The three lookups must run in this order: the turbine is found from the mission's
        // turbineId and the campaign from the turbine's campaignId.
        val mission = db.missionDao().findById(missionUid)
        val turbine = db.turbineDao().findById(mission.turbineId)
        val campaign = db.campaignDao().findById(turbine.campaignId)
        // Enum fields (status, camera, quality) are sent by their constant names, so renaming a
        // constant changes the uploaded value.
        return mapOf(
            "app_version" to appVersion,
            "mission_id" to mission.uid,
            "campaign_id" to campaign.remoteUid,
            "farm_name" to turbine.farmName,
            "turbine_name" to turbine.name,
            "pilot" to mission.pilot,
            "created_at" to dayFormat.format(mission.createdAt),
            "blueprint_id" to mission.calculatorId,
            "parameters" to mission.parameters,
            "status" to mission.status.name,
            "camera" to mission.cameraInfo.name,
            "quality" to mission.missionQuality.name,
            "blade_names" to mapOf(
                "top" to mission.topBladeName,
                "left" to mission.leftBladeName,
                "right" to mission.rightBladeName,
            ),
            "keypoints" to db.missionDao().findKeypoints(missionUid).map {
                // One map per keypoint, kept in the order findKeypoints returns them.
                mapOf(
                    "name" to it.name,
                    "latitude" to it.latitude,
                    "longitude" to it.longitude,
                    "altitude" to it.altitude,
                    "pitch" to it.pitch,
                    "yaw" to it.yaw,
                    "front_distance_to_obstacle" to it.frontDistanceToObstacle,
                )
            },
            "photos" to db.missionDao().findPhotos(missionUid).map {
                // Like created_at, each photo's creation date is cut to its UTC day.
                mapOf(
                    "file_suffix" to it.fileSuffix,
                    "drone_serial_number" to it.droneSerialNumber,
                    "camera_serial_number" to it.cameraSerialNumber,
                    "creation_date" to dayFormat.format(it.creationDate),
                    "file_size" to it.fileSize,
                    "metadata" to it.metadata,
                )
            },
        )
    }
}

/**
 * A mission is uploaded once it has been flown, whether it finished or not.
 */
fun shouldUpload(mission: MissionEntity): Boolean =
    !mission.uploaded && mission.status != MissionStatus.NOT_STARTED

/**
 * Both functions compile to a static shouldUpload(MissionEntity) in this file's class, so the
 * extension needs another JVM name to avoid a signature clash.
 */
@JvmName("shouldUploadExtension")
fun MissionEntity.shouldUpload(): Boolean = shouldUpload(this)
