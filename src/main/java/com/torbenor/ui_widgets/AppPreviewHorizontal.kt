/*
 * Preview annotation that shows a composable on an 800 by 480 dp landscape canvas.
 */
package com.torbenor.ui_widgets

import androidx.compose.ui.tooling.preview.Preview

@Preview(name = "Horizontal", widthDp = 800, heightDp = 480, showBackground = true)
@Retention(AnnotationRetention.RUNTIME)
annotation class AppPreviewHorizontal
