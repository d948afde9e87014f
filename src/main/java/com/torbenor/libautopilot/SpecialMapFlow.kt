/*
 * Turns a flow of drones, typed as Any?, into a flow of their cameras by collecting the source
 * through SpecialMapCollector.
 */
package com.torbenor.libautopilot

import com.torbenor.droneinterface.iCamera

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpecialMapFlow(private val flow:Flow<Any?>) : Flow<iCamera?> {
    override suspend fun collect(collector: FlowCollector<iCamera?>) {
        flow.collect(SpecialMapCollector(collector))
    }
}
