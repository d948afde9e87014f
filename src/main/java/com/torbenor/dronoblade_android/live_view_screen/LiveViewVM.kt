/*
 * Drives the live view of one inspection mission, from calibration to inspection to finish. It
 * republishes drone telemetry from DroneRepository, collects calibration keypoints through
 * CalibrationManager, and on startMission turns them into a trajectory that the autopilot flies.
 * Photos the autopilot reports through pictureTaken are written to the database, and pause,
 * proximity, picture and focus-ring events trigger sounds. Coroutines run in safeScope, whose
 * uncaught failures land in viewModelErrorFlow. That flow is merged with the autopilot's own
 * errors into errorFlow. The Compose-observable stage and notification fields carry the UI state.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.core.AppSoundPlayer
import com.torbenor.core.CalculatorProvider
import com.torbenor.core.CalibrationManager
import com.torbenor.core.CameraFocusManager
import com.torbenor.core.GlobalSettings
import com.torbenor.core.sunPositionFlow
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.PhotoEntity
import com.torbenor.core.distance_filter.CachedDistanceObservable
import com.torbenor.core.distance_filter.DistanceFilter
import com.torbenor.core.image_processing.SegmentationManager
import com.torbenor.core.repository.AutoPilotRepository
import com.torbenor.core.repository.DroneRepository
import com.torbenor.droneinterface.PictureEvent
import com.torbenor.droneinterface.optionalFlatMap
import com.torbenor.dronoblade_android.AutoPilotProvider
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.dronoblade_android.blade_orientation.BladeName
import com.torbenor.dronoblade_android.blade_orientation.BladePosition
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection
import com.torbenor.dronoblade_android.live_view_screen.flight_panel.PauseState
import com.torbenor.dronoblade_android.settings.rtk_settings.RtkSettingsManager
import com.torbenor.libautopilot.AutoPilot
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libutils.childSupervisorJob
import com.torbenor.libutils.collectIn
import com.torbenor.libutils.d
import com.torbenor.libutils.debounceEagerly
import com.torbenor.libutils.e
import com.torbenor.libutils.i
import com.torbenor.libutils.logger
import com.torbenor.libutils.optionalFlatMap
import com.torbenor.libutils.withHistory
import com.torbenor.libutils.telemetry.logEvent
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import org.json.JSONObject

@OptIn(ExperimentalTime::class, ExperimentalCoroutinesApi::class)
class LiveViewVM(
    internal val db: AppDatabase,
    internal val missionId: Int,
    private val calculator: TrajectoryCalculator,
    private val settings: GlobalSettings,
    val autoPilotRepository: AutoPilotRepository,
    private val droneRepository: DroneRepository,
    internal val soundPlayer: AppSoundPlayer,
    private val cameraFocusManager: CameraFocusManager,
    private val segmentationManager: SegmentationManager
) : ViewModel(), AutoPilot.Companion.PictureTakenListener {


    /**
     * Holds the last failure from a safeScope coroutine, such as the "Missing keypoints" exception
     * thrown by startMission. listenFocusChanged also sets it directly when a calibration reset
     * fails.
     */
    internal val viewModelErrorFlow = MutableStateFlow<Throwable?>(null)
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable -> viewModelErrorFlow.value = throwable }
    /**
     * Every launch in safeScope passes uncaught throwables to exceptionHandler, so they become
     * viewModelErrorFlow values and are not rethrown to the caller.
     */
    private val safeScope: CoroutineScope = viewModelScope.childSupervisorJob() + exceptionHandler

    val cameraAttitude = droneRepository.cameraAttitude
    val droneSpeed = droneRepository.droneSpeed
    val satelliteNumber = droneRepository.satelliteNumber
    val signalQuality = droneRepository.signalQuality
    val droneBattery = droneRepository.droneBattery
    val remoteBattery = droneRepository.remoteBattery
    val cameraMode = droneRepository.cameraMode
    val cameraIdentity = droneRepository.cameraIdentityFlow
    /**
     * Made a StateFlow with a null start so that startResetGimbalYawLoop can read .value
     * synchronously. A null value stops that loop.
     */
    val gimbalRelativeYaw = droneRepository.gimbalRelativeYaw.stateIn(safeScope, SharingStarted.Eagerly, null)
    val windSpeed = droneRepository.windSpeed
    val droneStatus = droneRepository.droneStatus
    val pictureCount = droneRepository.pictureCount
    val isObstacleEnabled = droneRepository.isObstacleEnabled()
    val isVirtualSticksEnabled = droneRepository.isVirtualSticksEnabledFlow()
    /**
     * Turned into an eager StateFlow so that RtkSettingsManager can read the current RTK manager,
     * which is null until the repository emits one.
     */
    private val rtkManager = droneRepository.rtkManager.stateIn(safeScope, SharingStarted.Eagerly, null)
    val rtkStatus = droneRepository.rtkStatus
    val rtkSettingsManager = RtkSettingsManager(rtkManager, safeScope, settings)
    val segmentationFlow = segmentationManager.segmentationFlow
    val showMask = segmentationManager.showMask

    val distancesObservable = droneRepository.distancesObservable
    val flightTime = droneRepository.flightTime
    val distanceFilter = DistanceFilter(distancesObservable)
    /**
     * Shared eagerly with a replay of 1, so a collector that subscribes late still receives the
     * latest filtered distance at once.
     */
    val distances = distanceFilter.shareIn(safeScope, SharingStarted.Eagerly, 1)

    /**
     * Re-read on every access from the drone flow's current value, so it may be null whenever no
     * drone is connected.
     */
    internal val drone get() = droneRepository.droneFlow.value
    val autoPilot = autoPilotRepository.autoPilot
    val distanceProgress = distanceProgressFlow(cameraAttitude, autoPilot.progress)
    val isTakingPicture = autoPilotRepository.isTakingPicture()
    /**
     * Set by listenFocusTask and cleared by setFocus once the autopilot's pending focus request
     * has been answered.
     */
    private var focusTask: AutoPilot.Companion.FocusTask? = null
    /**
     * Once true, listenForFinish ignores the running-to-stopped transition, so an aborted mission
     * is never marked FINISHED.
     */
    private var aborted = false

    private val cachedDistanceObservable = CachedDistanceObservable(distances, safeScope)
    val cachedDistances = cachedDistanceObservable.flow
    /**
     * distinctUntilChanged makes the border colour and the obstacle sound react only when the
     * level changes, not on every distance sample.
     */
    private val proximityLevel = ProximityLevelFlow(distancesObservable).distinctUntilChanged()
    val borderColor = ProximityColorFlow(proximityLevel)

    private val droneSerialNumber = droneRepository.droneSerialNumberFlow
    private val cameraModel = droneRepository.cameraModelFlow
    val sunPosition = cameraAttitude.sunPositionFlow()
    val showSunCompass = settings.showSunCompass

    val mission = db.missionDao().getMissionFlow(missionId)
    /**
     * For each mission emission it follows mission to turbine to campaign with two blocking
     * lookups, moved onto the IO dispatcher by flowOn.
     */
    val inspectionKind =
        mission
            .map { db.campaignDao().findById(db.turbineDao().findById(it.turbineId).campaignId).kind }
            .flowOn(Dispatchers.IO)
    /**
     * flatMapLatest drops the previous turbine subscription whenever the mission emits again, so a
     * changed turbineId is followed.
     */
    val turbine = mission.flatMapLatest { db.turbineDao().getTurbineFlow(it.turbineId) }
    val lastOrientation = OrientationSelectionFlow(mission)

    val cameraCalibrationState = cameraFocusManager.cameraCalibrationStateFlow(cameraIdentity)
    val focusDistance = cameraFocusManager.getFocusDistanceFlow(
        droneRepository.ringValue,
        droneSerialNumber,
        cameraModel
    )

    val flightDistance = LiveViewVMDistanceFlow(mission)

    /**
     * Calibration
     */
    private val calibrationManager = CalibrationManager(
        missionId,
        calculator,
        droneRepository.droneFlow,
        cachedDistanceObservable.flow,
        db.keypointDao(),
        db.missionDao(),
        safeScope,
    )

    /**
     * Names that must all be among the stored keypoints before startMission will compute a
     * trajectory.
     */
    val requiredKeypoints = calibrationManager.requiredKeypoints
    /**
     * A getter, so each read takes the CalibrationManager's current value instead of a copy made
     * at construction.
     */
    val highlightedKeypoint get() = calibrationManager.highlightedKeypoint

    val keypoints = calibrationManager.keypoints

    /**
     * Maps each autopilot pause state to the flight panel's Pause, Play or Resuming.
     */
    val pauseState = LiveViewVMPauseStateFlow(autoPilot.pausedStateFlow)
    /**
     * Skipping is offered only when canSkipCurrentStep agrees, given the camera attitude and a 5.0
     * threshold.
     */
    val isSkipStepEnabled = autoPilotRepository
        .canSkipCurrentStep(cameraAttitude, MIN_DISTANCE_TO_SKIP_CURRENT_STEP)

    /**
     * Compose state that starts in Calibration. startMission sets it to Inspection and
     * missionFinished sets it to Finished. The remote pause button starts a mission only in the
     * calibration stage.
     */
    var stage: InspectionStage by mutableStateOf(InspectionStage.Calibration)

    /**
     * A single text slot shared by the focus prompt and the orientation reminder, so the later
     * setter overwrites the earlier one.
     */
    var notification: String? by mutableStateOf(null)

    /**
     * The viewModelErrorFlow half replays its current value, null at first, to each new collector.
     * The autopilot half passes its errors through as they come.
     */
    val errorFlow: Flow<Throwable?> = merge(autoPilot.errorFlow, viewModelErrorFlow.asStateFlow())

    /**
     * Each call reads the current settings value, so a settings change reaches the autopilot
     * without registering again. onCleared unregisters the bridge.
     */
    private val settingsBridge = object : AutoPilot.Companion.SettingsProvider {
        override fun maxFlightSpeed() = settings.maxFlightSpeed.value
        override fun shouldBrakeOnObstacles() =
            settings.autopilotObstacleAvoidanceEnabled.value
    }

    /**
     * Starts every long-lived collector in safeScope before the settings bridge is handed to the
     * autopilot. Each collector lives until the ViewModel's scope is cancelled.
     */
    init {
        listenForFinish()
        calibrationManager.listenForPictureTaken()
        listenFocusTask()
        listenFocusChanged()
        startMissionWhenPauseClicked()
        playSoundWhenPaused()
        playSoundWhenCloseToObstacle()
        playSoundWhenPictureReceived()
        // Nulls are skipped, repeats are collapsed, and drop(1) discards the first ring value, so
        // the focus sound plays only when the ring actually moves.
        droneRepository.ringValue.filterNotNull().distinctUntilChanged().drop(1).collectIn(safeScope, FocusSoundCollector(this))

        autoPilot.setSettingsProvider(settingsBridge)
    }

    /**
     * Loops until the scope is cancelled. Each focus task from the channel replaces any earlier
     * one and shows the waiting-focus prompt until setFocus answers it.
     */
    private fun listenFocusTask() = safeScope.launch {
        while (true) {
            focusTask = autoPilot.focusTaskChannel.receive()
            notification = TEXT_WAITING_FOCUS
        }
    }

    /**
     * The ring value is debounced over 3 seconds. If the focus prompt is showing and the ring
     * settles on a nonzero value, the prompt is cleared and calibration is reset. A failed reset
     * is reported through viewModelErrorFlow so this collector keeps running.
     */
    private fun listenFocusChanged() = safeScope.launch {
        droneRepository
            .ringValue
            .debounceEagerly(3.toDuration(DurationUnit.SECONDS))
            .collect {
                if (notification == TEXT_WAITING_FOCUS && it != 0) {
                    notification = null
                    try {
                        calibrationManager.resetCalibration()
                    } catch (e: Throwable) {
                        viewModelErrorFlow.value = e
                    }
                }
            }
    }


    /**
     * Adding a duplicate name is a no-op. If the keypoint list is still null, find returns null
     * and the keypoint is stored.
     */
    fun storeKeypoint(name: String) = safeScope.launch(Dispatchers.IO) {
        val existing = keypoints.value?.find { it.name == name }
        if (existing == null) {
            calibrationManager.storeKeypointWithPicture(name = name)
        }
    }

    /**
     * Runs on IO because CalibrationManager works against the keypoint DAO.
     */
    fun deleteKeypoint(name: String) = safeScope.launch(Dispatchers.IO) {
        calibrationManager.deleteKeypointWithName(name)
    }

    /**
     * Unregisters the settings bridge and stops the autopilot, so neither outlives this ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        autoPilot.removeSettingsProvider()
        autoPilot.stop()
    }

    /**
     * The keypoints are checked first, then calibration is stopped, then the trajectory is
     * computed from the keypoints and the mission's parameters. The stage is switched before the
     * autopilot starts. STARTED is written only after autopilot.start returns.
     */
    fun startMission() = safeScope.launch(Dispatchers.Default) {
        logger.d("Starting mission !")

        val keypointList = keypoints.value?.map { it.toKeypoint() }
        val keypointNames = keypointList?.map { it.name }.orEmpty()
        // For example, with required keypoints A and B and only A stored, the check fails. The
        // exception goes to exceptionHandler and nothing else in startMission runs.
        if (keypointList == null || !requiredKeypoints.all { keypointNames.contains(it) }) {
            logger.e("No keypoints to start mission")
            throw RuntimeException("Missing keypoints")
        }
        calibrationManager.stop()

        val mission = db.missionDao().findById(missionId)
        val trajectory = calculator.computeTrajectory(keypointList, mission.parameters)
            .also { logger.d("Trajectory computed: $it") }
        stage = InspectionStage.Inspection
        autoPilot.start(trajectory, this@LiveViewVM)
        setMissionStatus(MissionStatus.STARTED)
    }

    /**
     * Invoked by the autopilot for each photo. With no drone connected the photo is dropped.
     * Otherwise the photo's creation time is added to its metadata as acquisition_time, formatted
     * as "yyyy-MM-dd HH:mm:ss" in English locale, and a PhotoEntity linked to this mission is
     * inserted.
     */
    override fun pictureTaken(description: PictureEvent.PictureDescription, metadata: Map<String, String>) {
        safeScope.launch(Dispatchers.IO) {
            val drone = drone ?: return@launch
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val metadata = metadata?.plus("acquisition_time" to format.format(description.createTime))
            val metadataJson = metadata?.let { JSONObject(it) }
            val photo = PhotoEntity(
                uid = 0,
                fileSuffix = description.suffix,
                droneSerialNumber = drone.serialNumber,
                cameraSerialNumber = drone.camera.serialNumber,
                creationDate = description.createTime,
                fileSize = description.fileSize,
                metadata = metadataJson,
                missionId = missionId
            ).also { this@LiveViewVM.logger.d("Storing photo: $it") }
            db.photoDao().insert(photo)
        }
    }

    /**
     * Plays the notification sound on every PAUSED emission from the autopilot, whichever path
     * paused it.
     */
    private fun playSoundWhenPaused() =
        autoPilot
            .pausedStateFlow
            .filter { it == AutoPilot.Companion.PauseState.PAUSED }
            .collectIn(safeScope) {
                soundPlayer.playSound(soundPlayer.newNotification)
            }

    /**
     * If the autopilot is paused it resumes; in any other pause state, this call asks it to pause.
     */
    fun togglePlayPause() = safeScope.launch {
        if (autoPilot.pausedState == AutoPilot.Companion.PauseState.PAUSED) {
            autoPilot.resume()
        } else {
            autoPilot.pause()
        }
    }

    /**
     * Delegates to the top-level helper, which pairs proximity level changes with the camera
     * attitude to choose a sound.
     */
    private fun playSoundWhenCloseToObstacle() =
        safeScope.launch {
            playSoundWhenCloseToObstacle(proximityLevel, cameraAttitude, soundPlayer)
        }

    /**
     * Plays the camera sound for each picture description reported by the drone camera. Other
     * picture events are filtered out, and a missing drone or camera yields no events.
     */
    private fun playSoundWhenPictureReceived() =
        droneManager
            .drone
            .flow
            .optionalFlatMap { it?.camera?.pictureFlow() }
            .filterIsInstance<PictureEvent.PictureDescription>()
            .collectIn(safeScope) { soundPlayer.playSound(soundPlayer.cameraSound) }

    /**
     * withHistory pairs each running value with the one before it. Only the pair (true, false)
     * with aborted still false counts as a finish. For example, (null, false) at start-up or
     * (true, false) after abortMission is ignored.
     */
    private fun listenForFinish() =
        autoPilotRepository
            .isRunning()
            .withHistory()
            .filterNotNull()
            .filter { (wasRunning, running) -> wasRunning == true && running == false && !aborted }
            .collectIn(safeScope) { missionFinished() }

    /**
     * Plays the success sound, moves the stage to Finished, persists FINISHED, and then starts
     * watching the mission for unset blade names.
     */
    internal fun missionFinished() {
        soundPlayer.playSound(soundPlayer.successSound)
        stage = InspectionStage.Finished
        setMissionStatus(MissionStatus.FINISHED)
        setBladeOrientationNotification()
    }

    /**
     * Launched on viewModelScope, not safeScope, so a failed status write does not pass through
     * exceptionHandler.
     */
    private fun setMissionStatus(status: MissionStatus) = viewModelScope.launch(Dispatchers.IO) {
        db.missionDao().setStatus(status, missionId)
    }

    /**
     * aborted is set before stop, so the running-to-stopped transition that stop causes is not
     * taken as a finish.
     */
    fun abortMission() {
        logEvent("Aborting mission")
        aborted = true
        autoPilot.stop()
        setMissionStatus(MissionStatus.ABORTED)
    }

    fun skipCurrentStep() = safeScope.launch {
        logEvent("Skipping current step")
        autoPilot.skipCurrentStep()
    }

    /**
     * The focus target is set when a camera is available. A pending focus task is answered with
     * true even when no drone was found, and the prompt is then cleared.
     */
    fun setFocus(point: Pair<Double, Double>) = safeScope.launch {
        drone?.camera?.let {
            logger.i("Setting focus on point $point")
            it.focusManager.setFocusTarget(point)
        }
        if (focusTask != null) {
            focusTask?.resultChannel?.send(true)
            focusTask = null
            notification = null
        }
    }

    fun resetPitch() = safeScope.launch(Dispatchers.Default) { startResetPitchLoop() }

    fun resetGimbalYaw() = safeScope.launch(Dispatchers.Default) { startResetGimbalYawLoop() }

    /**
     * A proportional loop: 100 steps with a 10 ms delay each, so at least about a second. Each
     * step drives the pitch towards 0 at -pitch × 1.8, so a pitch of -30 gives a speed of 54. It
     * ends early if the attitude is missing.
     */
    private suspend fun startResetPitchLoop() {
        for (i in 1..100) {
            val pitch = drone?.attitude?.flow?.value?.pitch ?: return
            val speed = (0.0 - pitch) * 1.8
            drone?.setGimbalSpeed(speed, 0.0)
            delay(10)
        }
    }

    /**
     * Same scheme for the gimbal yaw relative to the drone: 200 steps with a gain of 0.3, so a yaw
     * of 20 gives a speed of -6. It ends as soon as the relative yaw is null.
     */
    private suspend fun startResetGimbalYawLoop() {
        for (i in 1..200) {
            val yaw = gimbalRelativeYaw.value ?: return
            val speed = -yaw * 0.3
            drone?.setGimbalSpeed(0.0, speed)
            delay(10)
        }
    }

    /**
     * The remote's pause button click state is flattened over remote reconnections before being
     * handed to the collector.
     */
    private fun startMissionWhenPauseClicked() {
        val pauseButton =
            droneManager
                .remote
                .optionalFlatMap(safeScope) { it?.pauseButton?.isClicked }
        safeScope.launch {
            // A null click state counts as not clicked; clicks start the mission in the calibration stage only.
            LiveViewVMStartMissionWhenPauseClicked(pauseButton, this@LiveViewVM).collectRemoteButton()
        }
    }

    /**
     * Makes blocking DAO lookups, so it must be called off the main thread. It returns true only
     * for a blade inspection where at least one of the left, right or top blade names is still
     * "?".
     */
    fun isOrientationUnspecified(mission: MissionEntity): Boolean {
        val turbine = db.turbineDao().findById(mission.turbineId)
        return db.campaignDao().findById(turbine.campaignId).kind == InspectionKind.BLADES &&
            (mission.leftBladeName == "?" || mission.rightBladeName == "?" || mission.topBladeName == "?")
    }

    /**
     * Keeps collecting the mission, so the reminder disappears as soon as the last "?" blade name
     * is edited. It also replaces any other notification text.
     */
    private fun setBladeOrientationNotification() {
        mission.collectIn(safeScope + Dispatchers.IO) {
            notification = if (isOrientationUnspecified(it)) TEXT_MISSING_ORIENTATION else null
        }
    }

    /**
     * The mission and turbine are reloaded from the database, not taken from the flows, so the
     * edit uses current rows.
     */
    fun onEditBladeName(position: BladePosition, newName: BladeName) = safeScope.launch(Dispatchers.IO) {
        val mission = db.missionDao().findById(missionId)
        val turbine = db.turbineDao().findById(mission.turbineId)
        BladeName.editBladeName(position, newName, turbine, db.turbineDao(), db.missionDao())
    }

    /**
     * A null selection is passed on unchanged to EditBladeOrientationAction.
     */
    fun onEditBladeOrientation(selection: OrientationSelection?) = safeScope.launch(Dispatchers.IO) {
        EditBladeOrientationAction(selection, this@LiveViewVM).run()
    }

    /**
     * Does nothing when no drone or obstacle manager is available.
     */
    fun setObstacleAvoidanceEnable(on: Boolean) {
        safeScope.launch {
            drone?.obstacleManager?.setAvoidanceEnabled(on)
        }
    }

    fun quickRtkConnect(on: Boolean) = safeScope.launch {
        rtkSettingsManager.quickRtkConnect(on)
    }

    fun onToggleSunCompass(show: Boolean) = safeScope.launch {
        settings.toggleSunCompass(show)
    }

    companion object {
        /**
         * Also used as a marker: listenFocusChanged compares notification against this exact text
         * to tell whether a focus task is waiting.
         */
        const val TEXT_WAITING_FOCUS = "Waiting for focus (double click on screen)"
        const val TEXT_MISSING_ORIENTATION = "Remember to check the blade orientation"

        /**
         * The threshold passed to canSkipCurrentStep, which decides isSkipStepEnabled.
         */
        private const val MIN_DISTANCE_TO_SKIP_CURRENT_STEP = 5.0

        /**
         * Builds the ViewModel from navigation arguments in SavedStateHandle. The shared
         * singletons come from the application.
         */
        val Factory = viewModelFactory {
            initializer {
                val app = checkNotNull(this[APPLICATION_KEY])
                val handle = this.createSavedStateHandle()
                // When no calculatorId argument is given, the "twoPts" calculator is used.
                // missionId has no default, and a missing missionId throws.
                val calculatorId: String = handle.get<String>("calculatorId") ?: "twoPts"
                val calculator = CalculatorProvider.getInstance(app).get(calculatorId)
                val missionId =
                    handle.get<Int>("missionId") ?: throw RuntimeException("No mission given")
                val settings = GlobalSettings.get(app)
                val cameraFocusManager = CameraFocusManager.get(app)
                LiveViewVM(
                    db = AppDatabase.get(app),
                    missionId = missionId,
                    calculator = calculator,
                    settings = settings,
                    autoPilotRepository = AutoPilotRepository(
                        autoPilot = AutoPilotProvider.getInstance(
                            remote = droneManager.remote,
                            drone = droneManager.drone
                        )
                    ),
                    droneRepository = DroneRepository(droneManager),
                    soundPlayer = AppSoundPlayer(app.applicationContext),
                    cameraFocusManager,
                    SegmentationManager.get(app, droneManager)
                )
            }
        }
    }
}
