/*
 * Turns a stream of mission records into nullable flight distances by wrapping each downstream
 * collector in a distance-parsing collector on every collect.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.core.database.MissionEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LiveViewVMDistanceFlow(
    private val flow: Flow<MissionEntity>
): Flow<Double?> { override suspend fun collect(collector: FlowCollector<Double?>) = flow.collect(LiveViewVMDistanceFlowCollector(collector)) }
