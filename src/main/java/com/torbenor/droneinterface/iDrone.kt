package com.torbenor.droneinterface

import androidx.annotation.Keep

import com.torbenor.libphysics.Attitude
import com.torbenor.libphysics.VectorInENU
import kotlinx.coroutines.flow.StateFlow
import kotlin.time.Duration

@Keep
interface iDrone {
    /**
     * Carries only a text message, with no code or severity.
     */
    data class DroneError(
        val message: String
    )

    /**
     * The undefined serial is an empty string. Check serialNumber against this constant before
     * trusting it.
     */
    companion object {
        // иногда серийник дрона отдается только позже,
        // поэтому берем какую нибудь фигню до получения реально серийника
        const val UNDEFINED_SERIAL_NUMBER = ""
    }

    val model: DroneModel
    val serialNumber: String
    val camera: iCamera
    val rtkManager: iRtkManager
    val batteryLevel: Observable<Double>
    /**
     * A plain StateFlow, so unlike the Observables it always holds a non-null status.
     */
    val currentStatus: StateFlow<DeviceStatus>
    val attitude: Observable<Attitude>
    val flightTime: Observable<Duration>
    /**
     * Null when the drone has no obstacle manager. Check before reading distances or toggling
     * avoidance.
     */
    val obstacleManager: iObstacleManager?
    fun hasSideSensors(): Boolean
    val healthInformation: Observable<List<HealthInfo>>
    val speed: Observable<VectorInENU>
    val distanceLimit: Observable<Int>
    val heightLimit: Observable<Int>
    val remoteMode: Observable<RemoteMode>
    val gimbalRelativeYaw: Observable<Double>
    val virtualStickObservable: Observable<Boolean>
    val hasCompassError: Observable<Boolean>
    val gpsSignal: Observable<GpsSignal>
    val gpsCount: Observable<Int>

    suspend fun setVirtualJoysticksEnabled(enabled: Boolean)

    suspend fun setDistanceLimit(limit: Int)
    suspend fun setHeightLimit(limit: Int)

    // pitch - наклон камеры
    // в диапазоне [-90..90]
    // отрицательные значения идут вниз
    // величина задает скорость поворота
    suspend fun setGimbalSpeed(
        pitchSpeed: Double,
        yawSpeed: Double
    )

    // корректно работают только положительные значения вперед и вправо
    suspend fun setSpeed(east: Double, north: Double, up: Double, yawSpeed: Double)
}
