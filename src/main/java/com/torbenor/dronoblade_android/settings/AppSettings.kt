/*
 * Draws a settings panel as a centered column of toggles and a stepper, whose values all come from
 * the caller. Nothing is stored here: each control reports a change through its matching callback,
 * so the caller must pass the new value back in for the screen to change. The segmentation state
 * decides which segmentation controls can be used.
 */
package com.torbenor.dronoblade_android.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.torbenor.core.image_processing.SegmentationState
import com.torbenor.libutils.format

@Composable
fun AppSettings(
    segmentationState: SegmentationState,
    toggleSegmentation: (Boolean) -> Unit,
    showMask: Boolean,
    toggleMaskVisibility: (Boolean) -> Unit,
    obstacleAvoidanceEnabled: Boolean,
    onObstacleAvoidanceChanged: (Boolean) -> Unit,
    maxFlightSpeed: Double,
    onEditMaxFlightSpeed: (Double) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Title("Application Settings")

        EditToggle(
            label = "Obstacle Avoidance",
            enabled = true,
            checked = obstacleAvoidanceEnabled,
            onCheckedChange = onObstacleAvoidanceChanged
        )

        val maxFlightSpeedText = format(maxFlightSpeed, 1)
        // Both lambdas are rebuilt when the callback or the speed changes, so a press always
        // starts from the current speed. For example, 2.5 sends about 2.6 here and about 2.4 from
        // onDecrease. No range limit is applied at this level.
        val onIncrease = remember(key1 = onEditMaxFlightSpeed, key2 = maxFlightSpeed) { { onEditMaxFlightSpeed(maxFlightSpeed + .1) } }
        val onDecrease = remember(key1 = onEditMaxFlightSpeed, key2 = maxFlightSpeed) { { onEditMaxFlightSpeed(maxFlightSpeed - .1) } }
        EditValue(
            label = "Max Flight Speed",
            value = maxFlightSpeedText,
            onIncrease = onIncrease,
            onDecrease = onDecrease
        )

        // The toggle is disabled only for NOT_SUPPORTED and is checked only for ENABLED, so any
        // other state shows as unchecked but still clickable.
        val segmentationValue = segmentationState == SegmentationState.ENABLED
        EditToggle(
            label = "Segmentation",
            enabled = segmentationState != SegmentationState.NOT_SUPPORTED,
            checked = segmentationValue,
            onCheckedChange = toggleSegmentation,
        )

        // Show Mask can only be edited while segmentation is ENABLED, but its checked mark still
        // follows showMask.
        EditToggle(
            label = "Show Mask",
            enabled = segmentationState == SegmentationState.ENABLED,
            checked = showMask,
            onCheckedChange = toggleMaskVisibility
        )
    }
}

/**
 * The callbacks are no-ops, so the preview's controls never change.
 */
@Preview
@Composable
fun AppSettings_Preview() {
    AppSettings(
        segmentationState = SegmentationState.ENABLED,
        toggleSegmentation = remember { { _: Boolean -> } },
        showMask = false,
        toggleMaskVisibility = remember { { _: Boolean -> } },
        obstacleAvoidanceEnabled = true,
        onObstacleAvoidanceChanged = remember { { _: Boolean -> } },
        maxFlightSpeed = 2.5,
        onEditMaxFlightSpeed = remember { { _: Double -> } },
    )
}
