/*
 * Flies a drone along a trajectory by running a fixed-rate control loop. Each pass compares the
 * camera attitude with the current step's target and sends combined autopilot and joystick speeds
 * while virtual joystick mode is on. start() puts the tracker in its running state and clears the
 * inspection scope, then launches the pause-button observer, the loop and the picture collector;
 * stop() and the last finished step clear that scope again. Each pass either advances the step
 * when the drone is within tolerance, ending any photo scan and possibly waiting for a focus task,
 * or computes per-axis speeds from photo-overlap and blur limits. pausedState gates the loop, and
 * pause() and resume() switch it together with the photo scanner and virtual joystick mode.
 */
package com.torbenor.libautopilot

import com.torbenor.droneinterface.Joystick
import com.torbenor.droneinterface.NoValueCached
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.PictureEvent
import com.torbenor.droneinterface.lastSeen
import com.torbenor.droneinterface.iDrone
import com.torbenor.droneinterface.iRemote
import com.torbenor.libphysics.Attitude
import com.torbenor.libphysics.AutomaticControl
import com.torbenor.libphysics.ENUCoordinateSystem
import com.torbenor.libphysics.ImageGeometry
import com.torbenor.libphysics.VectorInECEF
import com.torbenor.libphysics.Vector3D
import com.torbenor.libphysics.deg2rad
import com.torbenor.libphysics.getX
import com.torbenor.libphysics.getY
import com.torbenor.libphysics.getZ
import com.torbenor.libphysics.min
import com.torbenor.libphysics.norm
import com.torbenor.libphysics.normalized
import com.torbenor.libphysics.rad2deg
import com.torbenor.libphysics.smallestAngle
import com.torbenor.libphysics.times
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryStep
import com.torbenor.libutils.MutableStateFlowDelegate
import com.torbenor.libutils.childSupervisorJob
import com.torbenor.libutils.collectIn
import com.torbenor.libutils.d
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.optionalFlatMap
import com.torbenor.libutils.seconds
import com.torbenor.libutils.w
import com.torbenor.libutils.telemetry.logEvent
import com.torbenor.libutils.telemetry.telemetry
import com.torbenor.libutils.telemetry.telemetryEvent
import java.lang.ref.WeakReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import kotlin.math.abs

/**
 * The drone and remote arrive as observables, so either can appear, change or disappear while the
 * autopilot exists. The dispatcher drives coroutineScope and every scope derived from it here.
 */
