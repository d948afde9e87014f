/*
 * Pairs a plain title with styled description text for a tooltip.
 */
package com.torbenor.dronoblade_android.checklist_screen

import androidx.compose.ui.text.AnnotatedString

data class ToolTip(
    val title: String, val description: AnnotatedString
)
