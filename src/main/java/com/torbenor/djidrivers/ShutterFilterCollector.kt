package com.torbenor.djidrivers

import kotlinx.coroutines.flow.FlowCollector

/** Passes a shutter value on to ourCollector only when it is true; false values are dropped. */
internal class ShutterFilterCollector(private val ourCollector: FlowCollector<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // emit suspends until ourCollector finishes, which holds back the upstream flow.
        if(value)
            ourCollector.emit(value)
    }
}
