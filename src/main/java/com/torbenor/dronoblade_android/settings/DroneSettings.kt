/*
 * Renders a drone settings panel as a centered, full-width column with a title, an obstacle-sensor
 * toggle and two stepped limits. It holds no state itself: values arrive as nullable parameters
 * and every change goes back out through the caller's callbacks.
 */
package com.torbenor.dronoblade_android.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun DroneSettings(
    maxHeightLimit: Int?,
    increaseMaxHeightLimit: () -> Unit,
    decreaseMaxHeightLimit: () -> Unit,
    distanceLimit: Int?,
    increaseDistanceLimit: () -> Unit,
    decreaseDistanceLimit: () -> Unit,
    obstacleSensorEnabled: Boolean?,
    onObstacleSensorChanged: (Boolean) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Title(text = "Drone Settings")
        // A null sensor state is passed on as enabled = false with checked = false, rather than as
        // a guessed value.
        EditToggle(
            label = "Obstacle Sensor",
            enabled = obstacleSensorEnabled != null,
            checked = obstacleSensorEnabled ?: false,
            onCheckedChange = onObstacleSensorChanged
        )
        // The safe call keeps a null limit as a null string, so it is never passed on as the text
        // "null".
        EditValue(
            label = "Max Altitude",
            value = maxHeightLimit?.toString(),
            onIncrease = increaseMaxHeightLimit,
            onDecrease = decreaseMaxHeightLimit
        )
        EditValue(
            label = "Max Distance",
            value = distanceLimit?.toString(),
            onIncrease = increaseDistanceLimit,
            onDecrease = decreaseDistanceLimit
        )
    }
}
