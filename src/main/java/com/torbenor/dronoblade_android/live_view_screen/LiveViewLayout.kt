/*
 * Splits a live-view screen into five fixed regions: a top bar, a bottom bar, left and right side
 * panels, and a centre panel lying behind them. LiveViewLayout measures each slot with its own
 * exact constraints in pixels and places it at a fixed offset, while Test_Preview fills the slots
 * with sample widgets for a horizontal preview.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Layout
import androidx.compose.material.Text
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Constraints
import com.torbenor.dronoblade_android.R
import com.torbenor.core.repository.PhotoCountNormal
import com.torbenor.droneinterface.CameraMode
import com.torbenor.droneinterface.DeviceStatus
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.dronoblade_android.live_view_screen.bottom_bar.BottomBar
import com.torbenor.dronoblade_android.live_view_screen.top_bar.TopBar
import com.torbenor.ui_widgets.AppPreviewHorizontal
import com.torbenor.ui_widgets.ui_common.ClickableBox
import kotlin.math.roundToInt

/**
 * Slots are emitted in the order Top, Left, Center, Right, Bottom, and the measure block picks
 * them by that index, so each slot should emit exactly one layout node.
 */
@Composable
fun LiveViewLayout(
    TopBar: @Composable () -> Unit,
    BottomBar: @Composable () -> Unit,
    LeftPanel: @Composable () -> Unit,
    RightPanel: @Composable () -> Unit,
    CenterPanel: @Composable () -> Unit
){

    Layout(
        content = {
            TopBar()
            LeftPanel()
            CenterPanel()
            RightPanel()
            BottomBar()
        }
    ){ measurables, constraints ->

        val verticalPanelWidth = (constraints.maxWidth * 0.2).roundToInt()
        // Leaves 90 px for the top bar and 50 px for the bottom bar, so a 1000 px high screen
        // gives side panels 860 px high. A max height below 140 gives a negative size, which
        // Constraints rejects.
        val horizontalPanelHeight = (constraints.maxHeight - 140)

        val verticalPanelConstraints = Constraints(
            minWidth = verticalPanelWidth,
            maxWidth = verticalPanelWidth,
            minHeight = horizontalPanelHeight,
            maxHeight = horizontalPanelHeight
        )


        // The center panel is slightly wider than the screen; the width is truncated, not rounded
        val centerPanelWidth = (constraints.maxWidth * 1.01).toInt()
        // Runs from below the top bar to the screen bottom, so the bottom bar covers its last 50
        // px; on a 1000 px high screen this is 910.
        val centerPanelHeight = (constraints.maxHeight - 90)

        val centerPanelConstraints = Constraints(
            minWidth = centerPanelWidth,
            maxWidth = centerPanelWidth,
            minHeight = centerPanelHeight,
            maxHeight = centerPanelHeight
        )

        val topBarConstraints = Constraints(
            minWidth = constraints.maxWidth,
            maxWidth = constraints.maxWidth,
            minHeight = 90,
            maxHeight = 90
        )

        val bottomBarConstraints = Constraints(
            minWidth = constraints.maxWidth,
            maxWidth = constraints.maxWidth,
            minHeight = 50,
            maxHeight = 50
        )

        // The indices follow the content order, so reordering the content without changing these
        // indices measures a slot with the wrong constraints.
        val topBarPlaceable = measurables[0].measure(topBarConstraints)
        val leftPlaceable = measurables[1].measure(verticalPanelConstraints)
        val centerPlaceable = measurables[2].measure(centerPanelConstraints)
        val rightPlaceable = measurables[3].measure(verticalPanelConstraints)
        val bottomBarPlaceable = measurables[4].measure(bottomBarConstraints)

        layout(
            width = constraints.maxWidth,
            height = constraints.maxHeight
        ) {
            // Placed first, so the bars and side panels placed after it are drawn on top of it.
            centerPlaceable.placeRelative(0,90)
            topBarPlaceable.placeRelative(0,0)
            leftPlaceable.placeRelative(0,90)
            // Right-aligned: on a 2000 px wide screen the panel is 400 px wide and starts at x
            // 1600.
            rightPlaceable.placeRelative(x =  constraints.maxWidth - verticalPanelWidth,y=90)
            // 90 + (maxHeight - 140) equals maxHeight - 50, so the 50 px bar ends flush with the
            // screen bottom, for example at y 950 on a 1000 px screen.
            bottomBarPlaceable.placeRelative(0,90 + horizontalPanelHeight)

        }
    }

}


@AppPreviewHorizontal
@Composable
fun Test_Preview(){
    // The arguments only fill the slots for the preview, and the centre slot shows a text label in
    // place of the video feed.
    LiveViewLayout(
        TopBar = { TopBar(DeviceStatus.DISCONNECTED, false, 50.0, 12, 93.0, 80.0, CameraMode.PHOTO,
            iRtkManager.RtkStatus.DISABLED, {}, true, {}, {}) },
        BottomBar = { BottomBar(0.0, null, null, PhotoCountNormal(0), null, null, null, null, null, null) },
        LeftPanel = { LeftPanel(null, false, null, null, null, null, false, { _, _ -> }, {}) },
        RightPanel = { KeypointsPanel(listOf("Pt1", "Pt2"), listOf(), 0, {}, {}, {}) },
        CenterPanel = { ClickableBox(onDoubleTap = {}, displayedIcon = {}) { Text("The video feed live view") } }
    )
}
