/*
 * Stores Event rows, reads those with from <= time < to, and trims the table to its newest rows.
 */
package com.torbenor.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface EventsDao {

    @Insert
    fun insert(event: Event)

    @Query("SELECT * FROM Event WHERE time >= :fromTimestamp AND time < :toTimestamp")
    suspend fun getAll(fromTimestamp: Long, toTimestamp: Long): List<Event>

    /**
     * A limit of 0 keeps no uid, so every row is deleted.
     */
    @Query("DELETE FROM Event WHERE uid NOT IN (SELECT uid FROM Event ORDER BY uid DESC LIMIT :numberOfRowsToKeep);")
    fun deleteOldest(numberOfRowsToKeep: Int)
}
