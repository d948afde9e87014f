/*
 * Supplies Pause, Play and Resuming, in that order, as the preview inputs for PauseButton.
 */
package com.torbenor.dronoblade_android.live_view_screen.flight_panel

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

class PauseStateProvider : PreviewParameterProvider<PauseState> {
    override val values = sequenceOf(Pause, Play, Resuming)
}
