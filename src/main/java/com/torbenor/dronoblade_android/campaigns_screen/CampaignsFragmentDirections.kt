/*
 * Navigation directions from the campaigns screen to the turbines screen. The public factory
 * returns the private data class as NavDirections, and the NavController uses its action id and
 * argument bundle.
 */
package com.torbenor.dronoblade_android.campaigns_screen

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torbenor.dronoblade_android.R

@Suppress("ClassName", "RedundantVisibilityModifier")
public class CampaignsFragmentDirections private constructor() {
  /**
   * The "campaignId" key in arguments is what the turbines destination receives.
   */
  private data class ActionCampaignsFragmentToTurbinesFragment(
    public val campaignId: Int,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_campaignsFragment_to_turbinesFragment

    public override val arguments: Bundle
      get() {
        // A new Bundle is built on every read, so changing the one returned leaves the directions
        // unchanged.
        val result = Bundle()
        result.putInt("campaignId", this.campaignId)
        return result
      }
  }

  public companion object {
    /**
     * The only way to make the private action class, which callers see only as NavDirections.
     */
    public fun actionCampaignsFragmentToTurbinesFragment(campaignId: Int): NavDirections =
        ActionCampaignsFragmentToTurbinesFragment(campaignId)
  }
}
