/*
 * Provides a Modifier that draws an elevation shadow around a shape without painting inside the
 * shape, then optionally clips the content to that shape. drawWithCache builds the graphics layer
 * and outline path once per cached size, then each draw behind the content sets elevation and
 * colors on the layer. It also clips out the outline path, draws the layer, and restores the
 * canvas.
 */
package com.torbenor.dronoblade_android

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.DefaultShadowColor
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.layer.setOutline
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.clippedShadow(
    elevation: Dp,
    shape: Shape = RectangleShape,
    clip: Boolean = elevation > 0.dp,
    ambientColor: Color = DefaultShadowColor,
    spotColor: Color = DefaultShadowColor
): Modifier {
    // With zero or negative elevation, no shadow modifier is added and only the optional clip
    // applies.
    return if (elevation > 0.dp) {
        drawWithCache {
            val outline: Outline
            val path = Path()
            val shadowLayer = obtainGraphicsLayer()
            outline = shape.createOutline(size, layoutDirection, this)
            shadowLayer.setOutline(outline)
            // Records an empty drawing, so the layer has no content of its own and contributes
            // only the shadow of its outline.
            shadowLayer.record { }
            path.rewind()
            // The same outline drives both the layer's shadow and the path that is later cut out
            // of the drawing area.
            path.addOutline(outline)

            onDrawBehind {
                drawShadowLayer(
                    layer = shadowLayer,
                    elevation = elevation,
                    ambientColor = ambientColor,
                    spotColor = spotColor,
                    path = path
                )
            }
        }
    } else {
        this
    }.let {
        // The clip comes after the shadow modifier in the chain, so it bounds the content drawn
        // later but not the shadow itself.
        if (clip) it.clip(shape) else it
    }
}

// Draws the shadow only outside the shape's outline.
private fun DrawScope.drawShadowLayer(
    layer: GraphicsLayer,
    elevation: Dp,
    ambientColor: Color,
    spotColor: Color,
    path: Path
) {
    // The elevation is converted to pixels with the current density on every draw.
    layer.shadowElevation = elevation.toPx()
    layer.ambientShadowColor = ambientColor
    layer.spotShadowColor = spotColor

    with(drawContext) {
        // The size is saved here and put back in the finally block along with the canvas state, so
        // later drawing keeps the original size even if drawing the layer throws.
        val restoreSize = size

        canvas.save()
        try {
            // Difference removes the shape's interior from the drawable area, leaving only the
            // part of the shadow outside the outline.
            transform.clipPath(path, ClipOp.Difference)
            drawLayer(layer)
        } finally {
            canvas.restore()

            size = restoreSize
        }
    }
}
