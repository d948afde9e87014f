package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.ui.graphics.Color

/**
 * Look of the START button for one overall checklist level.
 */
data class ButtonConfig(
    val enabled : Boolean,
    val textButton : String,
    val colorTextButton : Color,
    val colorButton : Color)
