/*
 * Connects the calibration view model to a stateless popup. A calibration job starts when the
 * panel appears, and the model's flows become Compose state. The popup's actions update the model
 * before calling the caller's callbacks.
 */
package com.torbenor.dronoblade_android.live_view_screen.camera_calibration_panel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun CameraCalibrationPanel(
    vm: CameraCalibrationVM = viewModel(factory = CameraCalibrationVM.Factory),
    onConfirm: () -> Unit,
    onAbort: () -> Unit
){
    // Keyed on Unit, so the job starts once each time the panel enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.launchCalibrationJob() }

    val hasReachedAttitude by vm.hasReachedAttitude.collectAsState()

    val finishedSuccessfully by vm.finishedSuccessfully.collectAsState()

    // The popup shows step 1 until this flow emits its first value.
    val stepIndex by vm.stepIndex.collectAsState(initial = 1)

    val targetAttitude by vm.currentTargetAltitude.collectAsState()

    val focusClickCount by vm.focusClickCount.collectAsState()

    val isFocusing by vm.isFocusing.collectAsState()

    val totalStepsDisplayed = vm.totalStepsDisplayed

    // The model is finished before onConfirm runs, and the keys keep one lambda instance until vm
    // or onConfirm change.
    val onFinish = remember(vm, onConfirm){ { vm.finishCalibration(); onConfirm() } }

    val onRestart = remember(vm){ vm::onRestart }

    // Abort follows the same order: the model is reset before onAbort is called.
    val onReset = remember(vm, onAbort){ { vm.reset(); onAbort() } }

    CameraCalibrationPopup(
        finishedSuccessfully = finishedSuccessfully,
        isReady = hasReachedAttitude,
        isFocusing = isFocusing,
        targetAltitude = targetAttitude,
        stepIndex = stepIndex,
        totalSteps = totalStepsDisplayed,
        focusClickCount = focusClickCount,
        onConfirm = onFinish,
        onRestart = onRestart,
        onAbort = onReset
    )
}
