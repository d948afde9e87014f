package com.torbenor.djidrivers

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The upstream shutter flow with its false values filtered out. */
internal class ShutterFilterFlow(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>)  {
        // Each collect call starts a new upstream collection with its own filter.
        upstream.collect(ShutterFilterCollector(collector))
    }
}
