/*
 * Corner shapes for the Material theme and for dialogs, plus a shared icon height so button icons
 * match row icons.
 */
package com.torbenor.dronoblade_android.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp

val Shapes = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)
val dialogShape = RoundedCornerShape(28.dp)

val rowIconHeight = 15.dp
val buttonIconHeight = rowIconHeight
