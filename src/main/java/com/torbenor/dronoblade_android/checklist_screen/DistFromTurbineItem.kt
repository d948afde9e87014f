/*
 * Builds the distance-from-turbine checklist row. The drone-to-turbine distance sets the level and
 * the shown value. Which inputs are missing chooses the tooltip text. Every returned row carries a
 * tooltip, whatever the level.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.ui.text.buildAnnotatedString
import com.torbenor.core.database.TurbineEntity
import com.torbenor.droneinterface.iDrone
import com.torbenor.dronoblade_android.theme.description
import com.torbenor.libphysics.Attitude
import kotlin.math.roundToInt

internal fun distFromTurbineItem(
    drone: iDrone,
    attitude: Attitude?,
    entity: TurbineEntity
): ChecklistItem {

    // A null result is reported below as "No data" at critical level.
    val distFromTurbine = ChecklistVM.getDistFromTurbine(
        drone = drone,
        turbineLatitude = entity.latitude,
        turbineLongitude = entity.longitude
    )

    // Only distances from 0 to 150 m inclusive are OK. For example, 149.6 shows "150 m" as OK,
    // while 150.4 also shows "150 m" but is critical. Negative values fall to the else branch.
    val (message, warningLevel) = when (distFromTurbine) {
        null -> "No data" to WarningLevel.CRITICAL
        in 0.0..150.0 ->
            "${distFromTurbine.roundToInt()} m" to WarningLevel.OK
        else -> "${distFromTurbine.roundToInt()} m" to WarningLevel.CRITICAL
    }

    // The tooltip depends only on whether the turbine coordinates and the attitude are present,
    // not on the computed distance.
    val (title, warningMessage) =
        if (entity.latitude != null && entity.longitude != null) {
            // With both coordinates known, a null attitude is read as the drone having no position
            // fix.
            if (attitude == null) {
                "No Drone Position" to "Please verify GPS signal strength."
            } else {
                "Drone Too Far From Turbine" to
                    "You can edit turbine coordinates once, in the previous screen."
            }
        } else {
            "Missing Turbine Location Data" to
                "You can edit turbine coordinates once, in the previous screen."
        }

    return ChecklistItem(
        name = "Distance From Turbine",
        value = message,
        level = warningLevel,
        toolTip = ToolTip(
            title = title,
            description = buildAnnotatedString {
                description { append(warningMessage) }
            }
        )
    )
}
