/*
 * Drives one DJI camera on a given gimbal port through KeyManager keys. The suspending factory new
 * reads the camera type and focal length and builds the observables; the instance then collects
 * the camera type, new-media and remote-controller shutter keys on its own child scope.
 * prepareForPhoto writes photo mode, manual exposure, model-specific stream, focus and size
 * settings, and then the current file-name suffix. takePicture parks a continuation in
 * onPictureReceivedContinuation and fires the shoot action; onPictureReceived turns the next photo
 * file into a PictureDescription, publishes it, advances the suffix and resumes that waiter.
 * Model-dependent figures are read from the cached cameraType and throw until it is known.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.CameraMode
import com.torbenor.droneinterface.CameraModel
import com.torbenor.droneinterface.ExposureParameters
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.PictureEvent
import com.torbenor.droneinterface.iCamera
import com.torbenor.droneinterface.getLastSeen
import com.torbenor.libutils.childSupervisorJob
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.telemetry.logEvent
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.camera.CameraExposureMode
import dji.sdk.keyvalue.value.camera.CameraFocusMode
import dji.sdk.keyvalue.value.camera.CameraMode as DJICameraMode
import dji.sdk.keyvalue.value.camera.CameraNightSceneMode
import dji.sdk.keyvalue.value.camera.CameraStreamSettingsInfo
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.camera.CustomExpandNameSettings
import dji.sdk.keyvalue.value.camera.DateTime
import dji.sdk.keyvalue.value.camera.GeneratedMediaFileInfo
import dji.sdk.keyvalue.value.camera.MediaFileType
import dji.sdk.keyvalue.value.camera.PhotoSize
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.common.EnCodingType
import dji.sdk.keyvalue.value.common.RelativePosition
import dji.v5.et.get
import dji.v5.manager.KeyManager
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.stateIn

/**
 * Built only through the companion's new, which resolves the model, focal length and observables
 * passed in here; gimbalPort is the port every per-camera key below is bound to.
 */
