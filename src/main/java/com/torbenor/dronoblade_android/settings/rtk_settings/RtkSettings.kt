/*
 * Builds the Compose screen for RTK settings: a toggle that turns RTK on or off and, once it is on
 * and a type is known, a connection-type selector with a panel for that type. All status comes in
 * as parameters and every user action goes out through callbacks, so the only state held here is
 * UI-only: the restart-warning flag and the dot animations. RestartDronePopup watches the selected
 * type and warns after it changes. ButtonsRtk pairs a status label with a connect button, and the
 * searching and converging labels add a staggered three-dot bounce.
 */
package com.torbenor.dronoblade_android.settings.rtk_settings

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torbenor.droneinterface.NetworkManager
import com.torbenor.droneinterface.RtkType
import com.torbenor.droneinterface.StationManager
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.droneinterface.iRtkManager.RtkStatus
import com.torbenor.dronoblade_android.settings.EditToggle
import com.torbenor.dronoblade_android.settings.SelectRTKType
import com.torbenor.dronoblade_android.settings.Title
import com.torbenor.dronoblade_android.settings.displayName
import com.torbenor.dronoblade_android.theme.errorColor
import com.torbenor.dronoblade_android.theme.okColor
import com.torbenor.dronoblade_android.theme.warningColorLight
import com.torbenor.ui_widgets.ui_common.InformationAlertDialog

import kotlinx.coroutines.delay

@Composable
fun RtkSettings(
    onToggleRtk: (Boolean) -> Unit,
    rtkType: RtkType?,
    onSetRtkType: (RtkType) -> Unit,
    rtkStatus: iRtkManager.RtkStatus?,
    networkRtkSettings: NetworkManager.NetworkRtkSettings?,
    onConnectNetwork: (NetworkManager.NetworkRtkSettings) -> Unit,
    onSearchStations: () -> Unit,
    availableStations: List<StationManager.Station>?,
    connectedStation: StationManager.Station?,
    onConnectStation: (StationManager.Station) -> Unit
){
    // A null status is treated as unknown, not as off; any known status other than DISABLED (for
    // example SEARCHING, CONNECTED or an ERROR) counts as enabled.
    val isEnabled = rtkStatus != null && rtkStatus != RtkStatus.DISABLED
    // Called on every composition with the current type, outside the column, so the warning can
    // appear even when the panels below are hidden.
    RestartDronePopup(rtkType)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Title(text = "RTK Settings")

        // The toggle is greyed out while the status is null. The callback ignores the switch's new
        // value and requests the inverse of the derived state, so the displayed state follows only
        // the next status passed back in.
        EditToggle(
            label = "RTK Positioning",
            enabled = rtkStatus != null,
            checked = isEnabled,
            onCheckedChange = {
                if(rtkStatus != null) onToggleRtk(!isEnabled)
            }
        )

        // Both the selector and a type panel need RTK enabled and a non-null type. For UNKNOWN the
        // selector still shows, but nothing is drawn beneath it.
        if(isEnabled && rtkType != null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 5.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Connection Type", fontSize = 16.sp, fontWeight = FontWeight.Medium)
            }
            SelectRTKType(rtkType, onSetRtkType)

            when (rtkType) {
                RtkType.CUSTOM_NETWORK -> CustomNetworkPanel(isEnabled, rtkStatus, networkRtkSettings, onConnectNetwork)
                RtkType.MOBILE_STATION -> MobileStationPanel(isEnabled, availableStations, rtkStatus, connectedStation, onSearchStations, onConnectStation)
                RtkType.UNKNOWN -> {}
            }
        }


    }
}

@Composable
fun RestartDronePopup(rtkType: RtkType?) {
    // Both values are remembered, so they survive recomposition but reset when this composable
    // leaves the composition.
    var showDialog by remember { mutableStateOf(false) }
    var lastRtkType by remember { mutableStateOf<RtkType?>(null) }
    // Restarts whenever rtkType changes. The first run only records the type, because lastRtkType
    // starts null. Trace: null to CUSTOM_NETWORK shows no dialog, then CUSTOM_NETWORK to
    // MOBILE_STATION shows it. A change back from null likewise stays silent, because null was
    // recorded as the last type.
    LaunchedEffect(rtkType) { if(lastRtkType!=null) showDialog = true; lastRtkType = rtkType }
    if(showDialog) {
        // Dismissing clears only the flag; the recorded type is kept, so the dialog returns only
        // on the next type change.
        InformationAlertDialog(
            title = "Warning",
            content = restartAircraftHint,
            onDismissText = "OK",
            onDismiss = {
                showDialog = false
            }
        )
    }
}

