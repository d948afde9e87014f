/*
 * Gives five composable lambdas, each drawing an empty Box in one solid colour, for marking out
 * layout regions.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

object LiveViewLayoutSingletons {
    /**
     * With no content and no size modifier, each Box measures to the minimum size its parent's
     * constraints allow, so the caller must size the slot.
     */
    val redBox = @Composable {
        Box(modifier = Modifier.background(Color.Red))
    }
    val yellowBox = @Composable {
        Box(modifier = Modifier.background(Color.Yellow))
    }
    val blueBox = @Composable {
        Box(modifier = Modifier.background(Color.Blue))
    }
    val greenBox = @Composable {
        Box(modifier = Modifier.background(Color.Green))
    }
    val magentaBox = @Composable {
        Box(modifier = Modifier.background(Color.Magenta))
    }
}