class Camera private constructor(
    internal val gimbalPort: ComponentIndexType,
    override val cameraModel: CameraModel,
    override val eqFocalLength: Int,
    override val exposureParameters: ExposureParametersObservable,
    override val cameraMode: Observable<CameraMode>,
    override val focusManager: FocusManager,
    override val isSDCardLoaded: Observable<Boolean>,
    override val storageLeftCapacity: Observable<Int>,
    scope: CoroutineScope,
) : iCamera {
    /**
     * Keys are built once per instance for gimbalPort; the hybrid zoom and night scene keys are
     * instead built on demand inside prepareForPhoto.
     */
    val cameraModeKey = getCameraModeKey(gimbalPort)
    val exposureModeKey = getExposureModeKey(gimbalPort)
    val shootPhotoKey = getShootPhotoKey(gimbalPort)
    val newMediaKey = getNewMediaKey(gimbalPort)
    val cameraTypeKey = getCameraTypeKey(gimbalPort)
    val photoSizeKey = getPhotoSizeKey(gimbalPort)
    val focusModeKey = getFocusModeKey(gimbalPort)
    val serialNumberKey = getSerialNumberKey(gimbalPort)
    val customFileExtensionKey = getCustomFileExtensionKey(gimbalPort)
    val cameraVideoStreamKey = getCameraVideoStreamKey(gimbalPort)
    val captureCameraStreamKey = getCaptureCameraStreamKey(gimbalPort)
    val mechanicalShutterSupportedKey = getMechanicalShutterSupportedKey(gimbalPort)
    val mechanicalShutterEnabledKey = getMechanicalShutterEnabledKey(gimbalPort)

    /**
     * Coroutines launched by this camera run in a child of scope made by childSupervisorJob, and
     * the handler only logs any failure that reaches it.
     */
    private val coroutineScope: CoroutineScope =
        scope.childSupervisorJob() +
                CoroutineExceptionHandler { _, throwable ->
                    getLogger().e("Error in camera coroutine: $throwable")
                }
    override val stream = VideoStream(gimbalPort)
    /**
     * Internal because emitPictureEvent, a top-level function, emits into it; consumers see only
     * the read-only sharedPictureFlow returned by pictureFlow().
     */
    internal val _pictureFlow = MutableSharedFlow<PictureEvent>()
    private val sharedPictureFlow = _pictureFlow.asSharedFlow()
    /**
     * Started eagerly with null as its first value, so until the camera type key delivers,
     * minPhotoInterval, sensorSizeInMM and resolution throw GenericError and prepareForPhoto takes
     * its else branch.
     */
    internal val cameraType = keyFlow(cameraTypeKey).stateIn(coroutineScope, SharingStarted.Eagerly, null)
    /**
     * name is filled by CameraNameCollector from each camera type value; serialNumber keeps
     * "unset" until the read launched in init completes.
     */
    override var name = ""
    override var serialNumber = "unset"
    /**
     * Start of the file-name suffix counter, a random multiple of 10,000: nextInt returning 37
     * gives 370,000 and suffix "c370000"; the largest start, 2,147,470,000, stays below
     * Int.MAX_VALUE.
     */
    private var customSuffixIndex = (Random.nextInt(214_748) * 10_000)
    /**
     * Single slot for the takePicture call waiting on the next photo; cleared after a resume,
     * after a failure and on cancellation.
     */
    internal var onPictureReceivedContinuation: CancellableContinuation<PictureEvent>? = null

    init {
        getLogger().i("init Camera")
        getLogger().i("Starting with custom picture index: ${customSuffixIndex}")
        coroutineScope.launch {
            cameraType.collect {
                this@Camera.getLogger().i("Camera type: $it")
                CameraNameCollector(this@Camera).emit(it)
            }
        }
        // Reads the camera type key directly, not the cached cameraType, and then picks how to
        // fetch the serial number from that type.
        coroutineScope.launch {
            serialNumber = getSerialNumber(keyManager.getValueAsync(cameraTypeKey)!!)
        }
        // Every new media file goes through onPictureReceived whether or not a takePicture call is
        // waiting, so media not requested by takePicture is also published and also advances the
        // suffix.
        coroutineScope.launch {
            keyFlow(newMediaKey).collect { onPictureReceived(it) }
        }
        listenForShutter()
    }


    /**
     * Shortest spacing between shots: the model's base interval plus TIME_TO_UPDATE_SUFFIX, e.g. 3
     * s + 200 ms = 3.2 s for M3T, or 1.6 s for H30T and P1; other types throw NotImplementedError.
     */
    override val minPhotoInterval: Duration get() = when (cameraType.value) {
        CameraType.ZENMUSE_H30T,
        CameraType.ZENMUSE_P1 -> 1.4.seconds
        CameraType.M3T -> 3.seconds
        CameraType.M4T -> 1.seconds
        CameraType.M3E -> 1.4.seconds
        CameraType.M4E -> 1.seconds
        null -> throw GenericError("No camera type")
        else -> throw NotImplementedError("Camera type not supported: ${cameraType.value}")
    } + TIME_TO_UPDATE_SUFFIX

    /**
     * The shutter key belongs to the remote controller, not to gimbalPort; each true value is
     * logged and handed to a new ShutterCollector, which fires takePicture only for M3E and M3T.
     * Since collect handles values one at a time, the next press is not handled until that
     * takePicture returns.
     */
    private fun listenForShutter() {
        coroutineScope.launch {
            keyFlow(shutterKey)
                .filter { it == true }
                .collect {
                    this@Camera.logEvent("Shutter button pressed")
                    ShutterCollector(this@Camera).emit(it)
                }
        }
    }

    /**
     * Null input and non-photo types (see isPhoto) return early and leave any waiting takePicture
     * in place, so it keeps waiting for a later photo or for its timeout.
     */
    internal suspend fun onPictureReceived(newFileInfo: GeneratedMediaFileInfo?) {
        try {
            getLogger().i("Received picture $newFileInfo")
            newFileInfo ?: return
            if (!newFileInfo.type.isPhoto) {
                logEvent("Received media is not a picture")
                return
            }
            // The recorded suffix is the current customSuffixIndex, the one already written to the
            // camera before this shot; it is advanced only afterwards.
            val description = PictureEvent.PictureDescription(
                cameraIndex = newFileInfo.index.toInt(),
                suffix = suffix(customSuffixIndex),
                createTime = newFileInfo.createTime.toDate(),
                fileSize = newFileInfo.fileSize.toLong(),
            )
            // The event is queued for the flow, then the next suffix is written, and only after
            // that write returns is the waiter resumed, so takePicture does not return until the
            // camera will name the next file differently; if the write fails, the catch passes the
            // error to the waiter instead.
            updatePictureFlow(description)
            incrementCustomSuffix()
            onPictureReceivedContinuation?.resume(description)
            onPictureReceivedContinuation = null
        } catch (throwable: Throwable) {
            // Rethrows cancellation of the collecting coroutine instead of logging it and failing
            // the waiter.
            coroutineContext.ensureActive()
            getLogger().e("Error in picture reception $customSuffixIndex: $throwable")
            onPictureReceivedContinuation?.resumeWithException(throwable)
            onPictureReceivedContinuation = null
        }
    }


    /**
     * Each setValueAsync suspends until its callback, so the writes run in sequence. The
     * mechanical shutter is switched off only when the supported key reads true; null or false
     * skips it. The last step writes the current suffix so the next photo file carries it.
     */
    override suspend fun prepareForPhoto() {
        if (mechanicalShutterSupportedKey.get() == true) {
            getLogger().i("Shutter in electronic mode")
            keyManager.setValueAsync(mechanicalShutterEnabledKey, false)
        }
        keyManager.setValueAsync(cameraModeKey, DJICameraMode.PHOTO_NORMAL)
        keyManager.setValueAsync(exposureModeKey, CameraExposureMode.MANUAL)
        // Chosen from cameraType.value at call time; null or any type not listed, such as
        // ZENMUSE_P1, gets only manual focus, and M3T is the one listed model whose focus mode is
        // left untouched.
        when (cameraType.value) {
            CameraType.M4E,
            CameraType.M3E,
            -> {
                keyManager.setValueAsync(cameraVideoStreamKey, CameraVideoStreamSourceType.WIDE_CAMERA)
                keyManager.setValueAsync(focusModeKey, CameraFocusMode.MANUAL)
            }

            // The H30T streams and captures from the zoom camera with hybrid zoom set to
            // H30T_HYBRID_ZOOM_FOCAL_LENGTH_50MM, the same value new passes as eqFocalLength.
            CameraType.ZENMUSE_H30T -> {
                keyManager.setValueAsync(cameraVideoStreamKey, CameraVideoStreamSourceType.ZOOM_CAMERA)
                keyManager.setValueAsync(
                    captureCameraStreamKey,
                    CameraStreamSettingsInfo(
                        false,
                        listOf(
                            CameraVideoStreamSourceType.ZOOM_CAMERA
                        )
                    )
                )
                keyManager.setValueAsync(getHybridZoomFocalLengthKey(gimbalPort), H30T_HYBRID_ZOOM_FOCAL_LENGTH_50MM)
                keyManager.setValueAsync(getNightSceneModeKey(gimbalPort), CameraNightSceneMode.DISABLE)
                keyManager.setValueAsync(focusModeKey, CameraFocusMode.MANUAL)
                keyManager.setValueAsync(photoSizeKey, PhotoSize.SIZE_LARGE)
            }

            CameraType.M3T -> {
                keyManager.setValueAsync(cameraVideoStreamKey, CameraVideoStreamSourceType.WIDE_CAMERA)
                keyManager.setValueAsync(
                    captureCameraStreamKey,
                    CameraStreamSettingsInfo(
                        false,
                        listOf(
                            CameraVideoStreamSourceType.WIDE_CAMERA
                        )
                    )
                )
                keyManager.setValueAsync(photoSizeKey, PhotoSize.SIZE_LARGE)
            }

            CameraType.M4T -> {
                keyManager.setValueAsync(cameraVideoStreamKey, CameraVideoStreamSourceType.WIDE_CAMERA)
                keyManager.setValueAsync(
                    captureCameraStreamKey,
                    CameraStreamSettingsInfo(
                        false,
                        listOf(
                            CameraVideoStreamSourceType.WIDE_CAMERA
                        )
                    )
                )
                keyManager.setValueAsync(photoSizeKey, PhotoSize.SIZE_LARGE)
                keyManager.setValueAsync(focusModeKey, CameraFocusMode.MANUAL)
            }

            else -> keyManager.setValueAsync(focusModeKey, CameraFocusMode.MANUAL)
        }
        setCustomSuffix(suffix(customSuffixIndex))
    }

    /**
     * Mode check, shot and wait for the new file must all finish within PICTURE_TIMEOUT (5 s) or a
     * TimeoutCancellationException is thrown; that cancellation clears the waiter through
     * invokeOnCancellation.
     */
    override suspend fun takePicture() {
        getLogger().i("Taking picture")
        withTimeout(PICTURE_TIMEOUT) {
            checkPhotoMode()
            suspendCancellableCoroutine<PictureEvent> {
                onPictureReceivedContinuation = it
                it.invokeOnCancellation { onPictureReceivedContinuation = null }
                // The waiter is installed before the shot, so the new media cannot arrive first.
                launch {
                    // This launch belongs to the withTimeout block's scope, since the continuation
                    // lambda is not a scope, so the shot runs as its child and the timeout cancels
                    // it too; PictureRequested is queued only after the shoot action returns.
                    keyManager.performActionAsync(shootPhotoKey)
                    updatePictureFlow(PictureEvent.PictureRequested)
                }
            }
        }
    }

    private fun suffix(index: Int): String = "c$index"

    /**
     * Writes the suffix into the camera's custom file-name settings as UTF-8 text placed at the
     * end of the name.
     */
    private suspend fun setCustomSuffix(suffix: String) {
        keyManager.setValueAsync(
            customFileExtensionKey,
            CustomExpandNameSettings(
                EnCodingType.UTF8,
                RelativePosition.POSITION_END,
                suffix,
                0,
                false
            )
        )
    }

    /**
     * Pre-increments, so after a picture with suffix "c370000" the camera is set to "c370001".
     */
    private suspend fun incrementCustomSuffix() = setCustomSuffix(suffix(++customSuffixIndex))

    /**
     * Trusts the last value seen on cameraMode and writes PHOTO_NORMAL only when that value
     * differs from PHOTO.
     */
    private suspend fun checkPhotoMode() {
        val camMode = cameraMode.getLastSeen()
        if (camMode != CameraMode.PHOTO) {
            logEvent("Camera mode is $camMode, changing to PHOTO")
            keyManager.setValueAsync(cameraModeKey, DJICameraMode.PHOTO_NORMAL)
        }
    }

    override suspend fun setParameters(parameters: ExposureParameters) {
        exposureParameters.set(parameters)
    }

    /**
     * Sensor dimensions in millimetres, larger side first, e.g. 17.3 x 13.0 for M3E and M4E; read
     * from cameraType.value on each access.
     */
    override val sensorSizeInMM: Pair<Double, Double> get() = when (cameraType.value) {
        CameraType.ZENMUSE_H30T -> 7.2 to 5.3
        CameraType.M3E -> 17.3 to 13.0
        CameraType.M4T -> 9.6 to 7.2
        CameraType.M3T -> 6.4 to 4.8
        CameraType.MAVIC_2_PRO -> 13.2 to 8.8
        CameraType.ZENMUSE_P1 -> 35.9 to 24.0

        null -> throw GenericError("No camera type")
        CameraType.M4E -> 17.3 to 13.0
        else -> throw NotImplementedError("Camera type not supported: ${cameraType.value}")
    }

    /**
     * Pixel dimensions, larger side first, e.g. 5280 x 3956 for M3E and M4E.
     */
    override val resolution: Pair<Int, Int> get() = when (cameraType.value) {
        CameraType.ZENMUSE_P1 -> 8192 to 5460
        CameraType.ZENMUSE_H30T -> 7328 to 5496
        CameraType.M3T -> 8000 to 6000
        CameraType.M4T -> 8064 to 6048
        CameraType.M3E -> 5280 to 3956
        null -> throw GenericError("No camera type")

        CameraType.M4E -> 5280 to 3956
        else -> throw NotImplementedError("Camera type not supported: ${cameraType.value}")
    }

    /**
     * H30T and P1 get an empty serial without reading the key, M3T, M4T, M4E and M3E read
     * serialNumberKey, and any other type throws inside the init coroutine.
     */
    private suspend fun getSerialNumber(type: CameraType): String = when (type) {
        CameraType.ZENMUSE_H30T -> ""
        CameraType.ZENMUSE_P1 -> ""
        CameraType.M3T -> keyManager.getValueAsync(serialNumberKey)
        CameraType.M4T -> keyManager.getValueAsync(serialNumberKey)
        CameraType.M4E -> keyManager.getValueAsync(serialNumberKey)
        CameraType.M3E -> keyManager.getValueAsync(serialNumberKey)
        else -> throw NotImplementedError("Camera type not supported: $type")
    }

    override val focal get() = super<iCamera>.focal

    override fun pictureFlow(): SharedFlow<PictureEvent> = sharedPictureFlow

    /**
     * Emitting in a separate coroutine matters because a MutableSharedFlow built with no buffer
     * suspends emit until every subscriber has taken the value; callers return without waiting for
     * subscribers.
     */
    private fun updatePictureFlow(event: PictureEvent) = coroutineScope.launch {
        emitPictureEvent(this, event, this@Camera)
    }

    /**
     * Uses the device's default time zone; milliseconds are not set, so they keep the current
     * time's milliseconds from Calendar.getInstance().
     */
    private fun DateTime.toDate(): Date {
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month - 1) // -1 since month is 0-based
        cal.set(Calendar.DAY_OF_MONTH, day)
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        cal.set(Calendar.SECOND, second)
        return cal.time
    }

    companion object {
        /**
         * Reads the camera type, then derives model, aperture flag and the value passed as
         * eqFocalLength, and builds every observable on the caller's scope; for the H30T that
         * value is the constant H30T_HYBRID_ZOOM_FOCAL_LENGTH_50MM instead of the optical zoom
         * key.
         */
        suspend fun new(
            cameraPort: ComponentIndexType,
            scope: CoroutineScope,
        ): Camera {
            val cameraType = keyManager.getValueAsync(getCameraTypeKey(cameraPort))!!
            val cameraModel = cameraType.getCameraModel()
            val adjustableAperture = cameraType.isApertureAdjustable()
            val focalLength = when (cameraType) {
                CameraType.ZENMUSE_H30T -> H30T_HYBRID_ZOOM_FOCAL_LENGTH_50MM
                else -> keyManager.getValueAsync(getOpticalZoomFocalLengthKey(cameraPort))
            }!!
            return Camera(
                gimbalPort = cameraPort,
                cameraModel = cameraModel,
                eqFocalLength = focalLength,
                scope = scope,
                exposureParameters = ExposureParametersObservable.new(
                    cameraPort,
                    scope,
                    adjustableAperture
                ),
                cameraMode = cameraModeObservable(cameraPort, scope),
                focusManager = FocusManager.new(cameraPort, scope),
                isSDCardLoaded = sdCardLoadedStateObservable(cameraPort, scope),
                storageLeftCapacity = storageLeftCapacityObservable(cameraPort, scope),
            )
        }

        /**
         * M4E, M4T, M3T, M3E and MAVIC_2_PRO map to ONBOARD, H30T and P1 to their own models,
         * anything else to NOT_SUPPORTED without throwing.
         */
        private fun CameraType.getCameraModel(): CameraModel =
            when (this) {
                CameraType.ZENMUSE_H30T -> CameraModel.ZENMUSE_H30T
                CameraType.M4E -> CameraModel.ONBOARD
                CameraType.M4T -> CameraModel.ONBOARD
                CameraType.ZENMUSE_P1 -> CameraModel.ZENMUSE_P1
                CameraType.M3T -> CameraModel.ONBOARD
                CameraType.M3E -> CameraModel.ONBOARD
                CameraType.MAVIC_2_PRO -> CameraModel.ONBOARD
                else -> CameraModel.NOT_SUPPORTED
            }

        /**
         * Only M4T reports a fixed aperture; every other type, including unsupported ones, counts
         * as adjustable.
         */
        private fun CameraType.isApertureAdjustable(): Boolean = when (this) {
            CameraType.M4T -> false
            else -> true
        }

        private const val H30T_HYBRID_ZOOM_FOCAL_LENGTH_50MM = 500
        /**
         * PICTURE_TIMEOUT bounds takePicture; TIME_TO_UPDATE_SUFFIX is added to every
         * minPhotoInterval, covering the suffix write that follows each photo.
         */
        val PICTURE_TIMEOUT = 5.seconds
        private val TIME_TO_UPDATE_SUFFIX = 200.milliseconds
        /**
         * One KeyManager and one remote-controller shutter key are shared by every Camera, so each
         * instance listens to the same shutter button.
         */
        private val keyManager: KeyManager = KeyManager.getInstance()
        private val shutterKey: DJIKey<Boolean> = KeyTools.createKey(RemoteControllerKey.KeyShutterButtonDown)
        /**
         * Each factory below binds a CameraKey to the given port, so cameras on different ports
         * get separate keys.
         */
        private fun getCameraModeKey(port: ComponentIndexType): DJIKey<DJICameraMode> =
            KeyTools.createKey(CameraKey.KeyCameraMode, port)

        private fun getExposureModeKey(port: ComponentIndexType): DJIKey<CameraExposureMode> =
            KeyTools.createKey(CameraKey.KeyExposureMode, port)

        private fun getShootPhotoKey(port: ComponentIndexType) =
            KeyTools.createKey(CameraKey.KeyStartShootPhoto, port)

        private fun getNewMediaKey(port: ComponentIndexType): DJIKey<GeneratedMediaFileInfo> =
            KeyTools.createKey(CameraKey.KeyNewlyGeneratedMediaFile, port)

        private fun getCameraTypeKey(port: ComponentIndexType): DJIKey<CameraType> =
            KeyTools.createKey(CameraKey.KeyCameraType, port)

        private fun getOpticalZoomFocalLengthKey(port: ComponentIndexType): DJIKey<Int> =
            KeyTools.createKey(CameraKey.KeyCameraOpticalZoomFocalLength, port)

        private fun getPhotoSizeKey(port: ComponentIndexType): DJIKey<PhotoSize> =
            KeyTools.createKey(CameraKey.KeyPhotoSize, port)
        private fun getFocusModeKey(port: ComponentIndexType): DJIKey<CameraFocusMode> =
            KeyTools.createKey(CameraKey.KeyCameraFocusMode, port)

        private fun getSerialNumberKey(port: ComponentIndexType): DJIKey<String> =
            KeyTools.createKey(CameraKey.KeySerialNumber, port)

        private fun getCustomFileExtensionKey(port: ComponentIndexType): DJIKey<CustomExpandNameSettings> =
            KeyTools.createKey(CameraKey.KeyCustomExpandFileNameSettings, port)

        private fun getCameraVideoStreamKey(port: ComponentIndexType): DJIKey<CameraVideoStreamSourceType> =
            KeyTools.createKey(CameraKey.KeyCameraVideoStreamSource, port)

        private fun getCaptureCameraStreamKey(port: ComponentIndexType): DJIKey<CameraStreamSettingsInfo> =
            KeyTools.createKey(CameraKey.KeyCaptureCameraStreamSettings, port)

        private fun getMechanicalShutterSupportedKey(port: ComponentIndexType): DJIKey<Boolean> =
            KeyTools.createKey(CameraKey.KeyIsMechanialShutterSupported, port)

        private fun getMechanicalShutterEnabledKey(port: ComponentIndexType): DJIKey<Boolean> =
            KeyTools.createKey(CameraKey.KeyMechanicalShutterEnabled, port)

        private fun getNightSceneModeKey(port: ComponentIndexType): DJIKey<CameraNightSceneMode> =
            KeyTools.createKey(CameraKey.KeyCameraNightSceneMode, port)

        private fun getHybridZoomFocalLengthKey(port: ComponentIndexType): DJIKey<Int> =
            KeyTools.createKey(CameraKey.KeyCameraHybridZoomFocalLength, port)
    }
}

