/*
 * Starts the view model's mission when a remote pause press arrives during the calibration stage.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.droneinterface.DroneModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class LiveViewVMStartMissionWhenPauseClickedCollector(
    val vm: LiveViewVM
): FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        val isCalibrationStage = vm.stage == InspectionStage.Calibration
        // Null and false both count as not pressed.
        val isPauseClicked = value == true
        if (isCalibrationStage && isPauseClicked) {
            // On a MATRICE_4 the start waits two seconds, and this suspends the collector, so
            // later button values wait too.
            if  (vm.drone?.model == DroneModel.MATRICE_4) delay(2000)
            vm.startMission()
        }
    }
}
