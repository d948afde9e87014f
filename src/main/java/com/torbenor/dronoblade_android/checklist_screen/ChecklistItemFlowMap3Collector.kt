/*
 * Maps each camera calibration state to a checklist row and forwards it downstream; the not-needed
 * state becomes null, so that row is absent.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.ui.text.AnnotatedString
import com.torbenor.core.CameraCalibrationState
import kotlinx.coroutines.flow.FlowCollector

class ChecklistItemFlowMap3Collector(private val collector: FlowCollector<ChecklistItem?>) :
    FlowCollector<CameraCalibrationState> {

    override suspend fun emit(value: CameraCalibrationState) {

        // The when is an expression with no else branch, so it must cover every state; a state
        // added to CameraCalibrationState breaks compilation here until it is handled.
        val item: ChecklistItem? = when (value) {
            // Null is still emitted rather than skipped, so every upstream state produces exactly
            // one downstream value.
            CameraCalibrationState.NOT_NEEDED -> null
            CameraCalibrationState.NOT_CALIBRATED ->
                ChecklistItem(
                    name = "Camera Calibration",
                    value = "Camera Not Calibrated",
                    level = WarningLevel.WARNING,
                    toolTip = ToolTip(
                        title = "Camera Not Calibrated",
                        description = AnnotatedString(
                            "Click on the focus label in the next screen to start the calibration"
                        )
                    )
                )
            CameraCalibrationState.ALREADY_CALIBRATED ->
                ChecklistItem(
                    name = "Camera Calibration",
                    value = "Camera Calibrated",
                    level = WarningLevel.OK,
                    toolTip = null
                )
        }

        // Emitting suspends until the downstream collector has handled the item, so upstream
        // cannot outrun it.
        collector.emit(item)
    }
}
