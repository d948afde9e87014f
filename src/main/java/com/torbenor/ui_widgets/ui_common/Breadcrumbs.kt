/*
 * Draws a one-line breadcrumb trail in which each parent label is followed by a right-angle arrow
 * and the last label ends the row. Breadcrumbs measures every label under the current text style
 * and compares the total with the width from BoxWithConstraints. If the trail reaches or exceeds
 * that width, only the last label is drawn. The arrow sizes declared at the top feed both the
 * width estimate and Arrow.
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.ui_widgets.R

private val arrowWidth = 35.dp
private val arrowHeight = 15.dp
private val arrowPadding = 10.dp

@Composable
fun Breadcrumbs(
    vararg breadcrumbs: String,
) {
    // With no labels there is nothing to draw, and last() below would throw on an empty array.
    if (breadcrumbs.isEmpty()) return
    val parents = breadcrumbs.dropLast(1)

    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    val textStyle = LocalTextStyle.current

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        val maxWidthInPx = with(density) { maxWidth.toPx() }
        // Each parent is charged the arrow width plus padding on both sides; at density 2, 35dp +
        // 2 × 10dp gives 110px.
        val arrowsSizeInPx = with(density) {
            (arrowWidth.toPx() + 2 * arrowPadding.toPx())
        }

        // For example, one 60px parent costs 170px, and with a 100px last label the total is
        // 270px, which fits a 300px row; a total of exactly 300px takes the last-label-only branch
        // because the test uses >=.
        val breadcrumbsSizeInPx = parents.map {
            textWidth(textMeasurer, textStyle, it) + arrowsSizeInPx
        }.sum()
        val lastBreadcrumb = breadcrumbs.last()
        val lastBreadcrumbSizeInPx = textWidth(textMeasurer, textStyle, lastBreadcrumb)
        // When the whole path doesn't fit, only the last breadcrumb is shown
        val needEllipsis = breadcrumbsSizeInPx + lastBreadcrumbSizeInPx >= maxWidthInPx

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (needEllipsis) {
                Text(breadcrumbs.last())
            } else {
                parents.forEach { breadcrumb ->
                    Text(breadcrumb, fontSize = textStyle.fontSize)
                    Arrow()
                }
                Text(
                    breadcrumbs.last(),
                    overflow = TextOverflow.Clip,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Lays the text out on a single line and returns its width in pixels for the fit test.
 */
private fun textWidth(
    textMeasurer: TextMeasurer,
    style: TextStyle,
    text: String
): Float = textMeasurer.measure(text, style, maxLines = 1).size.width.toFloat()

@Composable
private fun Arrow() {
    // The tint follows the surrounding content color so the arrow matches the text, and the
    // padding sits inside the fixed 35×15dp size.
    Image(
        painter = painterResource(id = R.drawable.angle_right),
        contentDescription = null,
        modifier = Modifier
            .size(arrowWidth, arrowHeight)
            .padding(vertical = 0.dp, horizontal = arrowPadding),
        colorFilter = ColorFilter.tint(LocalContentColor.current)
    )
}

@Preview
@Composable
fun Breadcrumbs_Preview() {
    // One parent plus a last label, so a single arrow is drawn.
    Breadcrumbs("Chemin de l'Arbre", "E2_12345_BLA")
}
