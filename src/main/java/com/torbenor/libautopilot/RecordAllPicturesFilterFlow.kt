/*
 * Flow wrapper that, on collection, filters the source so that only picture descriptions reach the
 * downstream collector.
 */
package com.torbenor.libautopilot

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecordAllPicturesFilterFlow(private val flow:Flow<Any>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        flow.collect(RecordAllPicturesFilterCollector(collector))
    }
}
