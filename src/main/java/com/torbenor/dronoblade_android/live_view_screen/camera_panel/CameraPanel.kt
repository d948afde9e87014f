/*
 * Renders a camera status panel that always shows a histogram and, when tapped, widens and reveals
 * exposure-step controls plus an ISO, aperture and shutter readout. The view-model overload
 * collects the view model's flows into Compose state and hands plain values to the stateless
 * overload, which keeps only the expanded/collapsed flag locally. That flag drives one transition
 * animating width and offset, and also toggles the two AnimatedVisibility blocks, so size and
 * content change together on each click.
 */
package com.torbenor.dronoblade_android.live_view_screen.camera_panel

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.torbenor.core.image_processing.Exposure
import com.torbenor.core.image_processing.Histogram
import com.torbenor.droneinterface.ExposureParameters
import com.torbenor.dronoblade_android.live_view_screen.photo_panel.HistogramView
import kotlin.math.exp
import kotlin.math.pow
import kotlin.math.roundToInt

@Composable
fun CameraPanel(
    vm: CameraPanelVM = viewModel(factory = CameraPanelVM.factory),
){
    val exposureIndex = vm.exposureIndex.collectAsState()
    val exposureParameters = vm.exposureParameters.collectAsState()
    // The histogram flows get a null initial value so the panel can compose before the first
    // histogram arrives; the other three are collected without one.
    val histogram = vm.histogramFlow.collectAsState(null)
    val histogramSegmentation = vm.histogramSegmentationFlow.collectAsState(null)
    val exposure = vm.exposure.collectAsState()

    // The stateless overload emits the UI and returns Unit; exposureIndex is passed by position as
    // the second argument.
    return CameraPanel(
        exposure = exposureParameters.value,
        exposureIndex.value,
        decreaseExposure = {vm.decreaseExposure()},
        increaseExposure = {vm.increaseExposure()},
        histogram = histogram.value,
        histogramSegmentation = histogramSegmentation.value,
        exposureCalculated = exposure.value
        )
}

@Composable
fun CameraPanel(
    exposure: ExposureParameters?,
    exposureIndex: Int?,
    decreaseExposure: () -> Unit,
    increaseExposure: () -> Unit,
    histogram: Histogram?,
    histogramSegmentation: Histogram?,
    exposureCalculated: Exposure?
){

    //region State
    var checked by remember { mutableStateOf(false) }
    val clickedColor = Color.White.copy(alpha=0.2f)
    //endRegion
    //region Animation1
    val transition = updateTransition(checked, label = "Checked indicator")
    // Width animates from 150dp collapsed to 275dp expanded over 250ms after a 50ms delay; with
    // aspectRatio(1.5f) the height follows, e.g. 150dp wide gives 100dp tall and 275dp gives about
    // 183dp.
    val width by transition.animateDp(
        transitionSpec = { tween(durationMillis = 250, easing = LinearOutSlowInEasing, delayMillis = 50) },
        label = "size"
    ) { state ->
        if (state) 275.dp else 150.dp
    }

    // Expanding moves the box from -25dp to -89dp, 64dp further left, while the width grows by
    // 125dp.
    val offset by transition.animateDp(
        transitionSpec = { tween(durationMillis = 250, easing = LinearOutSlowInEasing, delayMillis = 50) },
        label = "offset"
    ) { state ->
        if (state) (-89).dp else (-25).dp
    }
    // requiredWidth ignores the parent's width limits so the animated width is kept. Because
    // clickable comes after clip, its indication stays inside the rounded shape, and each click
    // flips the flag that drives all the animations.
    val modifier2 = Modifier
        .requiredWidth(width)
        .offset(x = offset)
        .aspectRatio(1.5f)
        .background(clickedColor, RoundedCornerShape(14.dp))
        .clip(RoundedCornerShape(14.dp))
        .border(BorderStroke(1.dp, Color.Black), RoundedCornerShape(14.dp))
        .clickable(onClick = {checked = !checked})
    //endRegion

    //region Content
    Box(modifier = modifier2) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            // The step controls appear only while expanded.
            AnimatedVisibility(visible = checked){
                ExposureControl(exposureIndex, decreaseExposure, increaseExposure)
            }
            // weight(1f) gives the histogram whatever height the column has left after the two
            // animated rows, so it shrinks as they appear.
            HistogramView(
                histogram,
                histogramSegmentation,
                exposureCalculated,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(1.dp)
            )
            AnimatedVisibility(visible = checked){
                Row(
                    modifier = Modifier
                        .width(250.dp)
                        .height(25.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                )
                {
                    // With a null exposure, toString on the null value yields the text "null"
                    // rather than an empty field.
                    TextTypo("ISO", exposure?.ISO.toString(), modifier = Modifier.weight(1f))

                    TextTypo("A", "f/" + exposure?.aperture.toString(), modifier = Modifier.weight(1f))

                    // The shutter speed is a duration in seconds that is inverted and rounded for
                    // a 1/x display, e.g. 1/1000.0 becomes 1000.0, rounds to 1000 and shows
                    // "1/1000"; a null value shows "1/null".
                    TextTypo("S", "1/" + exposure?.shutterSpeed?.let { 1.0/it }?.roundToInt().toString(), modifier = Modifier.weight(1f))

                }
            }
        }
    }
    //endregion
}

@Composable
fun TextTypo(parameter: String, value: String, modifier: Modifier = Modifier) {
    Row(
        verticalAlignment = Alignment.Top,
        modifier = modifier.padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        Text("$parameter: ", fontWeight = FontWeight.Bold)
        Text(value)
    }
}
@Preview
@Composable
fun CameraPanel_Preview(){
    // The preview histogram has 26 bins shaped as exp(-((x-18)/8)^2), peaking at 1.0 at bin 18 and
    // falling to about 0.37 at bin 10.
    CameraPanel(
        ExposureParameters(1/1000.0, 2.8, 3600),
        4,
        {},
        {},
        Histogram(List(26) { x: Int -> exp(-((x - 18.0) / 8).pow(2)) }),
        null,
        Exposure(150.0)
    )
}
