/*
 * Ranks obstacle proximity in three ascending levels, each giving an optional highlight color.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.ui.graphics.Color
import com.torbenor.dronoblade_android.theme.errorColor
import com.torbenor.dronoblade_android.theme.warningColorDark

enum class ProximityLevel {
    OK, WARNING, DANGER;

    fun color(): Color? = when (this) {
        // OK gives no highlight color.
        OK -> null
        WARNING -> warningColorDark
        DANGER -> errorColor
    }
}
