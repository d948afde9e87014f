/*
 * Wraps content in a Box that detects double taps, reports each tap as fractions of the box's
 * measured width and height, and briefly overlays an icon centered on the tap point. The box size
 * is refreshed on every global layout and read later by the tap handler. Each new tap position
 * keys a LaunchedEffect that shows the icon for the animation time and then hides it.
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

/**
 * Double tap shows the given icon at the tap position for [animationTime] seconds
 * and reports the tap position relative to the box size.
 */
@Composable
fun ClickableBox(
    modifier: Modifier = Modifier,
    onDoubleTap: (Pair<Double, Double>) -> Unit,
    displayedIcon: @Composable BoxScope.() -> Unit,
    animationTime: Float = 1f, // sec
    content: @Composable BoxScope.() -> Unit
) {

    var boxSize by remember { mutableStateOf(Size.Zero) }
    var clickPosition by remember { mutableStateOf(Offset.Unspecified) }
    var showDoubleTapContent by remember { mutableStateOf(false) }
    // The pointerInput block is keyed on Unit and never restarts, so it reads the latest callback
    // through this state instead of capturing the first lambda.
    val currentOnDoubleTap by rememberUpdatedState(onDoubleTap)
    val defaultSize = 20.dp
    // Half the icon's side in pixels, subtracted from the tap point so the icon is centered on it
    // rather than anchored at its top-left corner.
    val halfSize = LocalDensity.current.run { (defaultSize.toPx() / 2) }

    // Keyed on the tap position, so a tap at a new point cancels any running delay and starts a
    // fresh one; for example, an animationTime of 1.5 gives a 1500 ms delay.
    LaunchedEffect(clickPosition) {
        if(clickPosition.isSpecified) {
            showDoubleTapContent = true
            delay((animationTime * 1000).toLong())
            showDoubleTapContent = false
        }
    }

    Box(
        modifier = modifier
            .onGloballyPositioned { coordinates ->
                boxSize = coordinates.size.toSize()
            }
            .pointerInput(Unit) {
                // A double tap at (50, 30) in a 200 by 100 box reports (0.25, 0.3).
                detectTapGestures(
                    onDoubleTap = {
                        clickPosition = it
                        currentOnDoubleTap(
                            Pair(
                                first = it.x.toDouble() / boxSize.width.toDouble(),
                                second = it.y.toDouble() / boxSize.height.toDouble()
                            ))
                    }
                )
            }
    ) {
        content()
        if(clickPosition.isSpecified && showDoubleTapContent) {
            Box(
                modifier = Modifier
                    .offset {
                        // At density 2, halfSize is 20 px, so a tap at (100, 60) places the icon's
                        // top-left corner at (80, 40).
                        IntOffset(
                            x = clickPosition.x.roundToInt() - halfSize.roundToInt(),
                            y = clickPosition.y.roundToInt() - halfSize.roundToInt()
                        )
                    }
                    .size(defaultSize),
                content = displayedIcon
            )
        }
    }
}