@Composable
fun ButtonsRtk(enabled: Boolean, rtkStatus: iRtkManager.RtkStatus?, onConnectRtkSettings: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 5.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            // DISCONNECTED, DISABLED and null show no label. ERROR is matched with an is check
            // because it is a subtype that carries an error string.
            when (rtkStatus) {
                RtkStatus.DISCONNECTED, RtkStatus.DISABLED, null -> {}
                RtkStatus.CONNECTED -> ConnectedText()
                RtkStatus.SEARCHING -> SearchingText()
                RtkStatus.CONVERGING -> ConvergingText()
                is RtkStatus.ERROR -> FailedText(rtkStatus.error)
            }
        }
        // Whether the button can be pressed is decided entirely by the caller's enabled flag,
        // independent of the status shown beside it.
        Button(
            content = connectButtonContent,
            onClick = { onConnectRtkSettings() },
            enabled = enabled
        )
    }
}

@Composable
fun SearchingText(){
    // The trailing space in the text separates the word from the dots drawn after it.
    Text(
        text = "Searching ",
        color = warningColorLight,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
    LoadingAnimation()
}

@Composable
fun ConvergingText(){
    Text(
        text = "Converging ",
        color = warningColorLight,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
    LoadingAnimation()
}

@Composable
fun ConnectedText(){
    Text(
        modifier = Modifier.padding(end = 10.dp),
        text = "Connected",
        color = okColor,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium
    )
}

@Composable
fun FailedText(error: String?){
    // The fixed 200dp width with two ellipsized lines keeps a long error from pushing the connect
    // button off the row. A null error falls back to the generic text.
    Text(
        modifier = Modifier.width(200.dp).padding(end = 10.dp),
        text = error?.displayName() ?: "Connection Failed",
        color = errorColor,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
}

@Composable
fun LoadingAnimation(
    modifier: Modifier = Modifier,
    circleSize: Dp = 3.dp,
    circleColor: Color = warningColorLight,
    spaceBetween: Dp = 3.dp,
    travelDistance: Dp = 3.dp
) {
    // Each Animatable is remembered separately, so the list is rebuilt on every composition but
    // always holds the same three instances.
    val dots = listOf(
        remember { Animatable(0f) },
        remember { Animatable(0f) },
        remember { Animatable(0f) }
    )

    dots.forEachIndexed { index, animatable ->
        LaunchedEffect(animatable) {
            // Start offsets are 0, 100 and 200 ms. Each cycle lasts 1200 ms, so the offsets carry
            // into every repeat and the dots rise one after another.
            delay(index * 100L)
            animatable.animateTo(
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = keyframes {
                        // Each cycle rises to 1 by 300 ms, falls back to 0 by 600 ms, then stays
                        // at 0 until 1200 ms before restarting.
                        durationMillis = 1200
                        0f at 0 with LinearOutSlowInEasing
                        1f at 300 with LinearOutSlowInEasing
                        0f at 600 with LinearOutSlowInEasing
                        0f at 1200 with LinearOutSlowInEasing // pause
                    },
                    repeatMode = RepeatMode.Restart
                )
            )
        }
    }

    // The values are read during composition, so every animation frame recomposes this row with
    // fresh offsets.
    val dotAnims = dots.map { it.value }

    // translationY is in pixels, so the dp distance is converted with the current density; for
    // example 3.dp at density 2 gives 6 px.
    val travelPx = with(LocalDensity.current) { travelDistance.toPx() }

    Row(
        modifier = modifier.padding(end = 10.dp, bottom = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(spaceBetween),
        verticalAlignment = Alignment.Top
    ) {
        dotAnims.forEach { anim ->
            Box(
                modifier = Modifier
                    .size(circleSize)
                    .graphicsLayer {
                        // Negative Y moves the dot up: an animation value of 0.5 with travelPx 6
                        // lifts it 3 px, and a value of 1 lifts it the full distance.
                        translationY = -anim * travelPx
                    }
                    .background(circleColor, CircleShape)
            )
        }
    }
}
