package com.torbenor.dronoblade_android.campaigns_screen

import com.torbenor.core.database.CampaignEntity
import com.torbenor.core.models.CampaignStatus

/**
 * One row of the campaigns list: the status and the inspected count stay null until computed.
 */
data class CampaignInfo(
    val farmName: String,
    val status: CampaignStatus?,
    val numberOfTurbines: Int,
    val numberOfTurbinesInspected: Int?,
    val campaign: CampaignEntity,
)
