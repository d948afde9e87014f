/*
 * Shows a tooltip's text in a dialog whose scrolling list is masked at the top and bottom by
 * gradients, so the text fades in and out at the edges instead of being cut off sharply.
 * InfoBubble stacks the LazyColumn and an indicator row inside a Box capped at 190dp. The list's
 * drawWithContent calls fadeInOutText, and the indicator reads the same LazyListState, so both
 * follow one scroll position. The preview joins several styled entries into one AnnotatedString so
 * the description grows taller than the dialog.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.torbenor.dronoblade_android.theme.description
import com.torbenor.dronoblade_android.theme.divider
import com.torbenor.dronoblade_android.theme.title
import com.torbenor.ui_widgets.ui_common.InformationAlertDialog

/**
 * Dialog which shows the title and the scrollable
 * description of a [ToolTip].
 */
@Composable
fun InfoBubble(toolTip: ToolTip, onDismiss: () -> Unit) {

    // Scroll state of the description list
    val scrollState: LazyListState = rememberLazyListState()

    InformationAlertDialog (
        title = toolTip.title,
        content = {
            Box(
                Modifier
                    .fillMaxWidth()
                    .heightIn(max = 190.dp),
                Alignment.TopStart
            ) {
                // The list is shifted up 10dp, and the fade positions in fadeInOutText (5dp to
                // 187.5dp) are set against the 190dp height cap above, so changing either one
                // means retuning the other.
                LazyColumn(
                    state = scrollState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .offset(0.dp, -(10.dp))
                        .graphicsLayer {
                            // requires compositing graphics layer to be using BlendMode
                            alpha = 0.99F
                        }
                        .drawWithContent {
                            fadeInOutText()
                        }
                ) {
                    item {

                    }

                    item {
                        Text(
                            text = toolTip.description,
                        )
                    }
                }

                // Show more text indicator
                Row (
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ){
                    ShowMoreTextIndicator(scrollState)
                }
            }
        },
        onDismissText = "OK",
        onConfirm = null,
        onConfirmText = null,
        onDismiss = { onDismiss() }
    )
}


@Composable
fun RowScope.ShowMoreTextIndicator(scrollState: LazyListState) {
    // Visible only while the list can still scroll forward, so it fades out once the end of the
    // description is reached.
    AnimatedVisibility(
        visible = scrollState.canScrollForward,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
    }
}

/**
 * Masks the content that is already drawn in two passes. Example: h is 35dp, so the top gradient
 * runs from 5dp to 13.75dp and the bottom one runs from 170dp to 187.5dp.
 */
fun ContentDrawScope.fadeInOutText() {
    val colors = listOf(Color.Transparent, Color.Black)

    val h = 35.dp.toPx()
    val y0 = 5.dp.toPx()
    val y1 = 170.dp.toPx()

    val top = Brush.verticalGradient(colors, startY = y0, endY = y0 + h/4)
    val bot = Brush.verticalGradient(colors, startY = y1, endY = y1 + h/2)

    // The content must be drawn first, because both rectangles blend against it as the
    // destination.
    drawContent()
    // DstIn keeps the content scaled by the brush's alpha. The gradient clamps to Transparent
    // above 5dp, so everything there is erased, and the text is fully visible below 13.75dp.
    drawRect(
        top, blendMode = BlendMode.DstIn
    )
    // DstOut keeps the content scaled by one minus the brush's alpha. The text fades from 170dp
    // and is erased below 187.5dp, where the gradient clamps to Black.
    drawRect(
        bot, blendMode = BlendMode.DstOut
    )
}


@Preview
@Composable
fun InfoBubble_Preview() {

    // The keys differ, so all five entries are kept; mapOf keeps only the last value for a
    // repeated key.
    val tooltipTexts = mapOf(
        "Drone has no coordinates" to
        "Ensure the drone can receive GPS coordinates. Try restarting the drone.",
        "Frone has no coordinates" to
        "Ensure the drone can receive GPS coordinates. Try restarting the drone.",
        "Grone has no coordinates" to
        "Ensure the drone can receive GPS coordinates. Try restarting the drone.",
        "Hrone has no coordinates" to
        "Ensure the drone can receive GPS coordinates. Try restarting the drone.",
        "Irone has no coordinates" to
        "Ensure the drone can receive GPS coordinates. Try restarting the drone."
    )


    // Each entry becomes its own styled string, and reduce then concatenates them in map order.
    // reduce throws on an empty collection, so the map must hold at least one entry.
    val tooltips = tooltipTexts.map {
        buildAnnotatedString {
            title { append(it.key) }
            description  { append(it.value)}
            divider()
        }
    }.reduce(
        operation = { acc: AnnotatedString, ts: AnnotatedString -> acc + ts }
    )

    Surface (
        Modifier
            .fillMaxHeight()
            .fillMaxWidth()
    ) {

        // The empty lambda makes dismissing do nothing in the preview.
        InfoBubble(ToolTip(title = "Information", description = tooltips), {})
    }
}
