/*
 * Draws a four-bar signal icon and a label-plus-icon indicator for the top bar. A nullable quality
 * on a 0–100 scale picks the bar colour and how many bars are lit. SignalQualityIndicator places
 * bold white text beside the icon.
 */
package com.torbenor.dronoblade_android.live_view_screen.top_bar

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torbenor.ui_widgets.ui_common.ceil

@Composable
internal fun SignalQualityIcon(signalQuality: Double?) {
    // Null means no reading and gives gray. Values from 0 to 40 inclusive give red. Everything
    // else, including negative values, gives white.
    val color =
        when {
            signalQuality == null -> Color.Gray
            signalQuality in 0.0..40.0 -> Color.Red
            else -> Color.White
        }

    // The value is scaled to four bars: 20 gives 0.8 and 50 gives 2.0 before ceil is applied. Null
    // lights all four bars, but they are gray anyway.
    val qualityLevel = signalQuality?.let { ((it * 4) / 100).ceil() } ?: 4

    Canvas(
        modifier =
            Modifier
                .size(20.dp)
                .padding(1.dp),
    ) {
        val totalWidth = size.width
        val totalHeight = size.height
        val barCount = 4
        // With four bars the heights are a quarter, half, three quarters and the full canvas
        // height.
        val barHeights = (1..barCount).map { i -> totalHeight * i / barCount }

        barHeights.forEachIndexed { index, barHeight ->
            val barColor = if (index < qualityLevel) color else Color.Gray
            drawRoundRect(
                color = barColor,
                topLeft = Offset(index * totalWidth / barCount, totalHeight - barHeight),
                size = Size(totalWidth / 5, barHeight),
                cornerRadius = CornerRadius(3f, 3f),
            )
        }
    }
}

/**
 * The preview receives each value from SignalQualityProvider in turn.
 */
@Composable
fun SignalQualityIcon_Preview(
    @PreviewParameter(SignalQualityProvider::class) signalQuality: Double?,
) {
    SignalQualityIcon(signalQuality)
}

@Composable
internal fun SignalQualityIndicator(
    signalQuality: Double?,
    qualityText: String,
) {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = qualityText,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )

        // Padding of 4dp on every side gives an 8dp gap between the label and the icon.
        Spacer(modifier = Modifier.padding(4.dp))

        SignalQualityIcon(signalQuality)
    }
}
