/*
 * Stateless Compose pieces for a settings screen: headings, label and value rows, switches, plus
 * and minus steppers, an RTK type selector, selectable text boxes and a vertical indicator line
 * with a bouncing bullet. Each composable gets its current value from the caller and reports taps
 * through callbacks, so no setting is held or changed here. SettingsButton reports a y position in
 * root coordinates when tapped, and VerticalLineWithBullet places its bullet from a y position
 * measured from the top of its own canvas. displayName turns underscore-separated constant names
 * into spaced, capitalised labels for the selector.
 */
package com.torbenor.dronoblade_android.settings

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Color.Companion.Black
import androidx.compose.ui.graphics.Color.Companion.Gray
import androidx.compose.ui.graphics.Color.Companion.LightGray
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.torbenor.droneinterface.RtkType
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.theme.primaryDark
import com.torbenor.dronoblade_android.theme.secondaryDark

import java.util.Locale

/**
 * Bottom-centres the bold heading in a full-width box, so the 20dp top padding sets the space
 * above it.
 */
@Composable
fun Title(text: String) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp, vertical = 20.dp),
        contentAlignment = Alignment.BottomCenter
    ){
        Text(text = text, modifier = Modifier, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}

/**
 * SpaceBetween pushes the value to the right edge, and the Spacer keeps at least 16dp between
 * label and value. Only the value is cut to one line with an ellipsis; the label can still wrap.
 */
@Composable
fun TextInformation(label: String, value: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = label,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        Spacer(Modifier.width(16.dp))
        Text(
            text = value,
            fontSize = 16.sp,
            fontWeight = FontWeight.Light,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * The enabled flag goes only to the switch, so a disabled row still shows its label in normal
 * style.
 */
@Composable
fun EditToggle(label: String, enabled: Boolean, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = label,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        MaterialSwitch(
            checked = checked, enabled = enabled, onCheckedChange = onCheckedChange
        )
    }
}

/**
 * Draws a stepper row but never changes the value itself: the minus and plus buttons only call
 * onDecrease and onIncrease, and the caller must pass back a new value.
 */
@Composable
fun EditValue(
    label: String,
    value: String?,
    suffix: String = "",
    onIncrease: () -> Unit,
    onDecrease: () -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = label,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
        Row(
            Modifier.padding(horizontal = 3.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.End
        ) {

            IconButton(
                onClick = onDecrease,
                modifier = Modifier.width(15.dp)
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.minus),
                    contentDescription = "decrease",
                )
            }
            // A null value shows as a placeholder, for example "... m" with suffix "m"; with the
            // default empty suffix a trailing space remains, as in "5 ". The fixed 50dp width
            // stops the buttons from moving when the text length changes.
            Text(
                text = "${value ?: "..."} $suffix",
                modifier = Modifier.width(50.dp),
                fontSize = 16.sp,
                fontWeight = FontWeight.Light,
                textAlign = TextAlign.Center
            )
            IconButton(
                onClick = onIncrease,
                modifier = Modifier.width(15.dp)
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.add),
                    contentDescription = "increase",
                )
            }
        }
    }
}

@Composable
fun SettingsButton(
    icon: Painter,
    onClick: (Float) -> Unit,
) {
    // Vertical center of the button in root coordinates, reported on click
    var indicatorPosY by remember { mutableStateOf(0f) }

    IconButton(
        onClick = {
            onClick(indicatorPosY)
        },
        modifier = Modifier
            .padding(horizontal = 5.dp, vertical = 10.dp)
            .onGloballyPositioned {
                // This runs after every layout pass, so a click sends the latest centre. Bounds
                // from y=100 to y=160 store 130. Before the first layout the value is still 0.
                indicatorPosY = it.boundsInRoot().center.y
            }
    ) {
        Icon(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.size(30.dp)
        )
    }
}

/**
 * Both values are pixels, not dp, because they are used directly as DrawScope stroke width and
 * radius.
 */
private const val LINE_WIDTH = 2f
private const val CIRCLE_RADIUS = 12f

/**
 * The spring target is CIRCLE_RADIUS above the given y, and the circle is drawn around that point,
 * so its bottom edge lands on bulletPosition. A bulletPosition of 130 puts the centre at 118, and
 * the circle spans 106 to 130. The low-bouncy spring makes the bullet overshoot slightly each time
 * the target changes.
 */
@Composable
fun VerticalLineWithBullet(bulletPosition: Float) {
    val animatedYPosition by animateFloatAsState(
        targetValue = bulletPosition - CIRCLE_RADIUS,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioLowBouncy,
            stiffness = Spring.StiffnessLow
        ),
        label = "bouncy animation bullet"
    )

    Canvas(
        modifier = Modifier
            .width(20.dp)
            .fillMaxHeight(),
        onDraw = {
            drawVerticalLineWithBullet(LINE_WIDTH, CIRCLE_RADIUS, animatedYPosition, this)
        }
    )
}

/**
 * The line spans the full canvas height at its horizontal centre. The circle is drawn after it, so
 * it covers the line where they meet.
 */
