/*
 * Declares the Room queries for stored users and for the campaigns a user owns, looked up through
 * the Campaign table's user_id column. Suspend calls return one result, while the Flow variants
 * emit again whenever the queried table changes.
 */
package com.torbenor.core.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {
    @Insert
    suspend fun addUser(user: UserEntity): Long

    /**
     * Matches the row by its primary key uid and returns how many rows changed, so 0 means no row
     * had that uid.
     */
    @Update
    suspend fun update(user: UserEntity): Int

    @Delete
    suspend fun removeUser(user: UserEntity)

    @Query("SELECT * FROM User")
    suspend fun getAll(): List<UserEntity>

    @Query("SELECT * FROM User WHERE uid = :uid")
    suspend fun findById(uid: Int): UserEntity?

    @Query("SELECT * FROM User WHERE uid = :uid")
    fun findByIdFlow(uid: Int): Flow<UserEntity?>

    @Query("SELECT * FROM Campaign WHERE user_id = :userId")
    suspend fun getCampaigns(userId: Int): List<CampaignEntity>

    @Query("SELECT * FROM Campaign WHERE user_id = :userId")
    fun getCampaignsFlow(userId: Int): Flow<List<CampaignEntity>>

    /**
     * Matches the whole email, ignoring ASCII case; only the first match returns.
     */
    @Query("SELECT * FROM User WHERE email = :email COLLATE NOCASE LIMIT 1")
    suspend fun findByMail(email: String): UserEntity?
}