class AutoPilot (
    remoteObservable: Observable<out iRemote>,
    droneObservable: Observable<out iDrone>,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
) {

    /**
     * Collector of the camera picture flow; replaced on each start and cancelled by stop.
     */
    private var pictureListeningJob: Job? = null

    /**
     * Held weakly, so the autopilot does not keep the listener alive; onPictureReceived drops
     * pictures once it is cleared or collected.
     */
    private var pictureTakenListener: WeakReference<PictureTakenListener?>? = null
    private var settingsProvider: WeakReference<SettingsProvider>? = null

    /**
     * The unchecked cast drops the out projection so the stored observables can be used as
     * Observable<iRemote> and Observable<iDrone>; this class only reads values from them.
     */
    @Suppress("UNCHECKED_CAST")
    private val remoteObservable: Observable<iRemote> = remoteObservable as Observable<iRemote>
    @Suppress("UNCHECKED_CAST")
    private val droneObservable: Observable<iDrone> = droneObservable as Observable<iDrone>

    /**
     * Backing flow for error; the coroutine exception handler writes it, and errorFlow exposes it
     * merged with photo errors.
     */
    private val _errorFlow = MutableStateFlowDelegate<Throwable?>(null)
    var error: Throwable? by _errorFlow

    /**
     * Resolved on every access, so a disconnection mid-inspection makes the next use throw
     * DroneDisconnected; inside the control loop that exception is caught and leads to a pause
     * attempt.
     */
    internal val drone: iDrone
        get() = droneObservable.flow.value ?: throw DroneDisconnected

    private val remote: iRemote
        get() = remoteObservable.flow.value ?: throw DroneDisconnected

    /**
     * Installed in coroutineScope, so uncaught failures of coroutines launched there are stored in
     * error and logged; the SupervisorJob keeps sibling coroutines alive after such a failure.
     */
    private var exceptionHandler = CoroutineExceptionHandler { _, exception ->
        error = exception
        e(getLogger(this), "Unhandled Autopilot exception", exception)
    }

    /**
     * Root scope for the long-lived work: joystick sharing, picture collection, photo-error
     * handling and the state tracker's child job.
     */
    private val coroutineScope =
        CoroutineScope(
            dispatcher +
                CoroutineName("AutoPilotCoroutine") +
                SupervisorJob() +
                exceptionHandler,
        )

    /** A coroutine dedicated to inspection tasks. Its children are cancelled to stop inspection. */
    private val inspectionScope = childSupervisorJob(coroutineScope)

    /**
     * Starts at null and is shared eagerly in coroutineScope, so getInputControl can read value
     * without suspending from the first loop pass.
     */
    private val joystickRight: StateFlow<Joystick?> = remoteObservable.flow
        .optionalFlatMap { it?.joystickRight?.flow }
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)
    private val joystickLeft: StateFlow<Joystick?> = remoteObservable.flow
        .optionalFlatMap { it?.joystickLeft?.flow }
        .stateIn(coroutineScope, SharingStarted.Eagerly, null)

    /**
     * Starts PAUSED, and controlLoop only moves the drone in RUNNING. RESUMING covers the window
     * while virtual joystick mode is being enabled; the setter is internal.
     */
    private val _pausedStateFlow = MutableStateFlowDelegate(PauseState.PAUSED)
    val pausedStateFlow: StateFlow<PauseState> = _pausedStateFlow.asStateFlow()
    var pausedState: PauseState by _pausedStateFlow
        internal set

    private val autoPhoto = AutoPhoto(droneObservable)
    val exposureManager = ExposureManager(remoteObservable, droneObservable.flow.map { it?.camera })

    /**
     * Gets its own child job of coroutineScope, distinct from inspectionScope, so
     * resetInspectionScope does not cancel it.
     */
    private val state = InspectionStateTracker(childSupervisorJob(coroutineScope))
    val progress: StateFlow<InspectionProgress?> = state.progress

    /**
     * The drone's reported attitude is treated as the camera attitude, so its yaw includes the
     * gimbal's relative yaw. Throws NoAttitudeException while no attitude has been seen.
     */
    private val currentCameraAttitude: Attitude
        get() = drone.attitude.lastSeen
            ?: throw NoAttitudeException

    /**
     * Removes the gimbal's relative yaw and flattens pitch, giving the yaw-only frame used for
     * joystick input. Example: camera yaw 90° with the gimbal turned about 0.524 rad (30°) gives a
     * drone yaw of 60° at pitch 0.
     */
    private val currentDroneAttitude: Attitude
        get() {
            val cameraAttitude = drone.attitude.lastSeen
                ?: throw NoAttitudeException
            return Attitude.fromAngles(
                position = cameraAttitude.position,
                yawInDegrees = cameraAttitude.yawInDegrees - relativeGimbalYaw.rad2deg(),
                pitchInDegrees = 0.0
            )
        }

    /**
     * Null whenever the tracker is not running; the speed helpers then fall back to transition
     * speeds.
     */
    private val currentStep: TrajectoryStep?
        get() = state.asRunning()?.currentStep

    /**
     * Merges this class's own errors with AutoPhoto errors; the init block also pauses on each
     * AutoPhoto error.
     */
    val errorFlow: Flow<Throwable?> = merge(
        _errorFlow.asStateFlow(),
        autoPhoto.errorFlow
    )


    /**
     * In radians: it is passed to rad2deg and subtracted from radian yaws. Throws NoValueCached
     * until a gimbal yaw has been seen.
     */
    private val relativeGimbalYaw: Double
        get() = drone.gimbalRelativeYaw.lastSeen ?: throw NoValueCached("gimbal relative yaw")

    /**
     * Created without a capacity, so it is a rendezvous channel and doFocusIfNeeded suspends until
     * some consumer receives the FocusTask.
     */
    private val _focusTaskChannel = Channel<FocusTask>()
    val focusTaskChannel: ReceiveChannel<FocusTask> = _focusTaskChannel

    /** The speed to go from one point to another when the step takes no pictures. */
    private val transitionSpeed = 2.0;

    /**
     * Angular speed objective, about 0.524 rad/s, for steps without picture parameters.
     */
    private val defaultAngularSpeed = 30.0.deg2rad()

    /**
     * Deceleration gain and acceleration for each AutomaticControl axis; yaw reuses the pitch
     * settings.
     */
    private val positionParams = AutomaticControl.AxisParams(decelerationGain = 0.4, acceleration = MAX_SPEED_INPUT)
    private val pitchParams = AutomaticControl.AxisParams(decelerationGain = 0.2, acceleration = MAX_SPEED_INPUT)
    private val yawParams = pitchParams

    /** The timestamp of the moment the vehicle started to move  */
    private var startedMovingTimestamp: Long = System.currentTimeMillis()

    /**
     * Target rate of 10 passes per second, giving the 100 ms period that startLoop pads with
     * delay.
     */
    private val loopFrequency = 10
    private val loopInterval = (1000 / loopFrequency).toLong() // In ms

    init {
        // Any photo error pauses the autopilot
        collectIn(autoPhoto.errorFlow, coroutineScope) { pause() }
    }

    /**
     * Turns the remote's sticks into an additive Control. The right stick drives horizontal
     * motion, left vertical drives climb, and left horizontal drives yaw. If either stick is
     * unavailable it returns all zeros, so the autopilot output passes through unchanged.
     */
    private fun getInputControl(): Control {
        val speedL = joystickLeft.value ?: return Control(
            speed = VectorInECEF(0.0, 0.0, 0.0),
            yawSpeed = 0.0,
            pitchSpeed = 0.0,
            gimbalYawSpeed = 0.0
        )
        val directionR = joystickRight.value ?: return Control(
            speed = VectorInECEF(0.0, 0.0, 0.0),
            yawSpeed = 0.0,
            pitchSpeed = 0.0,
            gimbalYawSpeed = 0.0
        )
        // Each component is scaled by MAX_SPEED_INPUT, which is 1.0, so stick values map directly
        // to m/s in the local frame.
        val speed = Vector3D(
                directionR.horizontal,
                directionR.vertical,
                speedL.vertical
            ) * MAX_SPEED_INPUT
        // Rotated through the yaw-only drone attitude, so the stick axes follow the drone body
        // rather than the gimbal or camera pitch.
        val zInECEF = currentDroneAttitude.fromLocal(speed)
        // Example: the left stick at 1.0 to the right adds 0.5 rad/s of yaw.
        val yawSpeed = speedL.horizontal * MAX_YAW_SPEED_INPUT
        val controlInECEF = Control(
            speed = zInECEF,
            yawSpeed = yawSpeed,
            pitchSpeed = 0.0,
            gimbalYawSpeed = 0.0
        )
        return controlInECEF
    }

    /**
     * Make the UAV fly to the next step. Also starts and ends photo scans if needed.
     * Does a single iteration and returns early if the inspection is paused or an obstacle is too close.
     * @throws CancellationException if the control loop is cancelled.
     * For example when inspection scope is cancelled
     */
    private suspend fun controlLoop() {
        // Any state other than RUNNING, including RESUMING during the joystick switch, skips the
        // pass without sending speeds.
        if (pausedState != PauseState.RUNNING) return
        // Only brakes when a live settings provider opts in; see shouldBrake.
        if (shouldBrake()) {
            w(getLogger(this), "Obstacle detected, not moving")
            return
        }
        // The loop only calls this while the tracker reports running; otherwise the exception
        // turns into a pause in the loop's handler.
        val inspectionState = state.asRunning() ?: throw RuntimeException("Not running ?")
        val currentAttitude = currentCameraAttitude
        val currentGimbalYaw = relativeGimbalYaw

        val target = inspectionState.target()

        val currentYaw = currentAttitude.yaw - currentGimbalYaw // absolute yaw of the drone

        // ECEF vector from the camera position to the step target; its norm is the remaining
        // distance.
        val posDiff = currentAttitude.vectTo(target)
        val yawDiff = currentYaw.smallestAngle(target.yaw) // Yaw diff is only a function of actual yaw
        val objectiveRelGimYaw = 0.0 // We try to follow the step heading without gimbal
        val relGimYawDiff = currentGimbalYaw.smallestAngle(objectiveRelGimYaw)
        val pitchDiff = currentAttitude.pitch.smallestAngle(target.pitch)

        // Example: 0.15 m away, with yaw off by 1° and pitch off by 0.5°, counts as arrived; 0.25
        // m away does not, whatever the angles. An arriving pass sends no new speed.
        if (hasArrived(posDiff, yawDiff, pitchDiff)) {
            // Will throw if any exception occur
            finalizePhotoScan(inspectionState)
            i(getLogger(this), "Finished step ${inspectionState.stepIndex}: $posDiff $yawDiff $pitchDiff")
            stepFinished()
            doFocusIfNeeded()
            return
        }

        val control = generateControl(posDiff, yawDiff, pitchDiff, relGimYawDiff)
        sendControl(control)
        // A scan starts on the first moving pass of a picture step and runs until
        // finalizePhotoScan ends it on arrival or skip.
        if (shouldTakePictures() && !autoPhoto.isDoingScan) {
            startPictureLoop()
        }
    }

    /** Generate control necessary to reach the task objective
     *
     * @param positionDiff The vector to the next position in ECEF
     * @param droneYawDiff The diff between the objective drone absolute yaw and the current one in rad
     * @param pitchDiff The diff between the objective camera pitch and the current one in rad
     * @param relativeGimbalYawDiff The diff between the objective gimbal relative yaw and the current one in rad
     * */
    private fun generateControl(
        positionDiff: VectorInECEF,
        droneYawDiff: Double,
        pitchDiff: Double,
        relativeGimbalYawDiff: Double
    ): Control {
        // Seconds since the step started or autoflight last resumed; stepFinished and resume reset
        // the base. Passed to AutomaticControl with the three axes.
        val t = (System.currentTimeMillis() - startedMovingTimestamp) / 1000.0
        val dist = norm(positionDiff)

        val flightSpeed: Double
        val yawSpeed: Double
        val gimbalYawSpeed: Double

        // Picture steps derive objective speeds from overlap and blur limits; other steps use the
        // fixed transition speeds.
        val step = currentStep
        val objectiveTranslationSpeed = getObjectiveFlightSpeed(step)
        val objectiveGimbalSpeed = getObjectiveGimbalSpeed(step)
        val axisFlightSpeed = AutomaticControl.Axis(dist, objectiveTranslationSpeed, positionParams)
        val axisDroneYaw = AutomaticControl.Axis(droneYawDiff, objectiveGimbalSpeed, yawParams)
        var axisAircraftPitch = AutomaticControl.Axis(pitchDiff, objectiveGimbalSpeed, pitchParams)
        // Returns translation, yaw and pitch speeds in that order, unpacked from first, second and
        // third.
        val sides = AutomaticControl.controls(axisFlightSpeed, axisDroneYaw, axisAircraftPitch, t)
        flightSpeed = sides.first
        yawSpeed = sides.second
        var aircraftPitchSpeed = sides.third

        // With maintainPitch, the planned pitch speed is replaced by a proportional term: a 0.1
        // rad pitch error gives 0.18 rad/s.
        val maintainPitch = step?.flightOptions?.maintainPitch ?: false
        if (maintainPitch) aircraftPitchSpeed = pitchDiff * PITCH_GAIN
        // Gimbal yaw is driven toward zero relative yaw in proportion to the offset: 0.2 rad of
        // offset gives 0.06 rad/s.
        gimbalYawSpeed = relativeGimbalYawDiff * GIMBAL_YAW_GAIN

        // The scalar speed is clamped to the range from 0 to the maximum and then pointed along
        // the target direction. A negative AutomaticControl output therefore stops translation
        // instead of reversing it.
        val speedInECEF =
            flightSpeed.coerceIn(0.0, getMaxFlightSpeed()) * positionDiff.normalized()

        val autopilotControl = Control(
            speed = speedInECEF,
            yawSpeed = yawSpeed,
            pitchSpeed = aircraftPitchSpeed,
            gimbalYawSpeed = gimbalYawSpeed
        )
        // Joystick input is added on top of the automatic command, so the pilot can nudge the
        // drone during a step; the sum is not clamped again.
        val control = autopilotControl + getInputControl()
        d(getLogger(this), "Control to send: $control (dist=$dist)")

        return control
    }

    /**
     * Uses the provider's limit when one is registered and still alive, otherwise MAX_FLIGHT_SPEED
     * of 2.5 m/s.
     */
    private fun getMaxFlightSpeed(): Double {
        val settingsProvider = settingsProvider?.get()
        if (settingsProvider != null) return settingsProvider.maxFlightSpeed()
        else return MAX_FLIGHT_SPEED
    }

    /**
     * Picture steps fly at the slower of two limits. One is the speed that covers the overlap
     * distance on the target within the minimum photo interval; the other is blurSpeed, computed
     * from the current shutter speed and resolution. Example: 1.5 m of overlap distance with a 2 s
     * interval gives 0.75 m/s, unless the blur limit is lower.
     */
    private fun getObjectiveFlightSpeed(step: TrajectoryStep?): Double {
        if (step == null) {
            return transitionSpeed
        }
        // Calculate adaptative speed so that photos will overlap of superpositionPercentTarget percent
        val pictureParameter: PictureParameter = step.pictureParameter ?: return transitionSpeed
        val obstacleDistance =
            maxOf(
                step.start.frontObstacleDistance,
                step.end.frontObstacleDistance
            ) // we take the farthest obstacle

        val speedForSuperposition = ImageGeometry.distanceOnTargetForSuperposition(
            distance = obstacleDistance,
            superpositionPct = pictureParameter.superpositionPercent,
            focaleInMM = focal,
            sensorSize = sensorSize,
        ) / minPhotoIntervalS
        // Throws NoValueCached until exposure parameters have been reported, which pauses the loop
        // through its error handler.
        val speedForBlur = ImageGeometry.blurSpeed(
            flightDistance = obstacleDistance,
            focaleInMM = focal,
            sensorSize = sensorSize,
            shutterSpeed = (drone.camera.exposureParameters.lastSeen ?: throw NoValueCached("exposure")).shutterSpeed,
            resolution = drone.camera.resolution
        )
        return min(speedForSuperposition, speedForBlur)
    }

    /**
     * Applies the same overlap rule to angles: the angle between overlapping shots divided by the
     * minimum photo interval. The result is the objective for both the yaw and pitch axes.
     */
    private fun getObjectiveGimbalSpeed(step: TrajectoryStep?): Double {
        if (step == null) return defaultAngularSpeed
        // Calculate adaptative speed so that photos will overlap of superpositionPercentTarget percent
        val pictureParameter: PictureParameter =
            step.pictureParameter ?: return defaultAngularSpeed
        return ImageGeometry.angleForSuperposition(
            superpositionPct = pictureParameter.superpositionPercent,
            focaleInMM = focal,
                sensorSizeInMM = sensorSize,
        ) / minPhotoIntervalS
    }

    private fun shouldTakePictures(): Boolean {
        val step = currentStep
        return step != null && step.shouldTakePicture()
    }

    /**
     * Smallest reported obstacle distance, or null when there is no obstacle manager or no reading
     * yet.
     */
    private fun getClosestDistance(): Double? {
        return drone.obstacleManager?.distances?.lastSeen?.min()
    }

    /**
     * Braking requires a live provider that opts in and a known obstacle under 3 m; an unknown
     * distance counts as infinite. Example: a reading of 2.4 m brakes, 3.0 m does not.
     */
    private fun shouldBrake(): Boolean {
        val provider = settingsProvider?.get()
        return provider != null &&
            provider.shouldBrakeOnObstacles() &&
            (getClosestDistance() ?: Double.POSITIVE_INFINITY) < DANGER_RADIUS_M
    }

    /**
     * Unlike getObjectiveFlightSpeed, spacing here uses only the start obstacle distance.
     * AutoPhoto receives the overlap distance and angle to cover between shots.
     */
    private suspend fun startPictureLoop() {
        telemetryEvent(this, "Starting picture loop")
        val step: TrajectoryStep = currentStep ?: throw RuntimeException("No step")
        val pictureParameter = step.pictureParameter ?: throw RuntimeException("No picture parameters")

        val target = step.start.frontObstacleDistance

        val superposedDistance = ImageGeometry.distanceOnTargetForSuperposition(
            distance = target,
            superpositionPct = pictureParameter.superpositionPercent,
            focaleInMM = focal,
            sensorSize = sensorSize
        )
        val superposedAngle = ImageGeometry.angleForSuperposition(
            superpositionPct = pictureParameter.superpositionPercent,
            focaleInMM = focal,
            sensorSizeInMM = sensorSize,
        )
        i(
            getLogger(this),
            "Starting picture loop: ${superposedDistance}m - ${superposedAngle}°"
        )
        autoPhoto.startScan(
            superposedDistance,
            superposedAngle
        )
    }

    /**
     * Camera properties are read from the current drone on each access, so they follow camera
     * changes and throw like drone when it is disconnected.
     */
    private val sensorSize: Pair<Double, Double>
        get() = drone.camera.sensorSizeInMM
    private val focal: Double
        get() = drone.camera.focal
    private val minPhotoIntervalS: Double
        get() = drone.camera.minPhotoInterval.seconds


    /**
     * @param speed in m/s
     * @param yawSpeed in rad/s
     * @param pitchSpeed in rad/s
     */
    data class Control(
        val speed: VectorInECEF,
        val yawSpeed: Double,
        val pitchSpeed: Double,
        val gimbalYawSpeed: Double
    ) {
        /**
         * Component-wise sum, used to layer joystick input over the autopilot command.
         */
        operator fun plus(other: Control): Control {
            return Control(
                speed = speed + other.speed,
                yawSpeed = yawSpeed + other.yawSpeed,
                pitchSpeed = pitchSpeed + other.pitchSpeed,
                gimbalYawSpeed = gimbalYawSpeed + other.gimbalYawSpeed
            )
        }
    }

    /**
     * Set the drone and gimbal speed to simulate an autopilot
     */
    private suspend fun sendControl(control: Control) {
        // Control speeds are in ECEF, while the drone is given east, north and up components at
        // its current position, per the telemetry labels below.
        val droneSpeed = ENUCoordinateSystem.fromECEF(control.speed, currentCameraAttitude.absolutePosition)

        drone.setSpeed(droneSpeed.getX(), droneSpeed.getY(), droneSpeed.getZ(), control.yawSpeed)
        // Launched rather than awaited, so the gimbal call does not hold up the loop; it lives in
        // inspectionScope and is cancelled with it.
        inspectionScope.launch {
            drone.setGimbalSpeed(pitchSpeed = (control.pitchSpeed), yawSpeed = (control.gimbalYawSpeed))
        }

        telemetry(
            this::class.java.name,
            "DroneControls",
            "vEast" to droneSpeed.getX(),
            "vNorth" to droneSpeed.getY(),
            "vUp" to droneSpeed.getZ(),
            "pitchSpeed" to (control.pitchSpeed),
            "yawSpeed" to (control.yawSpeed),
        )

    }

    /* Assigns to each received picture the current camera attitude and the metadata of the
    current trajectory step (or of the previous or last one if it has none) */

    private fun onPictureReceived(pictureDescription: PictureEvent.PictureDescription) {

        // Without a live listener the picture is ignored, which covers pictures after stop and
        // runs started without a listener.
        val pictureTakenListener = pictureTakenListener?.get() ?: return
        telemetryEvent(this, "Received picture ${pictureDescription.cameraIndex} ${pictureDescription.createTime}")
        // Falls back to the previous step's metadata between steps and to the last step's after
        // finishing, so late pictures still get labelled.
        val metadata = state.asRunning()?.currentStep?.metadata
            ?: state.asRunning()?.previousStep?.metadata
            ?: state.asFinished()?.lastStep?.metadata

        // The attitude is read when the event arrives, not taken from the picture itself.
        val currentAttitude: Attitude
        try {
            currentAttitude = currentCameraAttitude
        } catch (exception: NoAttitudeException) {
            e(getLogger(this), "Couldn't get drone attitude, not storing picture")
            return
        }
        // Step metadata is added after the attitude entries, so a metadata key with the same name
        // replaces the attitude value.
        pictureTakenListener.pictureTaken(
            pictureDescription,
            mapOf(
                "GPS_latitude" to currentAttitude.latitudeInDegrees.toString(),
                "GPS_longitude" to currentAttitude.longitudeInDegrees.toString(),
                "altitude" to currentAttitude.altitude.toString(),
                "yaw" to currentAttitude.yawInDegrees.toString(),
                "pitch" to currentAttitude.pitchInDegrees.toString(),
            ) + (metadata ?: mapOf()),

        )
    }

    /**
     * Position is in meters and angles in radians; all three must be within tolerance at once.
     */
    private fun hasArrived(positionDiff: VectorInECEF, yawDiff: Double, pitchDiff: Double): Boolean {
        return norm(positionDiff) < POSITION_PRECISION
            && abs(yawDiff) < YAW_PRECISION
            && abs(pitchDiff) < PITCH_PRECISION
    }

    /**
     * Pauses, hands a FocusTask to whoever reads focusTaskChannel and waits for its Boolean. It
     * does not resume, so motion continues only after a resume call. A false result is only
     * logged.
     */
    private suspend fun doFocusIfNeeded() {
        val step = currentStep
        if (step == null || !step.shouldDoFocus()) return
        pause()
        val completionChannel = Channel<Boolean>()
        i(getLogger(this), "Waiting for user focus")
        // Suspends until a consumer receives the task, then again until it replies; both waits end
        // if the loop is cancelled.
        _focusTaskChannel.send(FocusTask(completionChannel))
        val result = completionChannel.receive()
        i(getLogger(this), "Received focus response: $result")
        if (!result) {
            e(getLogger(this), "Did not succeed to focus, will ignore")
        }
    }

    /**
     * Resetting the timestamp restarts the time base that generateControl uses for the new step.
     */
    private fun stepFinished() {
        state.incrementStep()
        if (state.isFinished) {
            finishInspection()
        } else {
            startedMovingTimestamp = System.currentTimeMillis()
        }
    }

    private fun finishInspection() {
        logEvent(this, "Inspection finished")
        // Launched in coroutineScope, not inspectionScope, so the resetInspectionScope call below
        // does not cancel it.
        coroutineScope.launch {
            this@AutoPilot.disableVirtualJoystick()
        }
        autoPhoto.reset()
        // Cancels every inspectionScope child, including the control loop when called from it, the
        // pause-button observer and pending gimbal calls.
        resetInspectionScope()
    }

    /**
     * Runs resume first, which enables virtual joystick mode and waits two seconds. It then paces
     * controlLoop at loopInterval until the scope is cancelled or the tracker leaves the running
     * state.
     */
    private fun startLoop() {
        inspectionScope.launch {
            i(getLogger(this), "Autopilot starting")
            resume()
            i(getLogger(this), "Loop isActive $isActive ${isRunning()}")

            while (isActive && isRunning()) {
                val before = System.currentTimeMillis()
                try {
                    controlLoop()
                } catch (e: CancellationException) {
                    throw e // Propagate cancellation and not to catch its children
                } catch (exception: Exception) {
                    e(getLogger(this), "Error in control loop", exception)
                    // A failing pass pauses the autopilot but keeps the loop alive, so a later
                    // resume continues from the same step.
                    try {
                        pause()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (pauseException: Exception) {
                        e(getLogger(this), "Error while pausing", pauseException)
                    }
                }
                // Example: a 40 ms pass waits 60 ms more; a 130 ms pass waits nothing and logs 30
                // ms missed.
                val time = System.currentTimeMillis() - before
                if (time > loopInterval) {
                    w(
                        getLogger(this),
                        "Warning: control loop is too slow (missed ${time - loopInterval}ms)"
                    )
                } else {
                    delay(loopInterval - time)
                }
                // Gives other coroutines a turn even when no delay was taken.
                yield()
            }
            // If the loop ends, we still want the drone to stop moving
            pause()
            w(getLogger(this), "Autopilot loop finished")
        }
    }

    /**
     * Order matters. The tracker must be running before the loop starts, or the loop exits at
     * once. resetInspectionScope runs before the observer and loop are launched, so it only
     * cancels work from a previous run.
     */
    fun start(trajectory: Trajectory, pictureTakenListener: PictureTakenListener? = null) {
        telemetryEvent(this, "Starting AutoPilot")
        this.pictureTakenListener = WeakReference(pictureTakenListener)
        state.startRunning(trajectory)
        resetInspectionScope()
        registerPauseButtonObserver()
        startLoop()
        recordAllPictures() // onPictureReceived will manage picture associations themselves
    }

    /**
     * Cancelling any previous collector keeps a single one across repeated starts; only picture
     * descriptions reach onPictureReceived.
     */
    private fun recordAllPictures() {
        i(getLogger(this), "Starting picture recording")
        pictureListeningJob?.cancel()
        pictureListeningJob = collectIn(
            droneObservable.flow
                .optionalFlatMap { it?.camera?.pictureFlow() }
                .filterIsInstance<PictureEvent.PictureDescription>(),
            coroutineScope
        ) { pictureDescription -> onPictureReceived(pictureDescription) }
    }

    /**
     * Clearing the listener makes onPictureReceived ignore any picture still on its way.
     */
    private fun stopRecordingPictures() {
        pictureListeningJob?.cancel()
        pictureTakenListener = null
    }

    /**
     * Lives in inspectionScope, so it ends with the inspection. Errors are logged, kept in error, and end the
     * observation.
     */
    private fun registerPauseButtonObserver() {
        inspectionScope.launch {
            remote.pauseButton.isClicked.flow
                .onEach { isClicked ->
                    if (isClicked == true) {
                        i(getLogger(this@launch), "Pause button clicked")
                        PauseButtonObserverAction(this@launch, this@AutoPilot)(isClicked)
                    }
                }
                .catch { throwable -> PauseButtonErrorHandler(this@AutoPilot).handle(this, throwable) }
                .collect()
        }
    }

    private fun isRunning() = state.isRunning

    /**
     * Pauses photos, marks PAUSED and leaves virtual joystick mode; the loop keeps running but
     * skips its passes.
     */
    suspend fun pause() {
        logEvent(this, "Pausing autoflight")
        autoPhoto.pause()
        pausedState = PauseState.PAUSED
        disableVirtualJoystick()
    }

    /**
     * The two-second wait inside enableVirtualJoystick leaves room for pause to be called. The
     * check afterwards keeps that pause instead of overwriting it with RUNNING, and only a
     * completed resume resets the movement timestamp.
     */
    suspend fun resume() {
        logEvent(this, "Resuming autoflight")
        autoPhoto.resume()
        pausedState = PauseState.RESUMING
        enableVirtualJoystick()
        if (pausedState != PauseState.RESUMING) return
        pausedState = PauseState.RUNNING
        startedMovingTimestamp = System.currentTimeMillis()
    }

    /**
     * Will send nonPhoto to autoPhoto.endScan iff the photo scan is started.
     */
    private suspend fun finalizePhotoScan(runningState: InspectionState.Running) {
        // Only acts during a scan, and passes true to endScan when the next step takes no pictures
        // or there is no next step.
        if (!autoPhoto.isDoingScan) return
        val nextStep = runningState.nextStep
        val wouldTakePicture = nextStep?.shouldTakePicture() ?: false
        autoPhoto.endScan(!wouldTakePicture)
    }

    /**
     * Ends the current step as if it had been reached, but without the focus check that a normal
     * arrival runs.
     */
    suspend fun skipCurrentStep() {
        val runningState = state.asRunning()
        if (runningState == null) {
            w(getLogger(this), "Cannot skip step: inspection is not running")
            return
        }
        logEvent(this, "Skipping current step ${runningState.stepIndex}")
        finalizePhotoScan(runningState)
        stepFinished()
    }

    /**
     * Marks the tracker stopped first, so the loop condition fails. It then disables the joystick,
     * resets photos, cancels inspection work and finally stops picture delivery.
     */
    fun stop() {
        logEvent(this, "Stopping Autopilot")
        state.stop()
        finishInspection()
        stopRecordingPictures()
    }

    /**
     * Cancels only the children, so inspectionScope stays usable for the next start.
     */
    private fun resetInspectionScope() {
        inspectionScope.coroutineContext.cancelChildren()
    }

    /**
     * Held weakly; once the provider is collected, getMaxFlightSpeed falls back to the default and
     * braking is off.
     */
    fun setSettingsProvider(provider: SettingsProvider) {
        settingsProvider = WeakReference(provider)
    }

    fun removeSettingsProvider() {
        settingsProvider = null
    }

    /** Virtual joystick mode is necessary for the autopilot to have control on the drone. It can be
     * disabled to restore manual control */
    private suspend fun enableVirtualJoystick() {
        i(getLogger(this), "Enabling virtual joystick")
        drone.setVirtualJoysticksEnabled(true)
        // Give time to switch to virtual joystick mode
        delay(2000L)
    }

    private suspend fun disableVirtualJoystick() {
        i(getLogger(this), "Disabling virtual joystick")
        drone.setVirtualJoysticksEnabled(false)
    }

    /**
     * Tolerances and limits used by hasArrived, shouldBrake, getInputControl and generateControl.
     */
    companion object {
        const val MAX_SPEED_INPUT = 1.0
        const val POSITION_PRECISION = 0.2 // in meters
        val YAW_PRECISION = 2.0.deg2rad() // in radians
        val PITCH_PRECISION = 2.0.deg2rad() // in radians
        const val MAX_YAW_SPEED_INPUT = 0.5 // in rad/s
        const val MAX_FLIGHT_SPEED = 2.5 // in m/s
        const val DANGER_RADIUS_M = 3.0 // in meters

        /**
         * Proportional gains in rad/s of command per rad of error, for camera pitch under
         * maintainPitch and for gimbal yaw.
         */
        const val PITCH_GAIN = 1.8
        const val GIMBAL_YAW_GAIN = 0.3

        object DroneDisconnected : Exception("Drone disconnected in AutoPilot")

        /**
         * Sent through focusTaskChannel; the receiver must send true or false on resultChannel,
         * since doFocusIfNeeded suspends until it does.
         */
        data class FocusTask(
            val resultChannel: SendChannel<Boolean>
        )

        object NoAttitudeException : Exception("Drone has no attitude")

        enum class PauseState {
            PAUSED,
            RUNNING,
            RESUMING,
        }

        /**
         * Receives each picture with the attitude fields and step metadata as strings.
         */
        interface PictureTakenListener {
            fun pictureTaken(description: PictureEvent.PictureDescription, metadata: Map<String, String>)
        }

        /**
         * Optional runtime settings; without a provider the autopilot uses MAX_FLIGHT_SPEED and
         * never brakes for obstacles.
         */
        interface SettingsProvider {
            fun maxFlightSpeed(): Double

            fun shouldBrakeOnObstacles(): Boolean
        }
    }
}
