/*
 * Simulated drone for tests. Most of its telemetry is held in ConstObservable and never changes.
 * attitude is the only mutable state, and it starts from a fixed position and heading. setSpeed
 * and setGimbalSpeed read the last attitude, apply the commanded rates over one fixed step of dt,
 * and write the result back. Each call therefore counts as exactly one step, whatever real time
 * has passed. The limit setters do nothing. setVirtualJoysticksEnabled only stores its argument in
 * virtualSticks.
 */
package com.torbenor.droneinterface.testhelpers

import com.torbenor.droneinterface.DeviceStatus
import com.torbenor.droneinterface.DroneModel
import com.torbenor.droneinterface.GpsSignal
import com.torbenor.droneinterface.HealthInfo
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.RemoteMode
import com.torbenor.droneinterface.getLastSeen
import com.torbenor.droneinterface.iDrone
import com.torbenor.droneinterface.iObstacleManager
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.libphysics.Attitude
import com.torbenor.libphysics.ENUCoordinateSystem
import com.torbenor.libphysics.GeodesicCoordinates
import com.torbenor.libphysics.Position
import com.torbenor.libphysics.Rotation
import com.torbenor.libphysics.deg2rad
import com.torbenor.libphysics.rad2deg
import com.torbenor.libphysics.VectorInENU
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MockedDrone: iDrone {

    override val model = DroneModel.UNKNOWN

    override val serialNumber = ""

    override val camera = MockedCamera()
    override val rtkManager: iRtkManager = MockedRtk()
    override val obstacleManager: iObstacleManager = MockedObstacleManager()

    /**
     * Starting attitude for the motion setters. Those setters call getLastSeen()!!, so this
     * attitude must always have a value.
     */
    override val attitude = MutableObservable(Attitude(Position(GeodesicCoordinates.fromDegrees(41.0, 1.0, 10.0)), Rotation.fromEulerAngles(deg2rad(45.0), 0.0, 0.0)))

    override val speed: Observable<VectorInENU> = ConstObservable(VectorInENU(0.0, 0.0, 0.0))


    override val batteryLevel: Observable<Double> = ConstObservable(10.0)

    override val gpsSignal: Observable<GpsSignal> = ConstObservable(GpsSignal(10))
    override val gpsCount: Observable<Int> = ConstObservable(10)

    override val hasCompassError: Observable<Boolean> = ConstObservable(false)

    override val remoteMode: Observable<RemoteMode> = ConstObservable(RemoteMode.A)

    /**
     * Stays DISCONNECTED, because nothing here assigns to the underlying MutableStateFlow.
     */
    override val currentStatus: StateFlow<DeviceStatus> = MutableStateFlow(DeviceStatus.DISCONNECTED)


    override val healthInformation: Observable<List<HealthInfo>> = ConstObservable(listOf<HealthInfo>())


    override fun hasSideSensors() = true

    override val gimbalRelativeYaw: Observable<Double> = ConstObservable(1.0)

    override val heightLimit: Observable<Int> = ConstObservable(10)

    override suspend fun setHeightLimit(limit: Int) {}


    override val distanceLimit: Observable<Int> = ConstObservable(10)

    override val flightTime: Observable<Duration> = ConstObservable(86.toDuration(DurationUnit.SECONDS))

    /**
     * A test can read the last value passed to setVirtualJoysticksEnabled here. Only the class
     * itself can set it.
     */
    var virtualSticks = false
        private set

    override val virtualStickObservable: Observable<Boolean> = ConstObservable(false)
    override suspend fun setVirtualJoysticksEnabled(enabled: Boolean) {
        this.virtualSticks = enabled
    }
    override suspend fun setDistanceLimit(limit: Int) {}

    /**
     * Length of one simulated step, in seconds, applied to every speed command.
     */
    val dt = 0.1
    override suspend fun setSpeed(east: Double, north: Double, up: Double, yawSpeed: Double) {
        val currentValue = attitude.getLastSeen()!!
        val enuPerSecond = VectorInENU(east, north, up)
        // Converts the local east/north/up velocity into an ECEF offset at the current position,
        // so that it can be added to absolutePosition.
        val movement = ENUCoordinateSystem.toECEF(enuPerSecond, currentValue.absolutePosition)


        // Moves the position by one step of velocity. For example, east = 5 gives an offset 0.5
        // units east.
        val newPosition = Position(currentValue.absolutePosition + movement*dt)
        // yawSpeed is in radians per second. For example, yawSpeed = π/2 adds 90 × 0.1 = 9 degrees
        // to the heading. Pitch stays as it was.
        val newHeading = currentValue.yawInDegrees + rad2deg(yawSpeed)*dt

        val newAttitude = Attitude.fromAngles(newPosition, newHeading, currentValue.pitchInDegrees)

        attitude.set(newAttitude)
    }

    override suspend fun setGimbalSpeed(pitchSpeed: Double, yawSpeed: Double) {
        val currentValue = attitude.getLastSeen()!!
        // Only pitch changes. For example, pitchSpeed = 0.1 rad/s adds about 5.73 × 0.1 ≈ 0.57
        // degrees per call. Position and yaw are carried over unchanged.
        val newAttitude = Attitude.fromAngles(currentValue.position, currentValue.yawInDegrees, currentValue.pitchInDegrees + rad2deg(pitchSpeed)*dt)

        attitude.set(newAttitude)
    }
}
