/*
 * Room access to stored distance-sensor records: insert rows, read a time window, and trim the
 * table to its newest rows.
 */
package com.torbenor.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface DistanceSensorsMeasureDao {

    @Insert
    fun insert(measure: DistanceSensorsMeasure)

    @Query("SELECT * FROM DistanceSensorsMeasure WHERE time >= :fromTimestamp AND time < :toTimestamp")
    suspend fun getAll(fromTimestamp: Long, toTimestamp: Long): List<DistanceSensorsMeasure>

    /**
     * Keeps the rows with the highest uids; with uids 1 to 5 and 3 kept, rows 1 and 2 are deleted.
     */
    @Query("DELETE FROM DistanceSensorsMeasure WHERE uid NOT IN (SELECT uid FROM DistanceSensorsMeasure ORDER BY uid DESC LIMIT :numberOfRowsToKeep);")
    fun deleteOldest(numberOfRowsToKeep: Int)
}