private fun drawVerticalLineWithBullet(lineWidth: Float, circleRadius: Float, bulletPosition: Float, drawScope: DrawScope) {
    val canvasHeight = drawScope.size.height
    val canvasWidth = drawScope.size.width
    val centerX = canvasWidth / 2

    drawScope.drawLine(
        color = Color.LightGray,
        start = Offset(x = centerX, y = 0f),
        end = Offset(x = centerX, y = canvasHeight),
        strokeWidth = lineWidth,

    )

    drawScope.drawCircle(
        color = primaryDark,
        radius = circleRadius,
        center = Offset(centerX, bulletPosition)
    )
}

/**
 * Builds a segmented control with one equal-width button (weight 1) per RtkType except UNKNOWN. If
 * selected is UNKNOWN, no button is highlighted.
 */
@Composable
fun SelectRTKType(selected: RtkType, onSelectionChanged: (RtkType) -> Unit){
    val selectedThemeColor = secondaryDark
    val neutralThemeColor = Color.Transparent

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        val filteredChoices = RtkType.entries.filter { it != RtkType.UNKNOWN }

        filteredChoices.forEachIndexed { index, type ->
            val isSelected = selected == type

            // The selected button's darker border would otherwise be partly covered by a later
            // neighbour drawn over the 1dp overlap.
            val z      = if (isSelected) 1f else 0f

            // Neighbouring buttons overlap by 1dp so their borders merge; the selected one is drawn on top
            val modifier = Modifier
                .offset(x = -1.dp * index, y = 0.dp)
                .zIndex(z)
                .weight(1f)

            // The when takes the first branch that matches, so with a single choice only its left
            // corners are rounded. With two or more, the outer ends are rounded and the inner
            // edges stay square so the borders join.
            val shape = when (index) {
                0          -> RoundedCornerShape(
                    topStart = 16.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 16.dp
                )

                filteredChoices.lastIndex -> RoundedCornerShape(
                    topStart = 0.dp, topEnd = 16.dp, bottomEnd = 16.dp, bottomStart = 0.dp
                )

                else               -> RoundedCornerShape(
                    topStart = 0.dp, topEnd = 0.dp, bottomEnd = 0.dp, bottomStart = 0.dp
                )
            }

            // Only the border alpha and background colour change with selection; width and shape
            // stay the same, so selecting a button does not shift the layout.
            OutlinedButton(
                onClick = { onSelectionChanged(type) },
                modifier = modifier,
                shape = shape,
                border = BorderStroke(
                    width = (1).dp,
                    color = if(isSelected) Gray else Gray.copy(alpha = 0.5f)
                ),
                colors = if(isSelected) {
                    ButtonDefaults.outlinedButtonColors(backgroundColor = selectedThemeColor)
                } else {
                    ButtonDefaults.outlinedButtonColors(backgroundColor = neutralThemeColor)
                }
            ) {
                // The constant's toString text is turned into a label, for example "SOME_VALUE"
                // becomes "Some Value".
                Text(type.toString().displayName(), color = Black, fontSize = 13.sp)
            }
        }
    }
}

/**
 * Unselected boxes shrink to 95% and spring back to full size when selected, so the chosen one
 * stands out.
 */
@Composable
fun ClickableBox(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val scaleFactor = if (selected) 1f else 0.95f
    // The medium-bouncy spring gives a short bump whenever the selection flips.
    val animatedScale by animateFloatAsState(
        targetValue = scaleFactor,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = Spring.StiffnessMediumLow
        ),
        label = "Bump Selection"
    )

    val buttonColors = ButtonDefaults.buttonColors(
        backgroundColor = if (selected) LightGray.copy(alpha = 0.3f) else Color.Transparent
    )

    val shape = RoundedCornerShape(16.dp)

    // The scale is applied after padding and fillMaxWidth, so it changes only how the box is
    // drawn, not its measured size. Neighbouring boxes therefore do not move during the animation.
    TextButton(
        onClick = onClick,
        colors = buttonColors,
        shape = shape,
        border = BorderStroke(width = 1.dp, color = LightGray.copy(alpha = 0.5f)),
        modifier = Modifier
            .padding(6.dp)
            .fillMaxWidth()
            .scale(animatedScale)
    )
    {
        Text(
            text = text,
            fontSize = 16.sp,
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Left
        )
    }
}

/**
 * Checked thumb and track both use the theme's secondary colour; unchecked and disabled colours
 * keep the Switch defaults.
 */
@Composable
fun MaterialSwitch(checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit) {

    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = MaterialTheme.colors.secondary,
            checkedTrackColor = MaterialTheme.colors.secondary,
        )
    )
}

/**
 * lowercase uses invariant rules, and titlecase uses Locale.ROOT, so the result does not depend on
 * the device language. Empty pieces from leading, trailing or doubled underscores are dropped:
 * "__AB_CD" gives "Ab Cd", and an empty string gives "".
 */
fun String.displayName(): String =
    lowercase()
        .split('_')
        .filter { it.isNotEmpty() }
        .joinToString(" ") { word ->
            word.replaceFirstChar { it.titlecase(Locale.ROOT) }
        }
