/*
 * Wraps an untyped upstream flow so that collectors receive only PictureDescription values, which
 * PictureDescriptionCollector checks item by item.
 */
package com.torbenor.dronoblade_android.live_view_screen

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PictureDescriptionFlow(private val upstream: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.collect(PictureDescriptionCollector(collector))
    }
}
