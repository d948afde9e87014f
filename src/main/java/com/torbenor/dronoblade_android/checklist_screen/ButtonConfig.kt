package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.ui.graphics.Color

/**
 * The constructor is private, so instances cannot be built outside this class.
 */
data class ButtonConfig private constructor(
    val enabled : Boolean,
    val textButton : String,
    val colorTextButton : Color,
    val colorButton : Color)
