/*
 * Builds the navigation action from the checklist screen to the live view, carrying a mission id
 * and a calculator id; the private constructors leave the companion factory as the only way to
 * create it.
 */
package com.torbenor.dronoblade_android.checklist_screen

import android.os.Bundle
import androidx.navigation.NavDirections
import com.torbenor.dronoblade_android.R

class ChecklistFragmentDirections private constructor() {
    private data class ActionChecklistFragmentToLiveViewFragment(
        val missionId: Int,
        val calculatorId: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_checklistFragment_to_liveViewFragment

        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read, so changes to one never reach the next.
                val result = Bundle()
                result.putInt("missionId", this.missionId)
                result.putString("calculatorId", this.calculatorId)
                return result
            }
    }

    companion object {
        fun actionChecklistFragmentToLiveViewFragment(missionId: Int, calculatorId: String):
                NavDirections = ActionChecklistFragmentToLiveViewFragment(missionId, calculatorId)
    }
}
