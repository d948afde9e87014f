/*
 * Exposes camera panel state to the UI as flows and forwards exposure up and down requests. The
 * camera flow feeds two eagerly started StateFlows: one for exposure parameters and one for the
 * video stream, which feeds the histogram. The exposure index, exposure and histogram segmentation
 * flows come straight from the two managers. Button actions run in a scope whose handler logs
 * failures and swallows them.
 */
package com.torbenor.dronoblade_android.live_view_screen.camera_panel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.core.image_processing.SegmentationManager
import com.torbenor.droneinterface.iCamera
import com.torbenor.dronoblade_android.AutoPilotProvider
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.libautopilot.ExposureManager
import com.torbenor.libutils.e
import com.torbenor.libutils.logger
import com.torbenor.libutils.optionalFlatMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CameraPanelVM(
    cameraObservable: Flow<iCamera?>,
    private val exposureManager: ExposureManager,
    segmentationManager: SegmentationManager
): ViewModel() {

    // Coroutine errors are logged and otherwise ignored
    private val safeScope = CoroutineScope(
        viewModelScope.coroutineContext + CoroutineExceptionHandler { _, exception ->
            logger.e("Error (ignored) in coroutine: $exception")
        }
    )

    /**
     * Starts as null. A null camera, or one without exposure parameters, makes the lambda return
     * null, and Eagerly begins collecting as soon as the view model is built.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val exposureParameters = cameraObservable.optionalFlatMap {
        val exposureParametersObservable = it?.exposureParameters ?: return@optionalFlatMap null

        exposureParametersObservable.flow
    }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)


    val exposureIndex = exposureManager.exposureIndexFlow

    val exposure = segmentationManager.exposureFlow

    val histogramSegmentationFlow = segmentationManager.histogramSegmentation

    /**
     * Shared eagerly so the latest stream is already held before any collector arrives; it is null
     * while there is no camera.
     */
    private val videoStreamObservable = cameraObservable
        .map { it?.stream }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    val histogramFlow = HistogramFlow(videoStreamObservable)

    /**
     * Each call starts its own coroutine, so rapid taps may run concurrently, and any failure only
     * reaches the log.
     */
    fun increaseExposure() = safeScope.launch { exposureManager.increaseExposure() }
    fun decreaseExposure() = safeScope.launch { exposureManager.decreaseExposure() }

    companion object {
        /**
         * Builds the view model from the application and the global drone manager. It throws if
         * the creation extras lack the application.
         */
        val factory = viewModelFactory {
            initializer {
                with(checkNotNull(this[AndroidViewModelFactory.APPLICATION_KEY])) {
                    CameraPanelVM(
                        cameraObservable = droneManager.drone.flow.map { it?.camera },
                        exposureManager = AutoPilotProvider.getInstance(droneManager.remote, droneManager.drone).exposureManager,
                        segmentationManager = SegmentationManager.get(this, droneManager)
                    )
                }
            }
        }
    }
}
