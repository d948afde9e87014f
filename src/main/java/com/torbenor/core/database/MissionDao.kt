/*
 * Room queries over missions and their keypoint and photo rows. Listing comes in three forms: a
 * one-shot suspend call, LiveData and a Flow, the last two re-emitting whenever the Mission table
 * changes. The single-column UPDATE queries change one field of a mission without rewriting the
 * whole row as update does.
 */
package com.torbenor.core.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MissionDao {
    @Query("SELECT * FROM Mission")
    suspend fun getAll(): List<MissionEntity>

    @Query("SELECT * FROM Mission")
    fun getAllObservable(): LiveData<List<MissionEntity>>

    @Query("SELECT * FROM Mission")
    fun getAllFlow(): Flow<List<MissionEntity>>
    
    @Query("SELECT * FROM Mission where uid = :missionId")
    fun getMissionFlow(missionId: Int): Flow<MissionEntity>

    /**
     * Not suspend, so this and the other non-suspend list queries block the calling thread; Room
     * rejects them on the main thread unless main-thread queries are allowed.
     */
    @Query("SELECT * FROM Mission where uid = :missionId")
    fun findById(missionId: Int): MissionEntity

    @Query("SELECT * FROM keypoint where missionId = :missionId")
    fun findKeypoints(missionId: Int): List<KeypointEntity>

    /**
     * LiveData form of findKeypoints, refreshed when the keypoint table changes.
     */
    @Query("SELECT * FROM keypoint where missionId = :missionId")
    fun getKeypoints(missionId: Int): LiveData<List<KeypointEntity>>

    @Query("SELECT * FROM photo where missionId = :missionId")
    fun findPhotos(missionId: Int): List<PhotoEntity>

    @Insert
    suspend fun insert(mission: MissionEntity)

    @Update
    suspend fun update(mission: MissionEntity)

    @Delete
    suspend fun delete(mission: MissionEntity)

    @Query("UPDATE Mission SET leftBladeName = :leftBladeName WHERE uid = :missionId")
    suspend fun editLeftBladeName(leftBladeName: String, missionId: Int)

    @Query("UPDATE Mission SET rightBladeName = :rightBladeName WHERE uid = :missionId")
    suspend fun editRightBladeName(rightBladeName: String, missionId: Int)

    @Query("UPDATE Mission SET topBladeName = :topBladeName WHERE uid = :missionId")
    suspend fun editTopBladeName(topBladeName: String, missionId: Int)

    @Query("UPDATE Mission SET status = :status WHERE uid = :missionId")
    suspend fun setStatus(status: MissionStatus, missionId: Int)
}
