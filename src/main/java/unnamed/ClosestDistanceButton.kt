/*
 * Shows the closest-distance widget, and after a tap a distance visualization of the raw and
 * filtered distances. One remembered flag is flipped by each tap and cleared by the
 * visualization's callback.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.torbenor.core.distance_filter.Distances
import com.torbenor.droneinterface.SensorDistances
import com.torbenor.dronoblade_android.live_view_screen.bottom_bar.closest_distance.ClosestDistanceWidget
import com.torbenor.dronoblade_android.live_view_screen.bottom_bar.closest_distance.DistanceVisualization
import com.torbenor.dronoblade_android.theme.DronobladeTheme

@Composable
fun ClosestDistanceButton(rawDistances: SensorDistances?, filteredDistances: Distances?) {
    // remember keeps the flag across recompositions; without it the visualization would close on
    // every redraw.
    val visualize = remember { mutableStateOf(false) }
    ClosestDistanceWidget(
        rawDistances,
        Modifier.clickable { visualize.value = !visualize.value }
    )
    if (visualize.value) {
        // The trailing lambda sets the flag to false, so closing hides the visualization until the
        // next tap.
        DistanceVisualization(
            rawDistances,
            filteredDistances
        ) { visualize.value = false }
    }
}


@Preview
@Composable
fun ClosestDistanceButton_Preview() {
    DronobladeTheme {
        // Each of the 360 entries is 5 plus a value in [0, 1), so every preview reading lies from
        // 5 up to just under 6.
        val d1 = List(360) { 5 + Math.random() }
        val d2 = 2.4
        val d3 = 6.4
        val d4 = 3.4
        ClosestDistanceButton(
            SensorDistances(d1, null, d2),
            Distances(d3, null, null, d4, null, null)
        )
    }
}
