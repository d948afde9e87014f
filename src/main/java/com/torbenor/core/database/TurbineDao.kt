/*
 * Declares Room access to Turbine rows and to the missions that reference them. It has plain
 * inserts and deletes, lookups by uid as LiveData, Flow or a direct value, and single-column
 * suspending updates keyed by uid.
 */
package com.torbenor.core.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface TurbineDao {

    /**
     * Uses Room's default abort strategy, so inserting a uid that already exists throws.
     */
    @Insert
    fun insert(turbine: TurbineEntity)

    @Delete
    fun delete(turbine: TurbineEntity)

    /**
     * Returns the missions as one list read in a single transaction. A turbine with no missions
     * gives an empty list.
     */
    @Transaction
    @Query("SELECT * FROM Mission WHERE turbineId = :turbineId")
    fun getMissions(turbineId: Int) : List<MissionEntity>

    @Insert
    fun insertAll(turbines: List<TurbineEntity>)

    /**
     * Emits null while no Turbine has this uid, and emits again after each change to the Turbine
     * table.
     */
    @Query("SELECT * FROM Turbine WHERE uid = :turbineId")
    fun getTurbineObservable(turbineId: Int): LiveData<TurbineEntity?>

    @Query("SELECT * FROM Turbine WHERE uid = :turbineId")
    fun getTurbineFlow(turbineId: Int): Flow<TurbineEntity>

    /**
     * Blocking lookup. The declared return type is not nullable, so callers should pass a uid that
     * exists.
     */
    @Query("SELECT * FROM Turbine WHERE uid = :turbineId")
    fun findById(turbineId: Int): TurbineEntity

    /**
     * Each update touches only the row with the given uid. An unknown uid changes nothing.
     */
    @Query("UPDATE Turbine SET latitude = :latitude WHERE uid = :turbineId")
    suspend fun updateLatitude(latitude: Double, turbineId: Int)

    @Query("UPDATE Turbine SET longitude = :longitude WHERE uid = :turbineId")
    suspend fun updateLongitude(longitude: Double, turbineId: Int)

    /**
     * Passing null clears the edited first blade name. The same holds for the second and third
     * blade names.
     */
    @Query("UPDATE Turbine SET editedFirstBladeName = :editFirstBladeName WHERE uid = :turbineId")
    suspend fun updateFirstBladeName(editFirstBladeName: String?, turbineId:Int)

    @Query("UPDATE Turbine SET editedSecondBladeName = :editSecondBladeName WHERE uid = :turbineId")
    suspend fun updateSecondBladeName(editSecondBladeName: String?, turbineId:Int)

    @Query("UPDATE Turbine SET editedThirdBladeName = :editThirdBladeName WHERE uid = :turbineId")
    suspend fun updateThirdBladeName(editThirdBladeName: String?, turbineId:Int)

    @Query("UPDATE Turbine SET isEdited = :isEdited WHERE uid = :turbineId")
    suspend fun updateIsEdited(isEdited: Boolean, turbineId:Int)

    /**
     * Unlike getMissions, this query re-emits the full list each time the Mission table changes.
     */
    @Query("SELECT * FROM Mission WHERE turbineId = :turbineId")
    fun getMissionsObservable(turbineId: Int): Flow<List<MissionEntity>>
}
