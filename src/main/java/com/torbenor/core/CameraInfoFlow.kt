/*
 * Turns a stream of stored preferences into a stream of camera settings by wrapping each
 * downstream collector in a collector that reads one key.
 */
package com.torbenor.core

import androidx.datastore.preferences.core.Preferences

import com.torbenor.core.repository.CameraInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CameraInfoFlow(private val flow: Flow<Preferences>): Flow<CameraInfo?> {
    override suspend fun collect(collector: FlowCollector<CameraInfo?>) {
        flow.collect(CameraInfoFlowCollector(collector))
    }
}
