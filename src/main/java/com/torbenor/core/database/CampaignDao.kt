/*
 * Declares Room reads and writes for Campaign rows, plus reads of the Turbine rows whose
 * campaignId points at a given campaign. The Flow-returning queries run again whenever their table
 * changes.
 */
package com.torbenor.core.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
public interface CampaignDao {
  /**
   * This query and getCampaignFlow run the same select, but only the Flow form types a missing row
   * as null.
   */
  @Query(value = "select * from Campaign where uid = :campaignId")
  public fun findById(campaignId: Int): CampaignEntity

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public fun insert(newCampaignEntity: CampaignEntity): Long

  @Update(onConflict = OnConflictStrategy.REPLACE)
  public fun update(campaign: CampaignEntity)

  @Delete
  public fun delete(campaign: CampaignEntity)

  @Query(value = "select * from Campaign where uid = :campaignId")
  public fun getCampaignFlow(campaignId: Int): Flow<CampaignEntity?>

  /**
   * Each element of ids is bound as one value in the IN list, and uids with no row are left out of
   * the result.
   */
  @Query(value = "select * from Campaign where uid in (:ids)")
  public fun findCampaigns(ids: IntArray): List<CampaignEntity>

  @Transaction
  @Query(value = "select * from Turbine where campaignId = :campaignId")
  public fun getTurbines(campaignId: Int): List<TurbineEntity>

  /**
   * Emits a new list after each write to the Turbine table.
   */
  @Transaction
  @Query(value = "select * from Turbine where campaignId = :campaignId")
  public fun getTurbinesObservable(campaignId: Int): Flow<List<TurbineEntity>>
}
