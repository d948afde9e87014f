/*
 * Renders NewMissionPopup for blade and tower inspections, and provides the Create and Cancel
 * button labels. The blade preview builds its calculators with mockCalculator, while the tower
 * preview calls TrajectoryCalculator's constructor directly. Apart from the calculator list and
 * the InspectionKind, both popups receive the same positional arguments: a label lambda that
 * returns an empty string, a turbine with blank strings and null numbers, fixed camera and quality
 * values, and no-op callbacks.
 */
package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.theme.primaryDark
import com.torbenor.libtrajectoryparser.Scan
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator

/** Sample `NewMissionPopup` for a blade inspection. */
val bladesNewMissionPopupPreview: @Composable () -> Unit = @Composable {
    // Sixteen entries: "3blades", then Full, LE, TE, PS and SS for each of the right, left and top
    // blades.
    val calculators = listOf(
        mockCalculator("3blades", "3 blades"),
        mockCalculator("rightBladeFull", "Right - Full"),
        mockCalculator("rightBladeLE", "Right - LE"),
        mockCalculator("rightBladeTE", "Right - TE"),
        mockCalculator("rightBladePS", "Right - PS"),
        mockCalculator("rightBladeSS", "Right - SS"),
        mockCalculator("leftBladeFull", "Left - Full"),
        mockCalculator("leftBladeLE", "Left - LE"),
        mockCalculator("leftBladeTE", "Left - TE"),
        mockCalculator("leftBladePS", "Left - PS"),
        mockCalculator("leftBladeSS", "Left - SS"),
        mockCalculator("topBladeFull", "Top - Full"),
        mockCalculator("topBladeLE", "Top - LE"),
        mockCalculator("topBladeTE", "Top - TE"),
        mockCalculator("topBladePS", "Top - PS"),
        mockCalculator("topBladeSS", "Top - SS"),
    )
    // The TurbineEntity here has empty name strings and null in every later slot after the
    // boolean.
    NewMissionPopup(
        calculators,
        InspectionKind.BLADES,
        { _ -> "" },
        null,
        true,
        TurbineEntity(0, 0, "", "", false, null, null, null, null, null, null, null, null),
        CameraInfo.P1_35,
        MissionQuality.STD_QUALITY,
        { _, _ -> },
        {},
        { _, _, _, _, _ -> },
    )
}

/** Sample `NewMissionPopup` for a tower inspection. */
val towerNewMissionPopupPreview: @Composable () -> Unit = @Composable {
    // The constructor takes two empty string lists, a map whose values are strings rather than
    // numbers, and no scans. Its trajectory function ignores both inputs and returns a Trajectory
    // with an empty list.
    val calculators = listOf(
        TrajectoryCalculator(
            "3blades",
            "Full blades",
            emptyList<String>(),
            emptyList<String>(),
            mapOf("flightDistance" to "7", "size" to "8"),
            emptyList<Scan>(),
            { _, _ -> Trajectory(emptyList()) },
        ),
    )
    // Only the calculator list and InspectionKind.TOWER differ from the blade preview's arguments.
    NewMissionPopup(
        calculators,
        InspectionKind.TOWER,
        { _ -> "" },
        null,
        true,
        TurbineEntity(0, 0, "", "", false, null, null, null, null, null, null, null, null),
        CameraInfo.P1_35,
        MissionQuality.STD_QUALITY,
        { _, _ -> },
        {},
        { _, _, _, _, _ -> },
    )
}

/** Label of the create button. */
val createButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    // The RowScope receiver matches the type of a Material button's content slot, so this label
    // can be passed straight in as button content.
    Text("Create")
}

/** Cancel label in the primary dark color. */
val bladesCancelButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    // Renders the same text and colour as popupCancelButtonLabel, but the two are separate values.
    Text("Cancel", color = primaryDark)
}

/** Cancel label in the primary dark color. */
val popupCancelButtonLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("Cancel", color = primaryDark)
}
