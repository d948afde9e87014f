/*
 * Builds an iDrone for a connected DJI aircraft and forwards flight and gimbal commands to it. The
 * companion's new() is the only way to create a Drone. It optionally enables the simulator, finds
 * the connected component port and claims gimbal control for it. It then reads the product type
 * and serial number from the KeyManager and creates every observable and manager on the caller's
 * coroutine scope before calling the private constructor. Instance methods then forward commands:
 * flight speeds go to the virtual stick manager, gimbal speeds to a rotate-by-speed action keyed
 * on the camera's gimbal port, and limits and joystick enabling to their observables.
 */
package com.torbenor.djidrivers

import com.torbenor.djidrivers.rtk.RtkManager
import com.torbenor.droneinterface.DeviceStatus
import com.torbenor.droneinterface.DroneModel
import com.torbenor.droneinterface.GpsSignal
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.RemoteMode
import com.torbenor.droneinterface.iDrone
import com.torbenor.libphysics.VectorInENU
import com.torbenor.libphysics.rad2deg
import com.torbenor.libutils.d
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i

import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.ProductKey
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.sdk.keyvalue.value.flightcontroller.FlightCoordinateSystem
import dji.sdk.keyvalue.value.flightcontroller.RollPitchControlMode
import dji.sdk.keyvalue.value.flightcontroller.VerticalControlMode
import dji.sdk.keyvalue.value.flightcontroller.VirtualStickFlightControlParam
import dji.sdk.keyvalue.value.flightcontroller.YawControlMode
import dji.sdk.keyvalue.value.gimbal.CtrlInfo
import dji.sdk.keyvalue.value.gimbal.GimbalSpeedRotation
import dji.sdk.keyvalue.value.product.ProductType
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.KeyManager
import dji.v5.manager.aircraft.simulator.InitializationSettings
import dji.v5.manager.aircraft.simulator.SimulatorManager
import dji.v5.manager.aircraft.virtualstick.VirtualStickManager
import dji.v5.manager.interfaces.IVirtualStickManager

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow

/**
 * The constructor is private, so every instance comes from new(), which has already resolved the
 * port and requested gimbal control before any of these values exist.
 */
