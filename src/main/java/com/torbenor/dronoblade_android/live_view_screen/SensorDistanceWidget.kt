/*
 * Draws six sensor distances as a cross around a small red center dot, each number colored by
 * proximity. SensorDistancesWidget places up and down on the outer box edges and the other four
 * inside a fixed inner box, passing each to DistanceText. RedCircle needs the inner box's BoxScope
 * to center itself.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torbenor.core.distance_filter.CachedDistance
import com.torbenor.core.distance_filter.CachedDistances
import com.torbenor.libutils.format
import com.torbenor.ui_widgets.ui_common.OutlinedText

@Composable
fun SensorDistancesWidget(distances: CachedDistances?, modifier: Modifier = Modifier) {
    // This is the base size; front is drawn at double (40 sp) so the reading ahead stands out from
    // the other five.
    val fontSize = 20.sp
    Box(modifier = modifier.padding(5.dp), contentAlignment = Alignment.TopStart) {
        DistanceText(distances?.up, Modifier.align(Alignment.TopCenter), fontSize)
        // The fixed 150 by 180 dp box keeps left and right at a set spread from the center dot,
        // whatever size the outer modifier gives.
        Box(Modifier.align(Alignment.Center).size(width = 150.dp, height = 180.dp), contentAlignment = Alignment.TopStart) {
            DistanceText(distances?.left, Modifier.align(Alignment.CenterStart), fontSize)
            RedCircle()
            // Front and back stack in one column at the bottom center, with front above back.
            Column(Modifier.align(Alignment.BottomCenter), Arrangement.Top, Alignment.CenterHorizontally) {
                DistanceText(distances?.front, fontSize = fontSize * 2)
                DistanceText(distances?.back, fontSize = fontSize)
            }
            DistanceText(distances?.right, Modifier.align(Alignment.CenterEnd), fontSize)
        }
        DistanceText(distances?.down, Modifier.align(Alignment.BottomCenter), fontSize)
    }
}

/**
 * Shows "--" when either the distance or its value is null. Only the CachedDistance.Value variant
 * gets a proximity color; any other variant, such as CachedValue, still shows its number but in
 * gray.
 */
@Composable
fun DistanceText(distance: CachedDistance?, modifier: Modifier = Modifier, fontSize: TextUnit = TextUnit.Unspecified) {
    OutlinedText(
        text = distance?.value?.format(2) ?: "--",
        modifier = modifier,
        color = if (distance is CachedDistance.Value) colorForDistance(getProximityLevel(distance.value))
        else Color.Gray,
        fontSize = fontSize,
    )
}

/**
 * This is an extension on BoxScope so that align can center the 3 dp dot in the enclosing box.
 */
@Composable
fun BoxScope.RedCircle() {
    Canvas(Modifier.width(3.dp).height(3.dp).align(Alignment.Center)) { drawCircle(Color.Red) }
}

//PREVIEWS
@Preview
@Composable
fun SensorDistancesWidget_Preview(
    @PreviewParameter(SensorDistancesProvider::class)
    distances: CachedDistances?
) = SensorDistancesWidget(distances)
