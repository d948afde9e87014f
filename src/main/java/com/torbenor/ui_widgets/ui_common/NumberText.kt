/*
 * Shows a number as outlined text inside a caller-supplied format string, or a gray dash when it
 * is missing; the Double overload turns the number into text and passes it to the String overload,
 * which renders it through OutlinedText.
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import com.torbenor.libutils.format

@Composable
fun NumberText(
    value: Double?,
    format: String,
    modifier: Modifier = Modifier,
    numberOfDigits: Int = 2,
    textColor: Color = MaterialTheme.colors.onPrimary,
    textSize: TextUnit = TextUnit.Unspecified,
) {
    // The number is formatted to numberOfDigits by the libutils format extension; a null value
    // stays null here, so the String overload shows the gray dash.
    NumberText(
        value = value?.format(numberOfDigits),
        formatStr = format,
        modifier = modifier,
        textColor = textColor,
        textSize = textSize,
    )
}

/**
 * formatStr always receives a String argument, so it needs a string specifier such as "%s km"; a
 * numeric one like %d throws.
 */
@Composable
fun NumberText(
    value: String?,
    formatStr: String,
    modifier: Modifier = Modifier,
    textColor: Color = MaterialTheme.colors.onPrimary,
    textSize: TextUnit = TextUnit.Unspecified,
) {
    // A missing value is shown as "-" in gray.
    OutlinedText(
        text = String.format(formatStr, value ?: "-"),
        modifier = modifier,
        color = value?.let { textColor } ?: Color.Gray,
        fontSize = textSize,
    )
}
