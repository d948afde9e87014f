/*
 * Exposes aircraft, camera, gimbal, battery and remote-controller key values as typed Observables.
 * Each function builds a key with KeyTools.createKey, scoped to a component port where one is
 * given. It hands that key and the coroutine scope to keyObservable, sometimes with an extra fixed
 * value and a lambda that converts the SDK value into a domain type or unit. Port-taking functions
 * need a port such as getConnectedPort returns, which probes camera ports one at a time.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.CameraMode
import com.torbenor.droneinterface.GpsSignal
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.RemoteMode
import com.torbenor.droneinterface.iRemote
import com.torbenor.libphysics.VectorInENU
import com.torbenor.libphysics.deg2rad
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i

import dji.sdk.keyvalue.key.AirLinkKey
import dji.sdk.keyvalue.key.BatteryKey
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.GimbalKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.flightcontroller.GPSSignalLevel
import dji.sdk.keyvalue.value.flightcontroller.RemoteControllerFlightMode
import dji.v5.manager.KeyManager

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope

suspend fun speedObservable(scope: CoroutineScope): Observable<VectorInENU> {
    // Swaps x and y and negates z to turn north-east-down into east-north-up; e.g. x=2, y=1,
    // z=-0.5 becomes (1.0, 2.0, 0.5).
    return keyObservable(KeyTools.createKey(FlightControllerKey.KeyAircraftVelocity), scope) { d -> VectorInENU(d.y.toDouble(), d.x.toDouble(), -d.z) }
}

suspend fun storageLeftCapacityObservable(port: ComponentIndexType, scope: CoroutineScope): Observable<Int> {
    // Integer division truncates, so 2500 becomes 2 and anything under 1000 becomes 0.
    return keyObservable(KeyTools.createKey(CameraKey.KeySDCardRemainSpace, port), scope) { it / 1000 }
}

fun Any.signalQualityObservable(scope: CoroutineScope): Observable<Double> = keyObservable(KeyTools.createKey(AirLinkKey.KeyWlmLinkQualityLevel), 0.0, scope) { sq ->
    getLogger().i("Signal quality: $sq")
    // Scales the link quality level by 20, so level 3 yields 60.0; the log line fires every time
    // this lambda runs.
    sq.totalSignalQualityLevel.value() * 20.0
}

suspend fun gpsSignalObservable(scope: CoroutineScope): Observable<GpsSignal> {
    return keyObservable(KeyTools.createKey(FlightControllerKey.KeyGPSSignalLevel), scope) {
        when (it) {
            GPSSignalLevel.LEVEL_0 -> GpsSignal(0)
            GPSSignalLevel.LEVEL_1 -> GpsSignal(1)
            GPSSignalLevel.LEVEL_2 -> GpsSignal(2)
            GPSSignalLevel.LEVEL_3 -> GpsSignal(3)
            GPSSignalLevel.LEVEL_4 -> GpsSignal(4)
            GPSSignalLevel.LEVEL_5 -> GpsSignal(5)
            // Having no usable fix yields a null level rather than level 0.
            GPSSignalLevel.LEVEL_NONE,
            GPSSignalLevel.UNKNOWN,
            -> GpsSignal(null)
            // LEVEL_10 is reported as 5, the same as LEVEL_5.
            GPSSignalLevel.LEVEL_10 -> GpsSignal(5)
        }
    }
}

suspend fun gpsCountObservable(scope: CoroutineScope): Observable<Int> {
    return keyObservable(KeyTools.createKey(FlightControllerKey.KeyGPSSatelliteCount), scope)
}

suspend fun Any.gimbalRelativeYawObservable(port: ComponentIndexType, scope: CoroutineScope): Observable<Double> {
    // Converts degrees to radians, so 90 becomes about 1.5708.
    return keyObservable(KeyTools.createKey(GimbalKey.KeyYawRelativeToAircraftHeading, port), scope) { deg2rad(it.toDouble()) }
}

suspend fun batteryObservable(scope: CoroutineScope): Observable<Double> {
    return keyObservable(KeyTools.createKey(BatteryKey.KeyChargeRemainingInPercent), 0.0, scope) { it.toDouble() }
}

suspend fun remoteBatteryObservable(scope: CoroutineScope): Observable<Double> {
    return keyObservable(KeyTools.createKey(RemoteControllerKey.KeyBatteryInfo), scope) { it.batteryPercent.toDouble() }
}

suspend fun compassCalibrationStateObservable(scope: CoroutineScope): Observable<Boolean> {
    // Emits the compass-error flag unchanged, so true means the compass reports an error.
    return keyObservable(KeyTools.createKey(FlightControllerKey.KeyCompassHasError), scope)
}

suspend fun sdCardLoadedStateObservable(port: ComponentIndexType, scope: CoroutineScope): Observable<Boolean> {
    return keyObservable(KeyTools.createKey(CameraKey.KeyCameraSDCardInserted, port), true, scope)
}

suspend fun remoteModeObservable(scope: CoroutineScope): Observable<RemoteMode> {
    return keyObservable(KeyTools.createKey(FlightControllerKey.KeyRemoteControllerFlightMode), scope) {
        // Any flight mode without a case here maps to RemoteMode.UNKNOWN.
        when (it) {
            RemoteControllerFlightMode.A -> RemoteMode.A
            RemoteControllerFlightMode.F -> RemoteMode.F
            RemoteControllerFlightMode.G -> RemoteMode.G
            RemoteControllerFlightMode.M -> RemoteMode.M
            RemoteControllerFlightMode.P -> RemoteMode.P
            RemoteControllerFlightMode.S -> RemoteMode.S
            RemoteControllerFlightMode.T -> RemoteMode.T
            else -> RemoteMode.UNKNOWN
        }
    }
}

fun remoteButtonObservable(buttonKey: DJIKeyInfo<Boolean>, scope: CoroutineScope): Observable<Boolean> {
    return keyObservable(KeyTools.createKey(buttonKey), false, scope)
}

fun remoteButton(buttonKey: DJIKeyInfo<Boolean>, scope: CoroutineScope): iRemote.Button {
    // The button's state comes from the Boolean key observable, which is passed false as its extra
    // value.
    return iRemote.Button(remoteButtonObservable(buttonKey, scope))
}

suspend fun cameraModeObservable(port: ComponentIndexType, scope: CoroutineScope): Observable<CameraMode> {
    return keyObservable(KeyTools.createKey(CameraKey.KeyCameraMode, port), CameraMode.PHOTO, scope) {
        // Only PHOTO_NORMAL and VIDEO_NORMAL get their own modes; every other SDK camera mode
        // becomes OTHER.
        when (it) {
            dji.sdk.keyvalue.value.camera.CameraMode.PHOTO_NORMAL -> CameraMode.PHOTO
            dji.sdk.keyvalue.value.camera.CameraMode.VIDEO_NORMAL -> CameraMode.VIDEO
            else -> CameraMode.OTHER
        }
    }
}

suspend fun flightTimeObservable(scope: CoroutineScope): Observable<Duration> {
    // Divides the raw count by 10, treating it as tenths of a second, so 125 becomes 12.5 seconds.
    return keyObservable(KeyTools.createKey(FlightControllerKey.KeyFlightTimeInSeconds), scope) { (it / 10.0).toDuration(DurationUnit.SECONDS) }
}

/**
 * Returns the first camera port that reports a connection, or null if none does.
 */
suspend fun Any.getConnectedPort(): ComponentIndexType? {
    val keyManager = KeyManager.getInstance()
    // Ports are probed in this order, so LEFT_OR_MAIN wins when both report a connection.
    for (i in listOf(ComponentIndexType.LEFT_OR_MAIN, ComponentIndexType.PORT_1)) {
        val key = KeyTools.createKey(CameraKey.KeyConnection, i)
        try {
            // Failing to read this key counts as no camera on the port.
            val isConnected: Boolean = keyManager.getValueAsync(key)
            if (isConnected) {
                getLogger().i("Found camera on port $i")
                return i
            }
        } catch (e: HardwareError) {
            getLogger().i("No camera on port $i - $e")
        }
    }
    return null
}
