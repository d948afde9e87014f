/*
 * Steps a camera's exposure through a fixed list of exposure settings picked by the camera's
 * reported name, driven by the remote's C1 and C2 buttons. Collectors started in the constructor
 * watch the camera flow: on connect the camera is prepared for photos and the middle entry of its
 * list is applied, and on disconnect the index is cleared. C1 clicks move the index down and C2
 * clicks move it up, each under a mutex so presses do not overlap. Work launched through
 * safeLaunch has its exceptions logged, not propagated.
 */
package com.torbenor.libautopilot

import com.torbenor.droneinterface.ExposureParameters
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iCamera
import com.torbenor.droneinterface.iRemote
import com.torbenor.libutils.MutableStateFlowDelegate
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.optionalFlatMap
import com.torbenor.libutils.telemetry.logEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max
import kotlin.math.min

/**
 * Ordered settings for one camera; button presses move through a list one index at a time.
 */
val ZenmuseP1ExposureSettings = listOf(
    ExposureParameters(0.0004, 9.0, 100),
    ExposureParameters(0.0004, 10.0, 200),
    ExposureParameters(0.0004, 11.0, 400),
    ExposureParameters(0.0004, 9.0, 400),
    ExposureParameters(0.0005, 8.0, 400),
    ExposureParameters(0.0005, 9.0, 800),
    ExposureParameters(0.0006666666666666666, 8.0, 800),
    ExposureParameters(0.0008, 7.1, 800),
    ExposureParameters(0.001, 6.3, 800),
    ExposureParameters(0.0008, 6.3, 1600),
    ExposureParameters(0.001, 5.6, 1600),
    ExposureParameters(0.00125, 5.0, 1600),
    ExposureParameters(0.00125, 4.0, 1600),
    ExposureParameters(0.002, 4.0, 1600),
)

val Mavic3ExposureSettings = listOf(
    ExposureParameters(0.00015625, 6.3, 100),
    ExposureParameters(0.0002, 6.3, 100),
    ExposureParameters(0.0003125, 6.3, 100),
    ExposureParameters(0.0004, 5.6, 100),
    ExposureParameters(0.000625, 5.6, 100),
    ExposureParameters(0.000625, 6.3, 200),
    ExposureParameters(0.0008, 5.6, 200),
    ExposureParameters(0.0008, 6.3, 400),
    ExposureParameters(0.001, 5.6, 400),
    ExposureParameters(0.001, 4.5, 400),
    ExposureParameters(0.00125, 4.0, 400),
    ExposureParameters(0.00125, 4.5, 800),
    ExposureParameters(0.00125, 3.5, 800),
    ExposureParameters(0.00125, 4.0, 1600),
    ExposureParameters(0.00125, 3.2, 1600),
)

val Mavic3TExposureSettings = listOf(
    ExposureParameters(0.000125, 2.8, 100),
    ExposureParameters(0.00015625, 2.8, 100),
    ExposureParameters(0.00025, 2.8, 100),
    ExposureParameters(0.0004, 2.8, 100),
    ExposureParameters(0.0003125, 2.8, 200),
    ExposureParameters(0.0005, 2.8, 200),
    ExposureParameters(0.0008, 2.8, 200),
    ExposureParameters(0.000625, 2.8, 400),
    ExposureParameters(0.001, 2.8, 400),
    ExposureParameters(0.0008, 2.8, 800),
    ExposureParameters(0.00125, 2.8, 800),
    ExposureParameters(0.001, 2.8, 1600),
)

/**
 * Refers to the same list object as Mavic3ExposureSettings.
 */
val M4EExposureSettings = Mavic3ExposureSettings

val M4TExposureSettings = listOf(
    ExposureParameters(0.000125, 1.7, 100),
    ExposureParameters(0.00015625, 1.7, 100),
    ExposureParameters(0.00025, 1.7, 100),
    ExposureParameters(0.0004, 1.7, 100),
    ExposureParameters(0.0003125, 1.7, 200),
    ExposureParameters(0.0005, 1.7, 200),
    ExposureParameters(0.0008, 1.7, 200),
    ExposureParameters(0.000625, 1.7, 400),
    ExposureParameters(0.001, 1.7, 400),
    ExposureParameters(0.0008, 1.7, 800),
    ExposureParameters(0.00125, 1.7, 800),
    ExposureParameters(0.001, 1.7, 1600),
)

val ZenmuseH30TExposureSettings = Mavic3TExposureSettings

class ExposureManager( private val remote: Observable<out iRemote>,camera:kotlinx.coroutines.flow.Flow<iCamera?>) {
    /**
     * Index into getAvailableSettings(); null while no camera is connected, and published through
     * exposureIndexFlow.
     */
    private val exposureIndexDelegate = MutableStateFlowDelegate<Int?>(null)

