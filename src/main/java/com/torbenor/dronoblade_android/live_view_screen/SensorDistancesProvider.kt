/*
 * Supplies sample readings to the SensorDistancesWidget preview, which renders once per value in
 * the sequence.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import com.torbenor.core.distance_filter.CachedDistance
import com.torbenor.core.distance_filter.CachedDistances

import kotlin.sequences.Sequence
import kotlin.sequences.sequenceOf

class SensorDistancesProvider : PreviewParameterProvider<CachedDistances> {
    /**
     * The first sample mixes one CachedValue among Value entries, so the gray cached style and the
     * proximity colors show together. The second sample previews CachedDistances.none.
     */
    override val values: Sequence<CachedDistances> = sequenceOf(
        CachedDistances(
            CachedDistance.CachedValue(6.3123),
            CachedDistance.Value(12.3),
            CachedDistance.Value(3.1),
            CachedDistance.Value(31.2),
            CachedDistance.Value(12.2),
            CachedDistance.Value(.4)
        ),
        CachedDistances.none
    )
}
