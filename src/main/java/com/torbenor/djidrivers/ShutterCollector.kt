/*
 * Handles a shutter press: only M3E and M3T, read from the cached cameraType, trigger takePicture,
 * and any Exception it throws, timeouts included, is logged, not propagated.
 */
package com.torbenor.djidrivers

import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger

import dji.sdk.keyvalue.value.camera.CameraType

import kotlinx.coroutines.flow.FlowCollector

internal class ShutterCollector(private val camera: Camera) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val cameraType = camera.cameraType.value
        if (cameraType != CameraType.M3E &&
            cameraType != CameraType.M3T) {
            return
        }
        try {
            camera.takePicture()
        }
        catch(e: Exception) {
            e(camera.getLogger(), "Couldn't take manual picture: $e")
        }
    }
}
