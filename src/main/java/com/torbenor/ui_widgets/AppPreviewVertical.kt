/*
 * Preview annotation that shows a composable on a 480 by 800 dp portrait canvas.
 */
package com.torbenor.ui_widgets

import androidx.compose.ui.tooling.preview.Preview

@Preview(name = "Vertical", widthDp = 480, heightDp = 800, showBackground = true)
@Retention(AnnotationRetention.RUNTIME)
annotation class AppPreviewVertical
