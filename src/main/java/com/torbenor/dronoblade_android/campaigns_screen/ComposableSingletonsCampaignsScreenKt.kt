/*
 * Holds one composable lambda that calls CampaignsContent with hard-coded sample campaigns, fixed
 * flags, a placeholder user and empty callbacks, so the screen can be drawn in a preview without
 * live state.
 */
package com.torbenor.dronoblade_android.campaigns_screen

import androidx.compose.runtime.Composable
import com.torbenor.core.WithDistance
import com.torbenor.core.database.CampaignEntity
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.UserEntity
import com.torbenor.core.models.CampaignStatus
import java.util.GregorianCalendar

// Sample campaigns content with no-op callbacks, as used by the preview.
@Suppress("PrivatePropertyName")
internal object ComposableSingletonsCampaignsScreenKt {
  /**
   * The first list has two campaigns with a status and two counts each. The WithDistance group
   * holds two more with a null status, paired with 72.0. GregorianCalendar months start at zero,
   * so 11 gives the twelfth month and 4 the fifth. Each callback argument is an empty lambda, so
   * any tap in the preview does nothing.
   */
  internal val campaignsContentPreview: @Composable () -> Unit = {
    CampaignsContent(listOf(CampaignInfo("Parc 1",
        CampaignStatus.STARTED, 5, 3,
        CampaignEntity(0, 0, "1", "Parc 1",
            GregorianCalendar(2023, 11, 18).time, InspectionKind.BLADES)),
        CampaignInfo("Long farm 2",
            CampaignStatus.FINISHED, 10, 10,
            CampaignEntity(1, 0, "2", "Long farm 2",
                GregorianCalendar(2023, 4, 1).time, InspectionKind.TOWER))),
        WithDistance(listOf(CampaignInfo("Longeville",
            null, 1, 1, CampaignEntity(0, 0, "1",
            "Parc 1", GregorianCalendar(2023, 11, 18).time, InspectionKind.BLADES)), CampaignInfo("Argonne",
            null, 1, 1, CampaignEntity(0, 0, "1",
            "Parc 1", GregorianCalendar(2023, 11, 18).time, InspectionKind.BLADES))), 72.0), {
        }, {
        }, true, null,
        false, {
        }, false, UserEntity(0, "", "", "", ""), {
        }, null, {
        }, {
        }, {
        })
  }
}
