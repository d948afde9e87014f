/*
 * Exposes one camera port's ISO, shutter speed and aperture as a single observable value, read and
 * written through the shared SDK key manager. The factory `new` combines three per-key flows into
 * a StateFlow that starts eagerly in the caller's scope. That StateFlow is seeded with a one-shot
 * read of all three keys, so it holds a value before any key emits. `get` reads the camera again
 * instead of returning the cached flow value, and `set` writes the keys in a fixed order.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.ExposureParameters
import com.torbenor.droneinterface.Observable
import com.torbenor.libutils.d
import com.torbenor.libutils.getLogger

import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.DJIKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.value.camera.CameraAperture
import dji.sdk.keyvalue.value.camera.CameraISO
import dji.sdk.keyvalue.value.camera.CameraShutterSpeed
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.v5.manager.KeyManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn


class ExposureParametersObservable private constructor(
    override val flow: StateFlow<ExposureParameters>,
    private val isApertureAdjustable: Boolean,
    private val cameraPort: ComponentIndexType
) : Observable<ExposureParameters> {

    companion object {
        private val keyManager: KeyManager = KeyManager.getInstance()

        private fun isoKey(port: ComponentIndexType): DJIKey<CameraISO> =
            KeyTools.createKey(CameraKey.KeyISO, port)

        private fun shutterSpeedKey(port: ComponentIndexType): DJIKey<CameraShutterSpeed> =
            KeyTools.createKey(CameraKey.KeyShutterSpeed, port)


        private fun apertureKey(port: ComponentIndexType): DJIKey<CameraAperture> =
            KeyTools.createKey(CameraKey.KeyAperture, port)

        /**
         * Reads the keys one after another, then converts each. A null read ends in an exception,
         * so callers never receive partial parameters.
         */
        private suspend fun getParameters(cameraPort: ComponentIndexType): ExposureParameters {
            val iso = getValueAsync(keyManager, isoKey(cameraPort))
            val shutterSpeed = getValueAsync(keyManager, shutterSpeedKey(cameraPort))
            val aperture = getValueAsync(keyManager, apertureKey(cameraPort))
            val apertureValue = aperture(aperture!!)
            val isoValue = iso(iso!!)
            val speedValue = speed(shutterSpeed!!)
            return ExposureParameters(speedValue, apertureValue, isoValue)
        }

        // Live exposure values, seeded with the current camera settings.
        suspend fun new(cameraPort: ComponentIndexType,
                        scope: CoroutineScope,
                        isApertureAdjustable: Boolean): ExposureParametersObservable {
            // combine emits only after every key flow has emitted once; afterwards a change in any
            // one key rebuilds all three values. Until then the seed read stands, and `new`
            // suspends until that read finishes.
            val parameters = combine(
                keyFlow(this, isoKey(cameraPort)),
                keyFlow(this, shutterSpeedKey(cameraPort)),
                keyFlow(this, apertureKey(cameraPort))
            ) { iso, shutterSpeed, aperture -> d(getLogger(this), "Expo: ${iso}, ${shutterSpeed}, ${aperture}"); ExposureParameters(speed(shutterSpeed!!), aperture(aperture!!), iso(iso!!)) }
            .stateIn(scope, SharingStarted.Eagerly, initialValue = getParameters(cameraPort))
            return ExposureParametersObservable(parameters, isApertureAdjustable, cameraPort)
        }
    }

    /**
     * Built once per instance for `set`; `get` builds its own keys through getParameters.
     */
    private val isoKey: DJIKey<CameraISO> = isoKey(cameraPort)
    private val shutterSpeedKey: DJIKey<CameraShutterSpeed> = shutterSpeedKey(cameraPort)
    private val apertureKey: DJIKey<CameraAperture> = apertureKey(cameraPort)

    override suspend fun get(): ExposureParameters = getParameters(cameraPort)

    /**
     * Writes shutter speed, then aperture, then ISO. When isApertureAdjustable is false, the
     * aperture in the argument is ignored.
     */
    suspend fun set(parameters: ExposureParameters) {
        setValueAsync(keyManager, shutterSpeedKey, toDJI(parameters).first)
        if (isApertureAdjustable) {
            setValueAsync(keyManager, apertureKey, toDJI(parameters).second)
        }
        setValueAsync(keyManager, isoKey, toDJI(parameters).third)
    }
}
