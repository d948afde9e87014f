package com.torbenor.dronoblade_android.settings.rtk_settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

// Content of the "Connect" button
internal val connectButtonContent: @Composable RowScope.() -> Unit = {
    Text("Connect")
}

// Hint shown about restarting the aircraft
internal val restartAircraftHint: @Composable () -> Unit = {
    Text("Restart aircraft after switching RTK services")
}
