/*
 * Lists three inspection stages: calibration, inspection and finished.
 */
package com.torbenor.dronoblade_android.live_view_screen

enum class InspectionStage {
    Calibration,
    Inspection,
    Finished
}
