/*
 * Renders a horizontal camera exposure control made of two italic labels, a minus button, a camera
 * icon, the current exposure value and a plus button. The caller owns the exposure state: the row
 * only shows the value it is given and forwards button taps to the two callbacks, so the number
 * changes only when the caller recomposes it with a new value. Both buttons come from one shared
 * composable, which picks the plus or minus icon from its flag. A preview renders the row with a
 * fixed value of 2 and empty callbacks.
 */
package com.torbenor.dronoblade_android.live_view_screen.camera_panel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.DronobladeTheme

@Composable
fun ExposureControl(
    exposure: Int?,
    decreaseExposure: () -> Unit,
    increaseExposure: () -> Unit
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    )
    {
        Text(text = "C1", fontStyle = FontStyle.Italic)

        ExposureButton(
            add = false,
            onClick = decreaseExposure
        )

        // A null content description marks this icon as decorative, so accessibility services skip
        // it.
        Image(
            modifier = Modifier
                .width(25.dp)
                .padding(5.dp),
            painter = painterResource(id = R.drawable.camera),
            contentDescription = null,
        )

        Text(
            modifier = Modifier
                .padding(end=5.dp)
                .width(20.dp),
            text = exposure?.toString() ?: "-",
            textAlign = TextAlign.Center
        )

        ExposureButton(
            add = true,
            onClick = increaseExposure
        )

        Text(text = "C2", fontStyle = FontStyle.Italic)
    }
}

@Composable
fun ExposureButton(
    add: Boolean,
    onClick: () -> Unit,
) {
    val iconRes = if (add) R.drawable.plus else R.drawable.minus

    // Size is applied before padding, so the 5 dp padding is taken from inside the 30 dp box, and
    // zero content padding leaves the icon room to fit.
    Button(
        onClick = onClick,
        modifier = Modifier
            .size(30.dp)
            .padding(5.dp),
        colors = ButtonDefaults.textButtonColors(backgroundColor = Color.White),
        contentPadding = PaddingValues(0.dp)
    ) {
        Image(
            modifier = Modifier
                .padding(5.dp),
            painter = painterResource(id = iconRes),
            contentDescription = null
        )
    }
}


@Preview
@Composable
fun ExposureControl_Preview() {
    DronobladeTheme {
        ExposureControl(
            exposure = 2,
            decreaseExposure = {},
            increaseExposure = {},
        )
    }
}
