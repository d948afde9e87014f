/*
 * Fixed ARGB color constants, all fully opaque, used by the Material palettes in the theme and by
 * the code span style.
 */
package com.torbenor.dronoblade_android.theme

import androidx.compose.ui.graphics.Color

val primaryLight = Color(0xFF572723)
val primaryDark = Color(0xFF812624)
val secondary = Color(0xFFFFE0B2)
val secondaryLight = Color(0xFFFF8E00)
val secondaryDark = Color(0xFFCFA53B)
/**
 * Both text colors are the same opaque white.
 */
val primaryText = Color(0xFFFFFFFF)
val secondaryText = Color(0xFFFFFFFF)
val okColor = Color(0xff1b9f47)
val warningColorDark = Color(0xffff9800)
val warningColorLight = Color(0xffffbe00)
val errorColor = Color(0xffff0000)
val infoColor = Color(0xFF2980B9)
