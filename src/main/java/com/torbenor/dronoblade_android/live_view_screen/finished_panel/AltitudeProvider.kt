/*
 * Supplies preview altitudes of 0.0 and 45.0, one on each side of FinishedButton's threshold.
 */
package com.torbenor.dronoblade_android.live_view_screen.finished_panel

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

class AltitudeProvider(
    override val values: Sequence<Double> = sequenceOf(0.0, 45.0)
) : PreviewParameterProvider<Double>
