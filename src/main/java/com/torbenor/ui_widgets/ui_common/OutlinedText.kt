/*
 * Draws text with an outline by stacking two Text layers in a Box, a stroked copy below and the
 * filled text above. Both layers get the same text, size, alignment and style, so their glyphs
 * line up.
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.foundation.layout.Box
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit

@Composable
fun OutlinedText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.onPrimary,
    fontSize: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    style: TextStyle = LocalTextStyle.current,
) {
    // Box draws later children over earlier ones, so the order of the two Text calls decides which
    // layer shows on top.
    Box(
        modifier = modifier
    ) {
        // Stroked copy drawn underneath the filled text to form the outline.
        Text(
            text = text,
            fontSize = fontSize,
            textAlign = textAlign,
            style = style.copy(
                drawStyle = Stroke(
                    width = 2f
                )
            ),
        )
        // This fill covers the inner half of the 2-pixel stroke centred on each glyph edge,
        // leaving roughly one pixel of outline; color applies only to this layer, so the outline
        // colour comes from style or the ambient content colour.
        Text(
            text = text,
            color = color,
            fontSize = fontSize,
            textAlign = textAlign,
            style = style,
        )
    }
}

/**
 * Renders red text with its outline in the IDE preview.
 */
@Composable
@Preview
fun OutlinedText_Preview() {
    OutlinedText(text = "1.2", color = Color.Red)
}
