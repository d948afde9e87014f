/*
 * Wraps Compose content in MaterialTheme and applies the shared Typography and Shapes. It picks
 * the dark or light palette from the system setting unless the caller passes darkTheme.
 */
package com.torbenor.dronoblade_android.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

private val DarkColorPalette = darkColors(
    primary = primaryDark,
    primaryVariant = primaryLight,
    secondary = secondaryLight
)

/**
 * Unlike the dark palette, this one uses the darker secondary and sets onPrimary to white, while
 * the dark palette keeps the library's default on-colors.
 */
private val LightColorPalette = lightColors(
    primary = primaryDark,
    primaryVariant = primaryLight,
    secondary = secondaryDark,
    onPrimary = primaryText,
)

@Composable
fun DronobladeTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable() () -> Unit,
) {
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }
    MaterialTheme(
        colors = colors,
        typography = Typography,
        shapes = Shapes,
        content = content,
    )
}
