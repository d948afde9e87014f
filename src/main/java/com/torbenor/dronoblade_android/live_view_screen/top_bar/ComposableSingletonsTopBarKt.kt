/*
 * Holds composable lambdas for the top bar as single shared values. One lambda shows the
 * obstacle-avoidance warning text. The other renders TopBar with a serious-warning status, a PHOTO
 * camera mode, a CONNECTED RTK status and empty callbacks.
 */
package com.torbenor.dronoblade_android.live_view_screen.top_bar

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.torbenor.droneinterface.CameraMode
import com.torbenor.droneinterface.DeviceStatus
import com.torbenor.droneinterface.WarningLevel
import com.torbenor.droneinterface.iRtkManager

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsTopBarKt {
    internal val obstacleAvoidanceWarningText: @Composable () -> Unit =
        {
            Text(text = "Disabling obstacle sensor avoidance will remove automatic collision avoidance.")
        }

    /**
     * The long status message checks how TopBar lays out text that is too long to fit.
     */
    internal val longWarningTopBarPreview: @Composable () -> Unit =
        {
            TopBar(
                DeviceStatus("", WarningLevel.SERIOUS_WARNING, "Super long error which should scroll when it's tool long because that's how things work and I hope it doesn't force everything else out of the screen"),
                false,
                100.0,
                null,
                12.0,
                null,
                CameraMode.PHOTO,
                iRtkManager.RtkStatus.CONNECTED,
                {},
                false,
                {},
                {},
            )
        }
}
