package com.torbenor.core.image_processing

import android.app.Application
import android.os.Build
import com.torbenor.core.GlobalSettings
import com.torbenor.droneinterface.iDroneManager
import com.torbenor.droneinterface.iVideoStream
import com.torbenor.libutils.e
import com.torbenor.libutils.logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * A class for managing the application of machine learning segmentation models to video streams
 */
class SegmentationManager private constructor(
    droneManager: iDroneManager,
    app: Application
) {
    private val globalSettings = GlobalSettings.get(app)
    // exceptions thrown by pipeline coroutines that we don't explicitly catch in the flow should be caught here
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        logger.e("SegmentationManager: unhandled coroutine exception", exception)
    }
    /**
     * SupervisorJob keeps one failed pipeline coroutine from cancelling the others that share this
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + exceptionHandler)

    /**
     * On supported devices this reads DISABLED until the setting's first value arrives. Eagerly
     * starts collecting at once, without waiting for subscribers.
     */
    val segmentationState: StateFlow<SegmentationState> =
        if (!supportsML()) {
            MutableStateFlow(SegmentationState.NOT_SUPPORTED)
        } else {
            globalSettings.segmentationEnabled
                .map { enabled -> if (enabled) SegmentationState.ENABLED else SegmentationState.DISABLED }
                .stateIn(scope, SharingStarted.Eagerly, SegmentationState.DISABLED)
        }

    private val _showMask = MutableStateFlow(false)
    val showMask: StateFlow<Boolean> = _showMask.asStateFlow()

    //
    // flows run lazily but when stateIn() is called reference flows above will run in the
    // declaration order
    //

    private val streamFlow: Flow<iVideoStream?> =
        droneManager.drone.flow.map {drone ->
            drone?.camera?.stream
        }

    /**
     * source of the raw segmentation model output, or null if ML is not supported (e.g. on the pm430)
     */
    private val segmentationFlowInstance =
        // the model only runs on devices that support ML; it is fed whether segmentation is enabled
        if (supportsML())
            /**
             * This reads segmentationState, so that property must stay declared above this one to
             * be initialised before it is used here.
             */
            SegmentationFlow(streamFlow, app.applicationContext, segmentationState.map {it == SegmentationState.ENABLED}, scope)
        else
            null

    /**
     * StateFlow containing the output of the segmentation model or null if it is disabled or not available
     */
    val segmentationFlow: StateFlow<Segmentation?> =
        segmentationFlowInstance?.stateIn(scope, SharingStarted.Eagerly, null) ?:
            MutableStateFlow(null).asStateFlow() // force to null forever if segmentationFlow is not available

    /**
     * Flow containing the output of the histogram segmenter
     */
    val histogramSegmentation = HistogramSegmentationFlow(segmentationFlow, scope)

    // exposure derived from the histogram, or null if no histogram is available
    val exposureFlow: StateFlow<Exposure?> =
        histogramSegmentation.map {
            it?.toExposure() // use the extension method which creates Exposure()
        }.stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Enable or disable segmentation on the drone's video stream
     */
    fun toggleSegmentation(enabled: Boolean) {
        // Unsupported devices keep both the stored setting and the mask flag unchanged.
        if (!supportsML()) return // no action if ML is not supported

        // Only disabling touches the mask. Enabling leaves it hidden until toggleMaskVisibility is
        // called.
        if (!enabled)
            _showMask.value = false  // hide the mask when disabling the model

        // The setting is written asynchronously, so segmentationState may not have changed yet
        // when this returns.
        scope.launch {
            globalSettings.toggleSegmentationEnabled(enabled)
        }
    }

    /**
     * Allows the showing or hiding of the mask on top of the drone's video stream
     */
    fun toggleMaskVisibility(visible: Boolean) {
        _showMask.value = visible
    }

    /**
     * determine whether the phone the app is running on supports machine learning
     * (false on the pm430 model)
     */
    fun supportsML(): Boolean {
        // Only this exact model string is excluded. Every other model counts as supported.
        return Build.MODEL != "pm430"
    }

    companion object {
        private var _instance: SegmentationManager? = null

        /**
         * Locking on the companion means concurrent first calls build only one instance. Later
         * calls ignore their arguments and return the first instance.
         */
        fun get(app: Application, droneManager: iDroneManager) : SegmentationManager {
            return synchronized(this) {
                if (_instance == null) {
                    _instance = SegmentationManager(droneManager, app)
                }
                _instance!!
            }
        }
    }

}
