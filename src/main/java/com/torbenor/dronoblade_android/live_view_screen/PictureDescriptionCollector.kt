/*
 * Forwards a value downstream only if it is a PictureEvent.PictureDescription; nulls and values of
 * every other type are dropped without notice.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.droneinterface.PictureEvent
import kotlinx.coroutines.flow.FlowCollector

class PictureDescriptionCollector(private val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is PictureEvent.PictureDescription) collector.emit(value)
    }
}
