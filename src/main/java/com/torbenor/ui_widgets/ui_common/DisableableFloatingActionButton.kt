/*
 * Wraps the Material FloatingActionButton so that it can look and act disabled. When disabled is
 * true, the background becomes light gray and taps go to an empty lambda instead of onClick. Every
 * other parameter is passed through unchanged.
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.FloatingActionButtonDefaults
import androidx.compose.material.FloatingActionButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

@Composable
fun DisableableFloatingActionButton(
    onClick: () -> Unit,
    disabled: Boolean,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    shape: Shape = MaterialTheme.shapes.small.copy(CornerSize(50)),
    backgroundColor: Color = MaterialTheme.colors.secondary,
    contentColor: Color = contentColorFor(backgroundColor),
    elevation: FloatingActionButtonElevation = FloatingActionButtonDefaults.elevation(),
    content: @Composable () -> Unit
) {
    // Only the background is swapped, so contentColor keeps its default, which is worked out from
    // the caller's backgroundColor rather than the gray.
    val bgColor = if (disabled) Color.LightGray else backgroundColor
    // remember keeps the same empty lambda across recompositions while the button stays disabled.
    val onClickEnabledOrNoop = if (disabled) remember { { Unit } } else onClick
    FloatingActionButton(
        onClick = onClickEnabledOrNoop,
        modifier = modifier,
        interactionSource = interactionSource,
        shape = shape,
        backgroundColor = bgColor,
        contentColor = contentColor,
        elevation = elevation,
        content = content
    )
}
