/*
 * Builds the navigation action from the turbine list to missions. The concrete NavDirections type
 * stays private behind a factory in the companion.
 */
package com.torbenor.dronoblade_android.turbines_screen

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torbenor.dronoblade_android.R

@Suppress("ClassName", "RedundantVisibilityModifier")
public class TurbinesFragmentDirections private constructor() {
  private data class ActionTurbinesFragmentToMissionsFragment(
    public val turbineId: Int,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_turbinesFragment_to_missionsFragment

    /**
     * A new Bundle is built on every read, holding turbineId under the key "turbineId".
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("turbineId", this.turbineId)
        return result
      }
  }

  public companion object {
    public fun actionTurbinesFragmentToMissionsFragment(turbineId: Int): NavDirections =
        ActionTurbinesFragmentToMissionsFragment(turbineId)
  }
}
