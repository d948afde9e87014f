package com.torbenor.core.models

/**
 * A campaign's progress, from its turbines; see Campaign.computeStatus.
 */
enum class CampaignStatus {
    NOT_STARTED,
    STARTED,
    FINISHED,
}
