/*
 * Draws a row of equal-width outlined buttons, one per label, that works as a segmented selector.
 * Each segment's selected and disabled flags come from selectedIndex and from disabledItems at the
 * same position, and the private helpers below turn those flags into shape, border, background,
 * font weight and text color. Tapping an enabled segment reports its index through
 * onItemSelection. The control holds no selection state, so the caller must pass the new index
 * back in for the highlight to move.
 */
package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.secondaryDark

@Composable
fun SegmentedControl(
    items: List<String>,
    disabledItems: List<Boolean>,
    selectedIndex: Int?,
    cornerRadius: Int = 50,
    color: Int = R.color.black,
    onItemSelection: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        items.forEachIndexed { index, item ->
            val isSelected = selectedIndex != null && selectedIndex == index
            // disabledItems is read by position, so it must be at least as long as items, or this
            // throws IndexOutOfBoundsException.
            val isDisabled = disabledItems[index]

            // weight(1f) on every button splits the row width equally, whatever the label lengths.
            OutlinedButton(
                onClick = { onItemSelection(index) },
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp),
                enabled = !isDisabled,
                shape = getButtonShape(index, items, cornerRadius),
                border = getButtonBorder(color),
                colors = getButtonColors(isSelected, isDisabled)
            ) {
                SegmentedControlButtonContent(
                    text = item,
                    selected = isSelected,
                    disabled = isDisabled
                )
            }
        }
    }
}

@Composable
private fun SegmentedControlButtonContent(text: String, selected: Boolean, disabled: Boolean) {
    val fontWeight = getFontWeight(selected, disabled)
    val textColor = getTextColor(selected, disabled)
    val fontSize = 12.sp

    Text(
        text = text,
        color = textColor,
        fontSize = fontSize,
        fontWeight = fontWeight
    )
}

// Only the outer ends of the first and last segments are rounded.
@Composable
private fun getButtonShape(index: Int, items: List<String>, radius: Int): RoundedCornerShape {
    // With three items and radius 50, index 0 gets 50.dp start corners, index 1 is square, and
    // index 2 gets 50.dp end corners; a single item is rounded on all four, since index 0 is also
    // lastIndex.
    return RoundedCornerShape(
        topStart = if (index == 0) radius.dp else 0.dp,
        topEnd = if (index == items.lastIndex) radius.dp else 0.dp,
        bottomStart = if (index == 0) radius.dp else 0.dp,
        bottomEnd = if (index == items.lastIndex) radius.dp else 0.dp
    )
}

@Composable
private fun getButtonBorder(color: Int): BorderStroke {
    // The border takes the given color resource at 75% opacity.
    return BorderStroke(0.dp, colorResource(color).copy(alpha = 0.75f))
}

@Composable
private fun getButtonColors(selected: Boolean, disabled: Boolean): ButtonColors {
    // The disabled check comes first, so a disabled segment stays light gray even when it is the
    // selected index.
    return ButtonDefaults.outlinedButtonColors(
        backgroundColor = if (disabled) {
            Color.LightGray
        } else if (selected) {
            secondaryDark.copy(alpha = 0.7f)
        } else {
            Color.Transparent
        },

    )
}

/**
 * Disabled wins over selected here too, so only an enabled, selected segment is bold.
 */
private fun getFontWeight(selected: Boolean, disabled: Boolean): FontWeight {
    return if (disabled) {
        FontWeight.Normal
    } else if (selected) {
        FontWeight.Bold
    } else {
        FontWeight.Normal
    }
}

private fun getTextColor(selected: Boolean, disabled: Boolean): Color {
    // Disabled text is black at 40% opacity, which dims it against the gray background.
    return if (disabled) {
        Color.Black.copy(alpha = 0.4f)
    } else if (selected) {
        Color.DarkGray
    } else {
        Color.Black
    }
}
