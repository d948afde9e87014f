/*
 * Text styles: a Material Typography that overrides only body1 and leaves other roles at library
 * defaults, plus standalone styles for row titles and italic dialog text.
 */
package com.torbenor.dronoblade_android.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val Typography = Typography(
    body1 = TextStyle(
        fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
    ),
)

/**
 * Not part of Typography, so callers must pass it explicitly.
 */
val rowTitle = TextStyle(fontFamily = FontFamily.Default,
        fontWeight = FontWeight.Bold,
        fontSize = 20.sp)

val dialogInformation = TextStyle(fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal,
        fontSize = 14.sp, fontStyle = FontStyle.Italic)
