/*
 * Room DAO that appends control rows, reads the rows in a time window and trims the table down to
 * the newest rows.
 */
package com.torbenor.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AutoPilotControlsDao {

    @Insert
    fun insert(controls: AutoPilotControls)

    @Query("SELECT * FROM AutoPilotControls WHERE time >= :fromTimestamp AND time < :toTimestamp")
    suspend fun getAll(fromTimestamp: Long, toTimestamp: Long): List<AutoPilotControls>

    /**
     * Newest means highest uid, so rows are kept by insert order, not by time.
     */
    @Query("DELETE FROM AutoPilotControls WHERE uid NOT IN (SELECT uid FROM AutoPilotControls ORDER BY uid DESC LIMIT :numberOfRowsToKeep);")
    fun deleteOldest(numberOfRowsToKeep: Int)
}
