/*
 * Runs a guided camera focus calibration. For each entry of calibrationAltitudes it waits until
 * the drone camera holds that altitude while pointing down. It then records three settled
 * focus-ring readings, each triggered by a new ring value, and averages them into an
 * altitude-to-ring map. Attitude and ring values come from DroneRepository flows, and progress is
 * exposed to the UI as state flows. launchCalibrationJob, also reached through onRestart, resets
 * state and starts the sequence. finishCalibration stores the last completed map through
 * CameraFocusManager.
 */
package com.torbenor.dronoblade_android.live_view_screen.camera_calibration_panel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.core.CalibrationData
import com.torbenor.core.CameraFocusManager
import com.torbenor.core.repository.DroneRepository
import com.torbenor.droneinterface.iDrone
import com.torbenor.dronoblade_android.getDroneManager
import com.torbenor.libphysics.Attitude
import com.torbenor.libphysics.deg2rad
import com.torbenor.libutils.childSupervisorJob
import com.torbenor.libutils.d
import com.torbenor.libutils.e
import com.torbenor.libutils.logger
import com.torbenor.libutils.telemetry.logEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take

class CameraCalibrationVM(
    private val cameraFocusManager: CameraFocusManager,
    private val droneRepository: DroneRepository,
) : ViewModel() {
    companion object {
        val Factory: ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    val application =
                        checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                    val cameraFocusManager = CameraFocusManager.get(application)
                    val droneRepository =
                        DroneRepository(
                            droneManager = getDroneManager(),
                        )
                    CameraCalibrationVM(
                        cameraFocusManager = cameraFocusManager,
                        droneRepository = droneRepository,
                    )
                }
            }
    }

    private var calibrationJob: Job? = null
    private var calibrationMap: Map<Double, Int>? = null

    private val viewModelErrorFlow = MutableStateFlow<Throwable?>(null)

    /**
     * Exceptions that reach this handler are logged and published to viewModelErrorFlow.
     */
    private val safeScope =
        (viewModelScope.childSupervisorJob() +
            CoroutineExceptionHandler { _, ex ->
                e(logger = logger, message = "Error in CameraCalibrationVM: $ex")
                viewModelErrorFlow.value = ex
            })

    val drone: iDrone? get() = droneRepository.droneFlow.value
    private val cameraAttitude: Flow<Attitude?> = droneRepository.cameraAttitude
    private val ringValueFlow = droneRepository.ringValue

    private val calibrationAltitudes = cameraFocusManager.calibrationAltitudes
    /**
     * Degrees; hasReachedAttitudeFlow converts it to radians before comparing.
     */
    private val targetPitch = -90.0

    /**
     * Starts at the first calibration altitude; List.first() throws if calibrationAltitudes is
     * empty.
     */
    val currentTargetAltitude: MutableStateFlow<Double> =
        MutableStateFlow(calibrationAltitudes.first())
    /**
     * Started eagerly so that .value is current when runCalibrationProcess reads it after each
     * ring change.
     */
    val hasReachedAttitude: StateFlow<Boolean> =
        cameraAttitude
            .hasReachedAttitudeFlow(
                currentTargetAltitude,
            ).stateIn(safeScope, SharingStarted.Eagerly, false)
    private val calibrationAltitudeIndex = MutableStateFlow(0)
    /**
     * Yields 1 to totalStepsDisplayed, e.g. altitude index 1 gives 2*1+1 = 3 while approaching and
     * 4 once the attitude is reached.
     */
    val stepIndex: Flow<Int> =
        calibrationAltitudeIndex.displayedStepIndex(hasReachedAttitude)

    // Number of steps for the calibration process (each altitude has 2 steps: one for reaching the attitude and one for calibrating)
    val totalStepsDisplayed = calibrationAltitudes.size * 2

    val isFocusing = MutableStateFlow(false)
    val focusClickCount = MutableStateFlow(0)

    val finishedSuccessfully = MutableStateFlow<Boolean?>(null)

    fun launchCalibrationJob() {
        reset()
        calibrationJob?.cancel()
        // The job runs in safeScope, so its exceptions go to viewModelErrorFlow rather than
        // crashing.
        calibrationJob =
            safeScope.launch {
                runCalibrationProcess()
            }
    }

    private suspend fun runCalibrationProcess() {
        d(logger, "runCalibrationProcess")
        val focalPoint = mutableMapOf<Double, Int>()
        // The flow is cold, so each first() collects anew and resumes on the second ring emission
        // after that point.
        val focusClickFlow = observeFocusClickFlow()
        while (calibrationAltitudeIndex.value < calibrationAltitudes.size) {
            currentTargetAltitude.value = calibrationAltitudes[calibrationAltitudeIndex.value]
            val focusRingValues = mutableListOf<Int>()
            // Three readings per altitude; a ring change while the target attitude is not reached
            // is ignored and not counted.
            while (focusClickCount.value < 3) {
                focusClickFlow.first()
                if (hasReachedAttitude.value) {
                    isFocusing.value = true
                    // isFocusing brackets the wait for the ring to settle so the UI can show it.
                    val ringValueStabilized = getStabilizedRingValue()
                    isFocusing.value = false
                    focusRingValues.add(ringValueStabilized)
                    focusClickCount.value++
                }
            }
            // Never empty here, since the inner loop adds exactly three values; toInt truncates,
            // e.g. 100, 101 and 103 average 101.33 and give 101.
            val meanRingValue = focusRingValues.average().toInt()
            focalPoint[currentTargetAltitude.value] = meanRingValue
            logEvent("Ring value stored: Distance = ${currentTargetAltitude.value}m, Mean Ring Value = $meanRingValue")
            focusClickCount.value = 0
            calibrationAltitudeIndex.value++
        }
        // Kept for finishCalibration; the success flag only reflects the ordering check.
        calibrationMap = focalPoint
        finishedSuccessfully.value = checkFocusCalibration(focalPoint)
    }

    /**
     * Both checks need a non-null attitude: altitude within ±0.2 of the target (5.0 accepts
     * 4.8..5.2) and pitch between -90° and -88°, both expressed in radians.
     */
    private fun Flow<Attitude?>.hasReachedAttitudeFlow(targetAltitudeFlow: Flow<Double>): Flow<Boolean> =
        combine(this, targetAltitudeFlow) { currentAttitude, targetAltitude ->
            val altitudeMatch = currentAttitude != null && currentAttitude.altitude in (targetAltitude - 0.2)..(targetAltitude + 0.2)
            val pitchMatch = currentAttitude != null && currentAttitude.pitch in deg2rad(targetPitch)..deg2rad(targetPitch + 2.0)
            altitudeMatch && pitchMatch
        }

    /**
     * Completes after the second emission of ringValueFlow; the value itself is discarded.
     */
    private fun observeFocusClickFlow(): Flow<Unit> =
        ringValueFlow
            .drop(1)
            .take(1)
            .map { }

    /**
     * Emits only once the ring value has stayed unchanged for 1000 ms, skipping nulls.
     */
    private suspend fun getStabilizedRingValue(): Int =
        ringValueFlow
            .debounce(1000)
            .filterNotNull()
            .first()

    private fun Flow<Int>.displayedStepIndex(isReadyFlow: Flow<Boolean>): Flow<Int> =
        combine(this, isReadyFlow) { stepIndex, isReady ->
            2 * stepIndex + 1 + if (isReady) 1 else 0
        }

    /**
     * Passes only if every altitude has an entry and the ring values strictly decrease in
     * calibrationAltitudes order: [900, 700, 500] passes, [900, 900, 500] fails. Duplicate
     * altitudes collapse into one map key, so the size check fails.
     */
    private fun checkFocusCalibration(calibrationMap: Map<Double, Int>): Boolean {
        // Check if there is a value for each altitude
        if (calibrationMap.size != calibrationAltitudes.size) {
            return false
        }
        val values = calibrationAltitudes.mapNotNull { calibrationMap[it] }
        if (values.isEmpty()) {
            return false
        }
        return values.zipWithNext().all { (curr, next) -> curr > next }
    }

    /**
     * Returns without storing anything if the drone, its serial number, its focal length or a
     * completed map is missing.
     */
    fun finishCalibration(): Job =
        safeScope.launch {
            val serialNumber = drone?.serialNumber ?: return@launch
            val focal = drone?.camera?.focal ?: return@launch
            val focusMap = calibrationMap ?: return@launch
            val calibrationData =
                CalibrationData(
                    serialNumber = serialNumber,
                    focalLength = focal,
                    calibrationMap = focusMap,
                )
            cameraFocusManager.storeCalibrationData(calibrationData)
        }

    fun onRestart() {
        d(logger = logger, message = "Restart calibration")
        launchCalibrationJob()
    }

    /**
     * Does not clear calibrationMap, so a map from an earlier completed run stays available to
     * finishCalibration.
     */
    fun reset() {
        d(logger = logger, message = "Reset calibration")
        calibrationJob?.cancel()
        calibrationJob = null
        calibrationAltitudeIndex.value = 0
        focusClickCount.value = 0
        isFocusing.value = false
        currentTargetAltitude.value = calibrationAltitudes.first()
        finishedSuccessfully.value = null
    }
}
