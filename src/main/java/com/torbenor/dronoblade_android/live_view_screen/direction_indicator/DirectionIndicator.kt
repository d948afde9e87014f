/*
 * Draws a row with a direction arrow and, when a target direction exists, its distance, yaw and
 * pitch as numbers. DirectionIndicator passes the projection and the picture-taking flag to
 * DirectionArrow, and reads the displayed numbers from the same DirectionRepresentation. The
 * preview renders the null-target state.
 */
package com.torbenor.dronoblade_android.live_view_screen.direction_indicator

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.atan2

import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.libphysics.rad2deg
import com.torbenor.ui_widgets.ui_common.NumberText

@Composable
fun DirectionIndicator(
    targetDirection: DirectionIndicatorVM.DirectionRepresentation?,
    isTakingPicture: Boolean?,
    modifier: Modifier = Modifier
) {
    // SpaceAround spreads the arrow and the number column evenly across the full width.
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.CenterVertically) {
        DirectionArrow(projection = targetDirection?.projection, isTakingPicture)
        // apply resolves dist, yawInDegrees and pitchInDegrees against targetDirection; when it is
        // null the column is skipped and only the arrow slot remains.
        targetDirection?.apply {
            // IntrinsicSize.Max sizes the column to its widest child, so the inner row can spread
            // yaw and pitch across the width of the distance text.
            Column(modifier = Modifier.width(IntrinsicSize.Max)) {
                NumberText(
                    value = dist,
                    format = "%s m",
                    textColor = Color.White,
                    textSize = 20.sp
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // Yaw sits at the left edge and pitch at the right, both shown with zero
                    // decimal digits.
                    NumberText(
                        value = yawInDegrees,
                        format = "%s°",
                        numberOfDigits = 0,
                        textColor = Color.White,
                        textSize = 10.sp
                    )
                    NumberText(
                        value = pitchInDegrees,
                        format = "%s°",
                        numberOfDigits = 0,
                        textColor = Color.White,
                        textSize = 10.sp
                    )
                }
            }
        }
    }
}

@Composable
fun DirectionArrow(projection: Pair<Double, Double>?, isTakingPicture: Boolean?) {
    if (projection == null) {
        // Transparent placeholder keeps the layout stable without a direction
        Divider(Modifier.size(20.dp), Color.Transparent)
    } else {
        // atan2 takes the first component as its y argument, so the angle is measured from the
        // second axis toward the first: (0, 1) gives 0°, and (1, 0) gives 90°, a quarter turn
        // clockwise under rotate.
        val angle = rad2deg(atan2(projection.first, projection.second))
        Image(
            painterResource(R.drawable.up_long),
            contentDescription = null,
            modifier = Modifier
                .size(20.dp)
                .rotate(angle.toFloat()),
            colorFilter = if (isTakingPicture == true) {
                ColorFilter.tint(MaterialTheme.colors.secondary)
            } else {
                ColorFilter.tint(MaterialTheme.colors.primary)
            }
        )
    }
}


@Preview
@Composable
fun DirectionIndicator_Preview() {
    DronobladeTheme {
        // With a null target only the transparent placeholder is drawn.
        DirectionIndicator(targetDirection = null, isTakingPicture = false)
    }
}
