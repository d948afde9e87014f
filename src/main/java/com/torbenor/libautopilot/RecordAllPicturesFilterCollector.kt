/*
 * Collector wrapper that forwards only PictureEvent.PictureDescription values to the wrapped
 * collector and drops every other value.
 */
package com.torbenor.libautopilot

import com.torbenor.droneinterface.PictureEvent

import kotlinx.coroutines.flow.FlowCollector

class RecordAllPicturesFilterCollector(private val collector: FlowCollector<Any>) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is PictureEvent.PictureDescription)
            collector.emit(value)
    }
}
