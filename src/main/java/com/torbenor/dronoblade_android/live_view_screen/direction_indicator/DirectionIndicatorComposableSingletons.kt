/*
 * Stores one composable lambda that renders DirectionIndicator with fixed sample values while
 * taking a picture.
 */
package com.torbenor.dronoblade_android.live_view_screen.direction_indicator

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlin.math.sqrt

object DirectionIndicatorComposableSingletons {
    /* Cache of the lambdas */
    internal val directionIndicatorPreview: @Composable (() -> Unit) = {
        DirectionIndicator(
            targetDirection = DirectionIndicatorVM.DirectionRepresentation(Pair(0.5, sqrt(3.0) / 2), 13.0, 2.0, 0.0),
            isTakingPicture = true,
            modifier = Modifier,
        )
    }
}
