/*
 * Meta-annotation that previews a composable in night UI mode with a background drawn behind.
 */
package com.torbenor.ui_widgets

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

@Preview(name = "Dark", uiMode = Configuration.UI_MODE_NIGHT_YES, showBackground = true)
@Retention(AnnotationRetention.RUNTIME)
annotation class AppPreviewDark
