package com.torbenor.dronoblade_android.settings.rtk_settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.torbenor.dronoblade_android.theme.primaryDark

// Content of the "Search Stations" text button
internal val searchStationsButtonContent: @Composable RowScope.() -> Unit = {
    Text("Search Stations", color = primaryDark)
}
