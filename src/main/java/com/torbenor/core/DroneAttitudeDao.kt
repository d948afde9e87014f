/*
 * Room access to attitude records: insert rows, read a window by time, and trim to the newest
 * rows.
 */
package com.torbenor.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface DroneAttitudeDao {

    @Insert
    fun insert(attitude: DroneAttitude)

    /**
     * The window is half-open, so back-to-back windows never return the same row twice.
     */
    @Query("SELECT * FROM DroneAttitude WHERE time >= :fromTimestamp AND time < :toTimestamp")
    suspend fun getAll(fromTimestamp: Long, toTimestamp: Long): List<DroneAttitude>

    @Query("DELETE FROM DroneAttitude WHERE uid NOT IN (SELECT uid FROM DroneAttitude ORDER BY uid DESC LIMIT :numberOfRowsToKeep);")
    fun deleteOldest(numberOfRowsToKeep: Int)
}
