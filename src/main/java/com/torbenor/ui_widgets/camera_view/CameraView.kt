/*
 * Hosts a StreamViewer inside Compose and wires it to the view model's renderer.
 */
package com.torbenor.ui_widgets.camera_view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun CameraView(
    viewModel: CameraViewVM,
    modifier: Modifier
) {
    val ctx = LocalContext.current

    // The factory runs only when the view is created, and there is no update block, so a later
    // viewModel argument is not picked up.
    AndroidView(
        factory = {
            StreamViewer(ctx, viewModel.renderer).apply {
                clipToOutline = true
            }
        },
        modifier = modifier,
    )
}