    val exposureIndexFlow = exposureIndexDelegate.asStateFlow()
    private var exposureIndex by exposureIndexDelegate
    private val coroutineScope = CoroutineScope(Dispatchers.Default)
    private val exposureMutex = Mutex()

    /**
     * Shared eagerly with null as the initial value, so camera.value can be read synchronously by
     * getAvailableSettings and setExposure.
     */
    private val camera = camera.stateIn(coroutineScope, SharingStarted.Eagerly, null)

    /**
     * Click state of the current remote's C1 button; the lambda yields null when there is no
     * remote or no C1 button.
     */
    private val c1Button = remote.flow
        .optionalFlatMap { remote ->
            remote?.c1?.isClicked?.flow
        }

    private val c2Button = remote.flow
        .optionalFlatMap { remote ->
            remote?.c2?.isClicked?.flow
        }

    init {
        listenForButtons()
        listenForCameraConnection()
    }

    // Start listening to button clicks and camera connection changes

    private fun listenForButtons() = coroutineScope.run {
        launch {
            c1Button
                .filter { it == true }
                .collect {
                    // Each click runs in its own coroutine so collection is not blocked while the
                    // camera call is pending; the mutex in decreaseExposure keeps steps from
                    // overlapping.
                    safeLaunch {
                        decreaseExposure()
                    }
                }
        }
        launch {
            c2Button
                .filter { it == true }
                .collect {
                    safeLaunch {
                        increaseExposure()
                    }
                }
        }
    }

    private fun listenForCameraConnection() = coroutineScope.launch {
        camera.collect { camera ->
            if (camera != null) {
                // Starts at the middle entry: 14 P1 settings give index 7, 12 M3T settings give 6.
                // An unrecognised name gives an empty list and index 0, so the lookup in
                // setExposure throws and safeLaunch only logs it.
                exposureIndex = getAvailableSettings().size / 2

                safeLaunch {
                    camera.prepareForPhoto()
                    // Reads exposureIndex again after preparation, so a change made since the line
                    // above is what gets applied.
                    exposureIndex?.let { setExposure(it) }
                }
            } else {
                // With the index cleared, later button presses throw in incrementIndex or
                // decrementIndex, and safeLaunch logs that.
                exposureIndex = null
            }
        }
    }

    /**
     * The scope has no supervisor, so catching here keeps a failed block from cancelling the scope
     * and stopping later launches.
     */
    internal fun safeLaunch(block: suspend () -> Unit) {
        coroutineScope.launch {
            try {
                block()
            } catch (exception: Exception) {
                e(getLogger(), "Couldn't run block", exception)
            }
        }
    }

    private fun incrementIndex(): Int {
        // Clamps at the last entry: at index 13 of the 14 P1 settings the result stays 13.
        return exposureIndex?.let { min(it + 1, getAvailableSettings().size - 1) } ?: throw RuntimeException("No index while incrementing")
    }

    private fun decrementIndex(): Int {
        // Clamps at 0, so a press at the first entry re-applies it.
        return exposureIndex?.let { max(it - 1, 0) } ?: throw RuntimeException("No index while incrementing")
    }

//     Change exposure with remote buttons
    suspend fun increaseExposure() {
        exposureMutex.withLock {
            i(getLogger(), "Camera: ${this@ExposureManager.camera.value}")
            val index = incrementIndex()
            setExposure(index)
            // Stored only after setExposure returns, so a failed camera call leaves the previous
            // index in place.
            exposureIndex = index
            i(getLogger(), "Increased exposure (index=${exposureIndex})")
        }
    }

    suspend fun decreaseExposure() {
        exposureMutex.withLock {
            val index = decrementIndex()
            setExposure(index)
            exposureIndex = index
            i(getLogger(), "Decreased exposure (index=${exposureIndex})")
        }
    }

    internal suspend fun setExposure(index: Int) {
        // Throws IndexOutOfBoundsException when the index falls outside the current camera's list,
        // such as with an empty list.
        val params = getAvailableSettings()[index]
        logEvent(this,"Setting exposure: $params",
            "ISO" to params.ISO.toString(),
            "Aperture" to params.aperture.toString(),
            "ShutterSpeed" to params.shutterSpeed.toString(),
        )
        // If the camera has disconnected meanwhile, nothing is sent, though the event is already
        // logged.
        camera.value?.setParameters(params)
    }

    internal fun getAvailableSettings(): List<ExposureParameters> {
        // The simulator camera uses the Mavic 3 table; any other name, or no camera, gives an
        // empty list.
        return when (this.camera.value?.name) {
            "ZENMUSE_H30T" -> ZenmuseH30TExposureSettings
            "ZENMUSE_P1" -> ZenmuseP1ExposureSettings
            "M3E" -> Mavic3ExposureSettings
            "M3T" -> Mavic3TExposureSettings
            "M4E" -> M4EExposureSettings
            "M4T" -> M4TExposureSettings
            "SimulatorCamera" -> Mavic3ExposureSettings
            else -> listOf()
        }
    }
}
