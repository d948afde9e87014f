/*
 * Builds the navigation action from the missions screen to the checklist, carrying missionId and
 * calculatorId in its argument Bundle. The private constructor leaves the companion factory as the
 * only entry point.
 */
package com.torbenor.dronoblade_android.missions_screen

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torbenor.dronoblade_android.R

class MissionsFragmentDirections private constructor() {
  private data class ActionMissionsFragmentToChecklistFragment(
    val missionId: Int,
    val calculatorId: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_missionsFragment_to_checklistFragment

    /**
     * A new Bundle is built on each read.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("missionId", this.missionId)
        result.putString("calculatorId", this.calculatorId)
        return result
      }
  }

  companion object {
    fun actionMissionsFragmentToChecklistFragment(missionId: Int, calculatorId: String):
        NavDirections = ActionMissionsFragmentToChecklistFragment(missionId, calculatorId)
  }
}
