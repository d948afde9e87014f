/*
 * Supplies preview inputs for the signal icon: null for the gray case, 20 for red, and 50 and 100
 * for white.
 */
package com.torbenor.dronoblade_android.live_view_screen.top_bar

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import kotlin.sequences.Sequence

internal class SignalQualityProvider : PreviewParameterProvider<Double?> {
    override val values: Sequence<Double?> =
        sequenceOf(
            null,
            20.0,
            50.0,
            100.0,
        )
}