class Drone private constructor(
    override val model: DroneModel,
    override val serialNumber: String,
    override val attitude: AttitudeObservable,
    override val camera: Camera,
    override val batteryLevel: Observable<Double>,
    override val hasCompassError: Observable<Boolean>,
    override val gimbalRelativeYaw: Observable<Double>,
    override val gpsCount: Observable<Int>,
    override val gpsSignal: Observable<GpsSignal>,
    override val remoteMode: Observable<RemoteMode>,
    override val speed: Observable<VectorInENU>,
    override val heightLimit: HeightLimitObservable,
    override val distanceLimit: DistanceLimitObservable,
    override val obstacleManager: ObstacleManager,
    override val rtkManager: RtkManager,
    override val flightTime: Observable<Duration>,
    val scope: CoroutineScope,
) : iDrone {
    companion object {
        /**
         * Chooses where the serial number is read from. Mavic 3 Enterprise, Matrice 4 and Matrice
         * 400 use the flight controller key; M300 RTK, M350 RTK and any other product type use the
         * camera key.
         */
        private val ProductType.serialNumberKey: DJIKeyInfo<String>
            get() = when (this) {
                ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES -> FlightControllerKey.KeySerialNumber
                ProductType.DJI_MATRICE_4_SERIES -> FlightControllerKey.KeySerialNumber
                ProductType.DJI_MATRICE_400 -> FlightControllerKey.KeySerialNumber
                ProductType.M300_RTK -> CameraKey.KeySerialNumber
                ProductType.M350_RTK -> CameraKey.KeySerialNumber
                else -> CameraKey.KeySerialNumber
            }
        /**
         * M300 RTK and M350 RTK both map to MATRICE_300, and any product type not listed here
         * becomes UNKNOWN.
         */
        private val ProductType.droneModel: DroneModel
            get() = when (this) {
                ProductType.DJI_MAVIC_3_ENTERPRISE_SERIES -> DroneModel.MAVIC_3
                ProductType.DJI_MATRICE_4_SERIES -> DroneModel.MATRICE_4
                ProductType.DJI_MATRICE_400 -> DroneModel.MATRICE_400
                ProductType.M300_RTK -> DroneModel.MATRICE_300
                ProductType.M350_RTK -> DroneModel.MATRICE_300
                else -> DroneModel.UNKNOWN
            }
        /**
         * The steps run in a fixed order: simulator, port, gimbal control, product type, serial
         * number, then the observables. A null product type or serial number stops construction
         * with a NullPointerException from the !! operators.
         */
        suspend fun new(scope: CoroutineScope): Drone {
            // The simulator flag lives in the application's BuildConfig, read by reflection
            val isSimulator = Class.forName("com.torbenor.dronoblade_android.BuildConfig")
                .getDeclaredField("isSimulator")
                .getBoolean(null)
            if (isSimulator) {
                enableSimulator()
            }
            // Everything keyed by port below needs a connected component, so without one
            // construction fails with NoCameraConnected.
            val port = getConnectedPort() ?: throw NoCameraConnected()
            requestGimbalControl(port)
            val keyManager = KeyManager.getInstance()
            val droneType =
                keyManager.getValueAsync(KeyTools.createKey(ProductKey.KeyProductType))!!
            val model = droneType.droneModel
            // The serial-number key depends on the product type, so the product type has to be
            // read first.
            val serialNumber =
                keyManager.getValueAsync(KeyTools.createKey(droneType.serialNumberKey))
            i(getLogger(), "Drone info: $model - $serialNumber")
            // Attitude, camera and gimbal yaw are bound to the resolved port; the remaining
            // observables take only the scope. The scope is shared by all of them and also stored
            // on the instance.
            val attitude = AttitudeObservable.new(port, scope)
            val camera = Camera.new(port, scope)
            val batteryLevel = batteryObservable(scope)
            val hasCompassError = compassCalibrationStateObservable(scope)
            val gimbalYaw = gimbalRelativeYawObservable(port, scope)
            val gpsCount = gpsCountObservable(scope)
            val gpsSignal = gpsSignalObservable(scope)
            val remoteMode = remoteModeObservable(scope)
            val speed = speedObservable(scope)
            val heightLimit = HeightLimitObservable.new(scope)
            val distanceLimit = DistanceLimitObservable.new(scope)
            val obstacleManager = ObstacleManager.new(scope)
            val flightTime = flightTimeObservable(scope)
            val rtk = RtkManager.new(scope)
            return Drone(
                model = model,
                serialNumber = serialNumber!!,
                attitude = attitude,
                camera = camera,
                batteryLevel = batteryLevel,
                hasCompassError = hasCompassError,
                gimbalRelativeYaw = gimbalYaw,
                gpsCount = gpsCount,
                gpsSignal = gpsSignal,
                remoteMode = remoteMode,
                speed = speed,
                heightLimit = heightLimit,
                distanceLimit = distanceLimit,
                obstacleManager = obstacleManager,
                rtkManager = rtk,
                flightTime = flightTime,
                scope = scope,
            )
        }

        /**
         * Waits three seconds, then wraps the callback-based enableSimulator in suspendCoroutine.
         * A failure resumes with HardwareError, which the catch below only logs, so new() carries
         * on whether or not the simulator started.
         */
        private suspend fun enableSimulator() {
            i(getLogger(), "Enabling simulator")
            delay(3.seconds)
            try {
                suspendCoroutine { continuation ->
                    SimulatorManager.getInstance().enableSimulator(
                        InitializationSettings.createInstance(LocationCoordinate2D(41.0, 0.0), 20),
                        object : CommonCallbacks.CompletionCallback {
                            override fun onSuccess() {
                                d(getLogger(), "Simulator enabled")
                                continuation.resume(Unit)
                            }

                            override fun onFailure(error: IDJIError) {
                                e(getLogger(), "Error enabling simulator: $error")
                                continuation.resumeWithException(HardwareError(error))
                            }
                        })
                }
            } catch (exception: Exception) {
                e(getLogger(), "Error enabling simulator: $exception")
            }
        }

        /**
         * Writes the port into KeyControllingGimbal so that gimbal commands from this app apply to
         * that component; the result of setValueAsync is not checked here.
         */
        private suspend fun requestGimbalControl(port: ComponentIndexType) {
            i(getLogger(), "Setting gimbal control")
            val key = KeyTools.createKey(RemoteControllerKey.KeyControllingGimbal)
            val manager = KeyManager.getInstance()
            manager.setValueAsync(key, port)
        }
    }

    private val keyManager: KeyManager = KeyManager.getInstance()
    /**
     * Each Drone owns its own status listener, and currentStatus exposes that listener's flow
     * directly.
     */
    private val statusListener = DJIStatusListener(scope)
    override val currentStatus: StateFlow<DeviceStatus> = statusListener.status
    override val healthInformation = HealthInformationObservable(scope)
    override val virtualStickObservable =  VirtualStickObservable(scope)
    /**
     * Built once from camera.gimbalPort, which is available because camera is a constructor
     * property initialised before this body runs.
     */
    private val rotateGimbalKey =
        KeyTools.createKey(GimbalKey.KeyRotateBySpeed, camera.gimbalPort)
    private val virtualStickManager: IVirtualStickManager = VirtualStickManager.getInstance()

    init {
        i(getLogger(), "Instantiating Drone")
        i(getLogger(), "Drone ready")
    }

    /**
     * The constructor arguments are followed by an apply block that reassigns all four axes, so
     * the apply block decides what is sent.
     */
    override suspend fun setSpeed(east: Double, north: Double, up: Double, yawSpeed: Double) {
        val params =
            VirtualStickFlightControlParam(
                east,
                north,
                up,
                yawSpeed,
                VerticalControlMode.VELOCITY,
                RollPitchControlMode.VELOCITY,
                YawControlMode.ANGULAR_VELOCITY,
                FlightCoordinateSystem.GROUND,
            ).apply {
                // The yaw slot first receives yawSpeed unchanged and is overwritten here with
                // rad2deg(yawSpeed). Roll takes north and pitch takes east; for example, east =
                // 2.0 and north = 1.0 give pitch = 2.0 and roll = 1.0.
                yaw = rad2deg(yawSpeed)
                roll = north
                pitch = east
                verticalThrottle = up
            }
        // The params are logged at finest level only, since this runs for every stick command.
        getLogger().finest("Sending virtual stick $params")
        virtualStickManager.sendVirtualStickAdvancedParam(params)
    }

    /**
     * The rotation is constructed with the converted yaw and pitch and a zero roll, and apply
     * assigns the same three values again. The action goes to the gimbal port captured in
     * rotateGimbalKey.
     */
    override suspend fun setGimbalSpeed(pitchSpeed: Double, yawSpeed: Double) {
        val rotation = GimbalSpeedRotation(
            rad2deg(yawSpeed),
            rad2deg(pitchSpeed),
            0.0,
            CtrlInfo()
        ).apply {
            yaw = rad2deg(yawSpeed)
            pitch = rad2deg(pitchSpeed)
            roll = 0.0
        }
        keyManager.performActionAsync(rotateGimbalKey, rotation)
    }

    /**
     * Delegates to the height-limit observable, which handles writing the value to the aircraft.
     */
    override suspend fun setHeightLimit(limit: Int) {
        heightLimit.set(limit)
    }

    /**
     * Delegates to the distance-limit observable in the same way as the height limit.
     */
    override suspend fun setDistanceLimit(limit: Int) {
        distanceLimit.set(limit)
    }

    override fun hasSideSensors(): Boolean {
        TODO("Not yet implemented")
    }

    /**
     * Enabling or disabling virtual joysticks goes through the observable, so its state and the
     * command come from one place.
     */
    override suspend fun setVirtualJoysticksEnabled(enabled: Boolean) {
        virtualStickObservable.setVirtualJoysticksEnabled(enabled)
    }
}
