package com.torbenor.core.database

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * Key is uid plus campaignId, so the same uid may appear once per campaign.
 */
@Entity(tableName = "turbine_table", primaryKeys = ["uid", "campaignId"])
data class TurbineEntity(
    val uid: Int,
    val campaignId: Int,
    val name: String,
    val farmName: String,
    val isEdited: Boolean = false,
    var latitude: Double?,
    var longitude: Double?,
    @ColumnInfo(name = "blade_1")
    val firstRemoteBladeName: String?,
    @ColumnInfo(name = "blade_2")
    val secondRemoteBladeName: String?,
    @ColumnInfo(name = "blade_3")
    val thirdRemoteBladeName: String?,
    @ColumnInfo(name = "blade_1_edited")
    var editedFirstBladeName: String? = null,
    @ColumnInfo(name = "blade_2_edited")
    var editedSecondBladeName: String? = null,
    @ColumnInfo(name = "blade_3_edited")
    var editedThirdBladeName: String? = null
) {

    /**
     * Null unless all three remote names are set; edited names are ignored here.
     */
    fun remoteBladeNames(): Triple<String, String, String>? {
        return if (firstRemoteBladeName != null && secondRemoteBladeName != null && thirdRemoteBladeName != null) {
            Triple(firstRemoteBladeName, secondRemoteBladeName, thirdRemoteBladeName)
        } else null
    }

    /**
     * Precedence: edited name, then remote name, then a fixed default, so the result is never
     * null.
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
