/*
 * Room access to keypoint rows: insert, delete, and name lookup scoped to one mission.
 */
package com.torbenor.core.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface KeypointDao {
    @Insert
    suspend fun insert(keypoint: KeypointEntity)

    @Delete
    suspend fun delete(keypoint: KeypointEntity)

    /**
     * No unique index covers name, so several rows may match.
     */
    @Query("SELECT * FROM keypoint where name = :keypointName AND missionId = :missionId")
    suspend fun findByName(keypointName: String, missionId: Int): MutableList<KeypointEntity>
}
