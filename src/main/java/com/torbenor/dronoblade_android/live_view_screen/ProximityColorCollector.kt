/*
 * Maps each proximity level to its display color and passes null through when the level is null.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.ui.graphics.Color

import kotlinx.coroutines.flow.FlowCollector

class ProximityColorCollector(
    private val collector: FlowCollector<Color?>
): FlowCollector<ProximityLevel?>{
    override suspend fun emit(value: ProximityLevel?) {
        collector.emit(value?.color())
    }
}
