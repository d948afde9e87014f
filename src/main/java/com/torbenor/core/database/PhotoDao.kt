/*
 * Declares Room access to Photo rows: a suspending single insert and a Flow of every stored photo.
 */
package com.torbenor.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PhotoDao {
    @Insert
    suspend fun insert(photo: PhotoEntity)

    @Query("SELECT * FROM Photo")
    fun all(): Flow<List<PhotoEntity>>
}
