/*
 * Automates drone photography: takePicture starts a camera shot on a background scope and records
 * the attitude it was taken from. A scan loop polls every 100 ms and shoots again once the
 * distance or angle from that attitude exceeds the scan thresholds. The isWaitingForPicture flag
 * links the two. It is set before each shot and cleared when the camera call returns or fails, so
 * the loop reports an error instead of overlapping shots, and endScan can wait up to TIMEOUT for
 * the last shot. Errors, including uncaught ones from the scope, go to errorFlow.
 */
package com.torbenor.libautopilot

import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iDrone
import com.torbenor.libphysics.Attitude
import com.torbenor.libutils.d
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.telemetry.telemetryEvent
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first

/** Takes pictures while scanning whenever the drone has moved or turned far enough since the last one.*/
class AutoPhoto(
    private val droneObservable: Observable<out iDrone>
) {

    /**
     * Attitude at the moment the last shot was requested, not when it finished; null makes
     * shouldTakeNewPicture report a shot as due.
     */
    private var lastPictureAttitude: Attitude? = null

    private var scanLoop: Job? = null

    /**
     * With no replay and one spare buffer slot, tryEmit never suspends; errors emitted while
     * nobody collects are lost.
     */
    private val _errorFlow = MutableSharedFlow<Throwable>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val errorFlow = _errorFlow.asSharedFlow()

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later shots and scans can
     * still launch.
     */
    private var coroutineScope = CoroutineScope(
        Dispatchers.Default + SupervisorJob() + CoroutineExceptionHandler { _, throwable ->
            _errorFlow.tryEmit(throwable)
        })

    private val isWaitingForPicture = MutableStateFlow(false)

    companion object {
        val TIMEOUT = 5.seconds
    }

    private var scanParameters: ScanParameters? = null
    val isDoingScan: Boolean
        get() = scanParameters != null

    /**
     * Returns silently with no drone. The flag and reference attitude are set before the launch,
     * so a scan check right after this call already sees a pending shot and the new reference
     * point.
     */
    fun takePicture() {
        val drone = getDrone() ?: return
        isWaitingForPicture.value = true
        lastPictureAttitude = drone.attitude.flow.value
        coroutineScope.launch {
            try {
                drone.camera.takePicture()
                isWaitingForPicture.value = false
            } catch (e: Exception) {
                getLogger().e("Couldn't take picture: $e")
                error(CannotTakePicture())
                isWaitingForPicture.value = false
            }
        }
    }

    /**
     * Starts a scan that takes a picture whenever the drone has moved or turned
     * farther than the given thresholds since the last picture.
     * */
    suspend fun startScan(distanceBetweenPictures: Double, angleBetweenPictures: Double) {
        getLogger().i("Starting scan: $distanceBetweenPictures $angleBetweenPictures")
        scanParameters = ScanParameters(
            distanceBetweenPictures,
            angleBetweenPictures
        )
        launchScan(scanParameters!!)
    }

    private suspend fun launchScan(scanParameters: ScanParameters) {
        // Joining the old loop before launching means two loops never poll and shoot at the same
        // time.
        scanLoop?.cancelAndJoin()
        scanLoop = coroutineScope.launch {

            var drone = getDrone()

            if (!isActive || drone == null) return@launch

            drone.attitude.flow.value?.let {
                getLogger().d("Distance from previous picture: ${lastPictureAttitude?.dist(it)}")
            }
            // The first shot of a start or resume ignores the thresholds.
            takePicture()

            while (true) {
                // If far enough from last picture, take another one.
                while (shouldTakeNewPicture(scanParameters)) {
                    // While a shot is pending, the loop reports PreviousPictureNotReceived, waits
                    // 100 ms and re-checks, so a slow camera produces one error per retry.
                    if (isWaitingForPicture.value) {
                        error(PreviousPictureNotReceived())
                        delay(100)
                        continue
                    }
                    else
                        drone = getDrone()
                    if (!isActive || drone == null) return@launch
                    drone.attitude.flow.value?.let {
                        getLogger().d("Distance from previous picture: ${lastPictureAttitude?.dist(it)}")
                    }
                    takePicture()
                }

                delay(100)
            }
        }
    }

    private fun getDrone(): iDrone? {
        return droneObservable.flow.value
    }

    /**
     * To be invoked at all intervals while scanning.
     * @return True if the drone should take another picture.
     */
    private fun shouldTakeNewPicture(scanParameters: ScanParameters): Boolean {
        // Example: with thresholds 2.0 and 15.0, a drone 1.5 from the last shot but turned -20
        // gives abs 20 > 15, so a shot is due.
        val currentAttitude = getDrone()?.attitude?.flow?.value ?: return false
        val lastAttitude = lastPictureAttitude ?: return true
        val distance = currentAttitude.dist(lastAttitude)
        val angle = kotlin.math.abs(currentAttitude.angle(lastAttitude))
        return distance > scanParameters.distanceBetweenPictures ||
                angle > scanParameters.angleBetweenPictures
    }

    /**
     * Stops the scan, optionally takes a last picture and waits for the pending picture.
     */
    suspend fun endScan(takeLastPicture: Boolean) {
        getLogger().d("Ending scan")
        scanLoop?.cancelAndJoin()
        // Skipping the last shot while one is pending avoids stacking two shots.
        if (!isWaitingForPicture.value && takeLastPicture) {
            takePicture()
        }
        // Returns at once when nothing is pending, because the state flow already holds false.
        waitForPicture()
        lastPictureAttitude = null
        // Clearing the parameters makes isDoingScan false and turns resume into a no-op.
        scanParameters = null
        getLogger().d("Finished scan")
    }

    private suspend fun waitForPicture(timeout: Duration = TIMEOUT) {
        try {
            withTimeout(timeout) {
                getLogger().d("Waiting... ${isWaitingForPicture.value}")
                isWaitingForPicture.filter { !it }.first()
                getLogger().i("Picture received, finishing waitForPicture")
            }
        } catch (e: TimeoutCancellationException) {
            // A timeout is reported and swallowed, so endScan still clears the scan state.
            error(TimeoutWaitingForPicture())
            getLogger().e("Timeout waiting for picture")
        }
    }

    /**
     * Cancels without joining and keeps scanParameters, so isDoingScan stays true and resume can
     * restart the loop.
     */
    fun pause() {
        scanLoop?.cancel()
    }
    /**
     * Launches on the scope because launchScan suspends; the restarted loop takes an immediate
     * shot.
     */
    fun resume() = coroutineScope.launch {
        scanParameters?.let {
            launchScan(it)
        }
    }

    /**
     * Unlike endScan, it neither takes nor waits for a picture, and it keeps lastPictureAttitude.
     */
    fun reset() {
        scanLoop?.cancel()

        scanLoop = null
        scanParameters = null
        isWaitingForPicture.value = false
    }

    /**
     * Each error goes to telemetry, the log and errorFlow.
     */
    private fun error(exception: Exception) {
        telemetryEvent(this, "Error in AutoPhoto: $exception")
        getLogger().e("AutoPhoto error", exception)
        _errorFlow.tryEmit(exception)
    }
}