/**
 * Photo types are JPEG, DNG, PANORAMA, TIFF and HEIF; TIFF_SEQ and all others are not. Having no
 * else branch, the when must list every MediaFileType constant to compile.
 */
val MediaFileType.isPhoto: Boolean
    get() {
        return when (this) {
            MediaFileType.JPEG -> true
            MediaFileType.MP4 -> false
            MediaFileType.MOV -> false
            MediaFileType.DNG -> true
            MediaFileType.WITHOUT_FUSION -> false
            MediaFileType.CLC -> false
            MediaFileType.CLI -> false
            MediaFileType.IMU -> false
            MediaFileType.RTK -> false
            MediaFileType.RTL -> false
            MediaFileType.RTB -> false
            MediaFileType.RTS -> false
            MediaFileType.MET -> false
            MediaFileType.SIG -> false
            MediaFileType.LRF -> false
            MediaFileType.THM -> false
            MediaFileType.SCR -> false
            MediaFileType.UNKNOWN -> false
            MediaFileType.RPOS -> false
            MediaFileType.LDRT -> false
            MediaFileType.RPT -> false
            MediaFileType.UL_CTRL_INFO -> false
            MediaFileType.UL_CTRL_INFO_LZ4 -> false
            MediaFileType.SEQ -> false
            MediaFileType.PPK_RAW -> false
            MediaFileType.PPK_OBS -> false
            MediaFileType.PPK_NAV -> false
            MediaFileType.PANORAMA -> true
            MediaFileType.CNDG -> false
            MediaFileType.AUDIO -> false
            MediaFileType.LDR -> false
            MediaFileType.PAYLOAD_WIDGET_JSON -> false
            MediaFileType.TIMESTAMP -> false
            MediaFileType.PHOTO_FOLDER -> false
            MediaFileType.VIDEO_FOLDER -> false
            MediaFileType.FOLDER_ATTR -> false
            MediaFileType.TIFF -> true
            MediaFileType.TS -> false
            MediaFileType.HEIF -> true
            MediaFileType.ZIP -> false
            MediaFileType.TIFF_SEQ -> false
        }
    }
