package com.torbenor.core.models

import com.torbenor.core.database.CampaignEntity
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.UserEntity
import com.torbenor.libcnsservers.CampaignRepr
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object Campaign {
    /**
     * The server's campaign as a new row of this user. The due date, "yyyy-MM-dd", is read in UTC
     * so that it stays the same day once stored as whole days.
     */
    fun fromRepr(campaignRepr: CampaignRepr, user: UserEntity): CampaignEntity {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return CampaignEntity(
            0,
            user.uid,
            campaignRepr.id,
            campaignRepr.name,
            format.parse(campaignRepr.due_date) ?: throw RuntimeException("Bad due date ${campaignRepr.due_date}"),
            InspectionKind.fromRepr(campaignRepr.kind)
        )
    }

    /**
     * FINISHED when every turbine is, NOT_STARTED when none has begun (or there are none),
     * STARTED otherwise.
     */
    fun computeStatus(turbineStatuses: List<TurbineStatus>): CampaignStatus = when {
        turbineStatuses.isNotEmpty() && turbineStatuses.all { it == TurbineStatus.FINISHED } -> CampaignStatus.FINISHED
        turbineStatuses.any { it != TurbineStatus.NOT_STARTED } -> CampaignStatus.STARTED
        else -> CampaignStatus.NOT_STARTED
    }
}
