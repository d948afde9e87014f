/*
 * JSON wrapper holding the list of inspection campaigns returned by the backend.
 */
package com.torbenor.libcnsservers

data class CampaignsRepr(
    val inspection_campaigns: List<CampaignRepr>
)
