/*
 * Edits a blade orientation for the view model's current mission by passing the optional
 * selection, the mission id and the mission DAO to one shared editing call.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection

internal class EditBladeOrientationAction(
    private val selection: OrientationSelection?,
    private val vm: LiveViewVM
) {
    suspend fun run() {
        OrientationSelection.editBladeOrientation(
            selection, vm.missionId, vm.db.missionDao()
        )
    }
}
