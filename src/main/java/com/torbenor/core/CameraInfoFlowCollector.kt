/*
 * Converts each preferences snapshot into a CameraInfo and forwards it downstream, giving null
 * when the key is absent.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences

import com.torbenor.core.repository.CameraInfo

import kotlinx.coroutines.flow.FlowCollector

internal class CameraInfoFlowCollector(private val unsafeFlow: FlowCollector<CameraInfo?>): FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unknown stored name yields null
        val cameraInfo = value[GlobalSettings.CAMERA_INFO_KEY]?.let {
            try {
                CameraInfo.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        // Emits exactly once per snapshot, null included, so collectors see the value disappear
        // too.
        unsafeFlow.emit(cameraInfo)
    }
}
