/*
 * Maps each upstream value, cast to a nullable drone, to that drone's camera; null emits null, and
 * a non-drone value throws ClassCastException.
 */
package com.torbenor.libautopilot

import com.torbenor.droneinterface.iCamera
import com.torbenor.droneinterface.iDrone

import kotlinx.coroutines.flow.FlowCollector

class SpecialMapCollector(private val collector:FlowCollector<iCamera?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val drone = (value as iDrone?)
        collector.emit(drone?.camera)
    }
}
