/*
 * Wraps each screen's own preview composable in a function that carries both the
 * AppPreviewHorizontal and AppPreviewVertical annotations. Each wrapper only delegates to one
 * screen preview, so a screen can be rendered under both preview setups without changing the
 * screen previews themselves.
 */
package com.torbenor.dronoblade_android

import androidx.compose.runtime.Composable
import com.torbenor.dronoblade_android.campaigns_screen.CampaignsScreen_Preview
import com.torbenor.dronoblade_android.live_view_screen.LeftPanel_Preview
import com.torbenor.dronoblade_android.login_screen.Login_Preview
import com.torbenor.dronoblade_android.missions_screen.MissionsScreen_Preview
import com.torbenor.dronoblade_android.missions_screen.NewMissionScreen_Preview
import com.torbenor.dronoblade_android.turbines_screen.TurbinesList_Preview
import com.torbenor.ui_widgets.AppPreviewHorizontal
import com.torbenor.ui_widgets.AppPreviewVertical

/**
 * A preview screen for every screen implementation.
 *
 */

@AppPreviewHorizontal
@AppPreviewVertical
@Composable
fun Login_AppPreview() {
    Login_Preview()
}

@AppPreviewHorizontal
@AppPreviewVertical
@Composable
fun Campaigns_AppPreview() {
    CampaignsScreen_Preview()
}

@AppPreviewHorizontal
@AppPreviewVertical
@Composable
fun Turbines_AppPreview() {
    TurbinesList_Preview()
}

@AppPreviewHorizontal
@AppPreviewVertical
@Composable
fun Missions_AppPreview() {
    MissionsScreen_Preview()
}

@AppPreviewHorizontal
@AppPreviewVertical
@Composable
fun NewMission_AppPreview() {
    NewMissionScreen_Preview()
}

@AppPreviewHorizontal
@AppPreviewVertical
@Composable
fun LiveView_AppPreview() {
    // The live view entry renders only the left panel's preview.
    LeftPanel_Preview()
}
