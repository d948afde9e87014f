/*
 * Renders one row of the missions list from the entry at `index` in `items`: the blade orientation
 * icon, padded on the left, followed by the mission item, vertically centred. Callers supply the
 * turbine, the inspection kind and the callbacks. The row resolves the calculator name and
 * clickability for that entry's mission. It adds the mission's uid to orientation edits before
 * passing them up.
 */
package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.TurbineEntity
import com.torbenor.dronoblade_android.blade_orientation.BladeName
import com.torbenor.dronoblade_android.blade_orientation.BladePosition
import com.torbenor.dronoblade_android.blade_orientation.BladesOrientationIcon
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection

/** Draws one list row: the blade orientation icon followed by the mission item. */
@Composable
fun missionsListItem(
    items: List<MissionsAndSelections>,
    index: Int,
    getCalculatorName: (String) -> String,
    turbine: TurbineEntity?,
    inspectionKind: InspectionKind?,
    onEditBladeName: (BladePosition, BladeName) -> Unit,
    onEditBladeOrientation: (OrientationSelection?, Int) -> Unit,
    canOpenMission: (MissionEntity) -> Boolean,
    navigateToNextScreen: (MissionEntity) -> Unit,
) {
    run {
        // `index` must be within `items`, or this throws `IndexOutOfBoundsException`.
        val element = items[index]
        // The calculator name is looked up from the mission's `calculatorId` on every
        // recomposition.
        val name = getCalculatorName(element.mission.calculatorId)
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // `remember` is keyed on both the callback and the element, so the wrapping lambda is
            // rebuilt only when either changes. It appends `element.mission.uid`, so the icon
            // reports only the selection.
            BladesOrientationIcon(
                turbine = turbine,
                mission = element.mission,
                lastSelection = element.selection,
                inspectionKind = inspectionKind,
                onEditBladeName = onEditBladeName,
                onEditBladeOrientation = remember(onEditBladeOrientation, element) {
                    { selection ->
                        onEditBladeOrientation(
                            selection,
                            element.mission.uid,
                        )
                    }
                },
                modifier = Modifier.padding(start = 10.dp),
            )
            // Clickability is decided per mission by `canOpenMission`, while
            // `navigateToNextScreen` is passed through unchanged.
            MissionItem(
                mission = element.mission,
                calculatorName = name,
                isClickable = canOpenMission(element.mission),
                inspectionKind = inspectionKind,
                navigateToNextScreen = navigateToNextScreen,
            )
        }
    }
}
