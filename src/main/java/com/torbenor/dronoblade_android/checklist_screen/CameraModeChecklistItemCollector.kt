package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.droneinterface.CameraMode

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each CameraMode into one "Camera Mode" checklist item; only PHOTO is rated OK.
 */
class CameraModeChecklistItemCollector(
    private val downstream: FlowCollector<ChecklistItem>
) : FlowCollector<CameraMode> {

    override suspend fun emit(value: CameraMode) {
        // Map the upstream camera mode to (text, warningLevel)
        val (text, warning) = when (value) {
            // No else branch, so every CameraMode value needs a branch here.
            CameraMode.PHOTO -> "Photo" to WarningLevel.OK
            CameraMode.VIDEO -> "Video" to WarningLevel.ERROR
            CameraMode.OTHER -> "Other" to WarningLevel.ERROR
        }

        // Create a ChecklistItem titled "Camera Mode"; the remaining field keeps its default
        val item = ChecklistItem(
            "Camera Mode",
            text,
            warning
        )

        // Pass it downstream
        downstream.emit(item)
    }
}
