/*
 * Renders a side panel where the user stores one keypoint per required name and then starts a
 * mission. KeypointsPanel checks whether every required name has a stored Keypoint and uses that
 * to enable the start button. KeypointButtons builds one row per required name, pairing it with
 * the matching Keypoint if one exists. Each row keeps its own delete-confirmation flag, which
 * switches the card between storing on tap and showing a confirm overlay. Stored keypoints live
 * with the caller; this code only reports the chosen name through storeKp or deleteKp.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.DronobladeTheme
import com.torbenor.dronoblade_android.theme.buttonIconHeight
import com.torbenor.dronoblade_android.theme.primaryDark
import com.torbenor.dronoblade_android.theme.primaryText
import com.torbenor.dronoblade_android.theme.secondaryDark
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libutils.format

private val KEYPOINT_BUTTON_SHAPE  = RoundedCornerShape(10.dp)
private val KEYPOINT_BUTTON_WIDTH  = 100.dp

@Composable
fun KeypointsPanel(
    requiredKeypoints: List<String>,
    keypoints: List<Keypoint>,
    highlightedKeypoint: Int?,
    storeKp: (String) -> Unit,
    deleteKp: (String) -> Unit,
    startMission: () -> Unit,
    modifier: Modifier = Modifier
) {
    // True only when each required name appears among the keypoint names; extra keypoints are
    // ignored, and an empty required list gives true. The name list is rebuilt for every required
    // name. Example: required ["KP1","KPD2"] with keypoints [KP1] gives false, so Start stays
    // disabled.
    val allTaken = requiredKeypoints.all { name -> keypoints.map { kp -> kp.name }.contains(name) }
    Column(
        modifier              = modifier.padding(12.dp),
        verticalArrangement   = Arrangement.SpaceBetween,
        horizontalAlignment   = Alignment.End
    ) {

        KeypointButtons(requiredKeypoints, keypoints, highlightedKeypoint, storeKp, deleteKp)

        // Fixed 10dp gap so that Start never touches the last card, even when SpaceBetween has no
        // spare height to share.
        Spacer(Modifier.size(width = 1.dp, height = 10.dp))

        StartButton(allTaken, startMission)

    }
}

// ── Column of keypoint triggers ─────────────────────────────────────────
@Composable
private fun KeypointButtons(
    requiredKeypoints: List<String>,
    keypoints: List<Keypoint>,
    highlightedKeypoint: Int?,
    storeKp: (String) -> Unit,
    deleteKp: (String) -> Unit
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The highlight is matched against the position in requiredKeypoints, not in keypoints; a
        // null highlight matches no row. If several keypoints share a name, find picks the first.
        requiredKeypoints.forEachIndexed { idx, name ->
            val takenKp = keypoints.find { it.name == name }
            KeypointWidget(
                name                = name,
                takenKp             = takenKp,
                isHighlighted       = idx == highlightedKeypoint,
                onStore             = { storeKp(name) },
                onDelete            = { deleteKp(name) }
            )
        }
    }
}

@Composable
private fun KeypointWidget(
    name: String,
    takenKp: Keypoint?,
    isHighlighted: Boolean,
    onStore: () -> Unit,
    onDelete: () -> Unit
) {
    // This state is remembered by call position inside the loop, not keyed by name, so it belongs
    // to the row slot and resets when the widget leaves composition.
    var confirmingDelete by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.height(40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier
            .width(30.dp)
            .fillMaxHeight(),
            contentAlignment = Alignment.Center
        )
        {
            // The icon also stays visible while confirming, so the cancel icon remains reachable
            // if the keypoint vanishes mid-confirmation. Otherwise the empty 30dp box still
            // reserves space so all cards stay aligned.
            if (takenKp != null || confirmingDelete) {
                // One tap target toggles both ways: the bin icon enters confirmation and the
                // cancel icon leaves it.
                IconButton(onClick = { confirmingDelete = !confirmingDelete }) {
                    Icon(
                        painter = painterResource(
                            when(confirmingDelete) {
                                false -> R.drawable.bin
                                true -> R.drawable.cancel
                            }
                        ),
                        contentDescription = "Deletion",
                        modifier = Modifier.size(24.dp),
                        tint = primaryDark
                    )
                }
            }
        }

        // The confirm callback clears the flag before deleting, so the row returns to its normal
        // state instead of keeping the overlay up after the keypoint is gone.
        KeypointCardContent(
            name              = name,
            takenKp           = takenKp,
            isHighlighted     = isHighlighted,
            confirmingDelete  = confirmingDelete,
            onStore           = onStore,
            onConfirmDelete   = { confirmingDelete = false; onDelete() }
        )
    }
}

// Card chrome: animates colors and switches tap target between store / no-op.
@Composable
private fun KeypointCardContent(
    name: String,
    takenKp: Keypoint?,
    isHighlighted: Boolean,
    confirmingDelete: Boolean,
    onStore: () -> Unit,
    onConfirmDelete: () -> Unit
) {
    // A single 300 ms tween is shared by the background and border animations so both colors
    // change in step.
    val animSpec = tween<Color>(300)

    val cardBg by animateColorAsState(
        targetValue = if (takenKp != null) primaryDark else Color.DarkGray.copy(alpha = 0.8f),
        animationSpec = animSpec,
        label = "cardBackground"
    )
    // Priority runs from taken, to highlighted, to gray. A taken card therefore shows its normal
    // border even when highlighted, and the highlight also drops while a delete is being
    // confirmed.
    val cardBorder by animateColorAsState(
        targetValue = when {
            takenKp != null -> primaryDark
            isHighlighted && !confirmingDelete -> secondaryDark
            else -> Color.DarkGray
        },
        animationSpec = animSpec,
        label = "cardBorder"
    )

    // Clipping comes before border and background so both follow the rounded shape, and the width
    // matches StartButton so the column lines up.
    Box(
        modifier = Modifier
            .width(KEYPOINT_BUTTON_WIDTH)
            .fillMaxHeight()
            .clip(KEYPOINT_BUTTON_SHAPE)
            .border(2.dp, cardBorder, KEYPOINT_BUTTON_SHAPE)
            .background(cardBg, KEYPOINT_BUTTON_SHAPE)
            .then(if (!confirmingDelete) Modifier.clickable(onClick = onStore) else Modifier)
    ) {
        Column(
            modifier            = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(name, color = primaryText, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            InfoRow(takenKp)
        }

        // Placed after the Column in the same Box, the overlay draws on top of the name and
        // telemetry and covers the card.
        ConfirmOverlay(confirmingDelete, onConfirmDelete)
    }
}

// Telemetry row shown inside a taken card. Empty strings when not taken.
@Composable
private fun InfoRow(takenKp: Keypoint?) {
    // Both values fall back to empty strings for an untaken card, so the two Text elements stay in
    // the layout and the name keeps the same position whether or not a keypoint is stored.
    val distanceStr = takenKp?.let { format(it.frontDistanceToObstacle, 1) + "m" } ?: ""
    val yawStr      = takenKp?.let { format(it.yaw, 1) + "°" } ?: ""

    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text      = distanceStr,
            color     = primaryText,
            fontSize  = 8.sp
        )
        Text(
            text      = yawStr,
            color     = primaryText,
            fontSize  = 8.sp
        )
    }
}

@Composable
private fun ConfirmOverlay(confirmingDelete: Boolean, onConfirm: () -> Unit){
    // The overlay expands in horizontally and fades out, each over 300 ms, matching the card color
    // timing.
    AnimatedVisibility(
        visible = confirmingDelete,
        enter = expandHorizontally(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(300))
    ) {
        // The overlay fills the whole card and carries its own click handler, so a tap anywhere on
        // the card confirms the delete.
        Box(
            modifier            = Modifier
                .fillMaxHeight()
                .fillMaxWidth()
                .clip(KEYPOINT_BUTTON_SHAPE)
                .background(primaryDark)
                .clickable(onClick = onConfirm),
            contentAlignment    = Alignment.Center
        ) {
            Text(
                "Confirm",
                color      = primaryText,
                fontSize   = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign  = TextAlign.Center,
                maxLines   = 1
            )
        }
    }
}

// ── Start button ────────────────────────────────────────────────────────
@Composable
private fun StartButton(
    enabled: Boolean,
    startMission: () -> Unit
) {
    // The button is enabled only when the panel found every required name taken; while disabled,
    // it ignores taps.
    Button(
        onClick  = startMission,
        modifier = Modifier.width(KEYPOINT_BUTTON_WIDTH),
        enabled  = enabled,
        shape    = RoundedCornerShape(10.dp)
    ) {
        Image(
            painter            = painterResource(R.drawable.play),
            contentDescription = "start",
            modifier           = Modifier.height(buttonIconHeight),
            colorFilter        = ColorFilter.tint(MaterialTheme.colors.onPrimary)
        )
        Text("Start", modifier = Modifier.padding(start = 10.dp))
    }
}

// ── Previews ────────────────────────────────────────────────────────────
@Preview
@Composable
private fun PreviewPartial() {
    // This preview shows a partly filled panel: KP1 is taken and KPD2 is not. KPD2 sits at index
    // 1, so it gets the highlighted border, and Start is disabled.
    val fakeKp = Keypoint("KP1", 0.0, 0.0, 30.0, 10.0, yaw = 45.0, 2.0)
    DronobladeTheme {
        KeypointsPanel(
            requiredKeypoints   = listOf("KP1", "KPD2"),
            keypoints           = listOf(fakeKp),
            highlightedKeypoint = 1,
            storeKp             = {},
            deleteKp            = {},
            startMission        = {},
        )
    }
}

@Preview
@Composable
private fun PreviewAllTaken() {
    // Neither required name equals "KP1", so both cards render as untaken, no row is highlighted,
    // and allTaken is false.
    val fakeKp = Keypoint("KP1", 200.0, 0.0, 11.0, 0.0, yaw = 45.0, 2.0)
    DronobladeTheme {
        KeypointsPanel(
            requiredKeypoints   = listOf("Keypoint 1", "KPD2"),
            keypoints           = listOf(fakeKp),
            highlightedKeypoint = null,
            storeKp             = {},
            deleteKp            = {},
            startMission        = {}
        )
    }
}
