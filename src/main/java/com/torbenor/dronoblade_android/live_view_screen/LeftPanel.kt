/*
 * Lays out the live screen's left overlay in one Box. The blade-orientation icon is drawn only for
 * a blade inspection whose turbine and mission are both loaded. The direction indicator is drawn
 * in every case. The panel keeps no state of its own and hands blade name and orientation edits
 * straight to the caller's callbacks. A preview composable wraps nothing but the app theme.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.TurbineEntity
import com.torbenor.dronoblade_android.blade_orientation.BladeName
import com.torbenor.dronoblade_android.blade_orientation.BladePosition
import com.torbenor.dronoblade_android.blade_orientation.BladesOrientationIcon
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection
import com.torbenor.dronoblade_android.live_view_screen.direction_indicator.DirectionIndicator
import com.torbenor.dronoblade_android.live_view_screen.direction_indicator.DirectionIndicatorVM
import com.torbenor.dronoblade_android.theme.DronobladeTheme

/**
 * Left overlay of the live screen: blades-orientation icon on top, direction
 * indicator at the bottom.
 */
@Composable
fun LeftPanel(
    targetDirection: DirectionIndicatorVM.DirectionRepresentation?,
    isTakingPicture: Boolean?,
    turbine: TurbineEntity?,
    mission: MissionEntity?,
    lastOrientation: OrientationSelection?,
    inspectionKind: InspectionKind?,
    canEditOrientation: Boolean,
    onEditBladeName: (BladePosition, BladeName) -> Unit,
    onEditBladeOrientation: (OrientationSelection?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The 20 dp bottom padding lifts the bottom-centred direction indicator off the panel's lower
    // edge; each child sets its own corner through align.
    Box(modifier.padding(bottom = 20.dp), Alignment.TopStart) {
        // Blades-orientation icon, top-left (only for blade inspections)
        if (turbine != null && mission != null && inspectionKind == InspectionKind.BLADES) {
            // scale(0.5f) halves only the drawn size, so the icon still takes its full unscaled
            // space in layout. canEditOrientation decides whether the icon accepts edits, and the
            // callbacks passed in receive those edits.
            BladesOrientationIcon(
                turbine = turbine,
                mission = mission,
                lastSelection = lastOrientation,
                inspectionKind = inspectionKind,
                onEditBladeName = onEditBladeName,
                onEditBladeOrientation = onEditBladeOrientation,
                enabled = canEditOrientation,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(top = 20.dp)
                    .scale(0.5f)
            )
        }

        // Direction indicator, bottom-center
        DirectionIndicator(
            targetDirection,
            isTakingPicture,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}

// region preview

@Composable
fun LeftPanel_Preview() {
    DronobladeTheme {
    }
}

// endregion preview
