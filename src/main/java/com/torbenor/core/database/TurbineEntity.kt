/*
 * Defines the Room table of turbines, each row tied to a campaign through campaignId, and works
 * out the name shown for each of its three blades. Each blade name takes the local edit first,
 * then the name from the remote source, then a fixed default. bladeNames gathers the three
 * resolved names.
 */
package com.torbenor.core.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a campaign deletes its turbines through the cascade.
 */
@Entity(tableName = "Turbine", indices = [Index(value = ["campaignId"])],
    foreignKeys = [ForeignKey(entity = CampaignEntity::class, parentColumns = ["uid"], childColumns = ["campaignId"],
        onUpdate = ForeignKey.CASCADE, onDelete = ForeignKey.CASCADE)])
data class TurbineEntity(
    @PrimaryKey(autoGenerate = true) val uid: Int,
    val campaignId: Int,
    val name: String,
    val farmName: String,
    val isEdited: Boolean = false,
    var latitude: Double?,
    var longitude: Double?,
    val firstRemoteBladeName: String?,
    val secondRemoteBladeName: String?,
    val thirdRemoteBladeName: String?,
    var editedFirstBladeName: String? = null,
    var editedSecondBladeName: String? = null,
    var editedThirdBladeName: String? = null
) {

    /**
     * Returns null unless all three remote names are present, so one missing name hides the other
     * two as well.
     */
    fun remoteBladeNames(): Triple<String, String, String>? {
        return if (firstRemoteBladeName != null && secondRemoteBladeName != null && thirdRemoteBladeName != null) {
            Triple(firstRemoteBladeName, secondRemoteBladeName, thirdRemoteBladeName)
        } else null
    }

    /**
     * For example, with no edit and a remote name of "X" the result is "X"; if both are null it is
     * "A-1".
     */
    fun firstBladeName(): String {
        return editedFirstBladeName ?: firstRemoteBladeName ?: "A-1"
    }

    fun secondBladeName(): String {
        return editedSecondBladeName ?: secondRemoteBladeName ?: "B-2"
    }

    fun thirdBladeName(): String {
        return editedThirdBladeName ?: thirdRemoteBladeName ?: "C-3"
    }

    fun bladeNames(): Triple<String, String, String> {
        return Triple(firstBladeName(), secondBladeName(), thirdBladeName())
    }


}
