/*
 * Creates the navigation action from login to campaigns: the companion factory wraps a user id in
 * a private NavDirections that carries the route's action id.
 */
package com.torbenor.dronoblade_android.login_screen

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torbenor.dronoblade_android.R

class LoginFragmentDirections private constructor() {
  private data class ActionLoginFragmentToCampaignsFragment(
    public val userId: Int,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_loginFragment_to_campaignsFragment

    /**
     * Builds a fresh Bundle on each read and stores the id under the "userId" key.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("userId", this.userId)
        return result
      }
  }

  public companion object {
    public fun actionLoginFragmentToCampaignsFragment(userId: Int): NavDirections =
        ActionLoginFragmentToCampaignsFragment(userId)
  }
}
