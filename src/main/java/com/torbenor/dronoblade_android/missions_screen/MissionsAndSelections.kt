/*
 * Holds one mission record together with its orientation selection, which may be null.
 */
package com.torbenor.dronoblade_android.missions_screen

import com.torbenor.core.database.MissionEntity
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection

data class MissionsAndSelections(
    val mission: MissionEntity,
    val selection: OrientationSelection?
)
