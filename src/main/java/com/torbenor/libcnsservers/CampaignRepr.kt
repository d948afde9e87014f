/*
 * JSON shape of one inspection campaign, with its turbines and due date as text.
 */
package com.torbenor.libcnsservers

data class CampaignRepr(
    val id: String,
    val name: String,
    val kind: String,
    val due_date: String,
    val wind_turbines: List<TurbineRepr>
)
