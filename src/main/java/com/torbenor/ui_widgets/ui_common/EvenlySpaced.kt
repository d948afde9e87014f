/*
 * Splits the space a parent offers evenly among children, as a row that shares the maximum width
 * or a column that shares the maximum height. Each composable remembers one MeasurePolicy. The
 * policy divides the available size by the child count, measures every child with fixed
 * constraints of exactly that slot size, and places the children one after another by index. Two
 * previews show a two-item row and a three-item column.
 */
package com.torbenor.ui_widgets.ui_common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

@Composable
fun EvenlySpacedRow(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // define how will horizontal elements be measured and how will they be positioned
    val measurePolicy = remember {
        // Integer division drops the remainder, so a maxWidth of 1000 with 3 children gives slots
        // of 333 and leaves 1 px empty at the end.
        MeasurePolicy { measurables, constraints ->
            // how much is available
            val itemWidth = constraints.maxWidth / measurables.size

            // define dimensions for all elements
            val itemConstraints = Constraints.fixed(
                width = itemWidth,
                height = constraints.maxHeight
            )

            // measure children inside Layout
            // then transform into Placeable objects to be placed with .placeRelative
            val placeables = measurables.map { measurable ->
                measurable.measure(itemConstraints)
            }

            // The row always reports the full maximum size it was offered, whatever its children
            // would prefer, so it fills its parent in both directions.
            layout(
                width = constraints.maxWidth,
                height = constraints.maxHeight
            ) {
                // Each child goes at index times the slot width, for example 0, 333 and 666.
                // placeRelative mirrors x in right-to-left layouts, so there the first child sits
                // at the right edge.
                placeables.forEachIndexed { index, placeable ->
                    placeable.placeRelative(
                        x = index * itemConstraints.maxWidth,
                        y = 0
                    )
                }
            }
        }
    }

    // The policy captures nothing from the function, so remember with no keys can keep the same
    // instance across recompositions.
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy
    )
}

@Composable
fun EvenlySpacedColumn(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // define how will vertical elements be measured and how will they be positioned
    val measurePolicy = remember {
        // This mirrors the row along the other axis: a maxHeight of 600 with 3 children gives
        // slots of 200 at y 0, 200 and 400.
        MeasurePolicy { measurables, constraints ->
            val itemHeight = constraints.maxHeight / measurables.size
            // Because the width is fixed, every child is stretched or squeezed to the column's
            // full width, whatever its own size modifiers ask for.
            val itemConstraints = Constraints.fixed(
                width = constraints.maxWidth,
                height = itemHeight
            )

            val placeables = measurables.map { measurable ->
                measurable.measure(itemConstraints)
            }

            layout(
                width = constraints.maxWidth,
                height = constraints.maxHeight
            ) {
                placeables.forEachIndexed { index, placeable ->
                    placeable.placeRelative(
                        x = 0,
                        y = index * itemConstraints.maxHeight
                    )
                }
            }
        }
    }

    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = measurePolicy
    )
}

@Preview(showBackground = true)
@Composable
fun EvenlySpacedRow_Preview() {
    // The padding is applied outside the Layout, so the policy divides the width left after
    // removing 20 dp between the two boxes.
    EvenlySpacedRow(
        modifier = Modifier
            .padding(horizontal = 10.dp, 0.dp)
    ) {
        // fillMaxHeight has no extra effect here, because the fixed constraints already force the
        // box to the slot's height.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Red)
        ) {
            Text(
                text = "Ukraine",
                fontFamily = instructionFontFamily,
                fontStyle = FontStyle.Italic,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp)
            )
        }

        Box(
            modifier = Modifier
                .fillMaxHeight()
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Green)
        ) {
            Text(
                text = "Poland",
                fontFamily = instructionFontFamily,
                fontStyle = FontStyle.Italic,
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp)
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun EvenlySpacedColumn_Preview() {
    // Each of the three boxes gets a third of the column's maximum height and its full width.
    EvenlySpacedColumn {
        Box(
            modifier = Modifier.fillMaxHeight()
        ) {
            Text(
                text = "One",
                modifier = Modifier.padding(5.dp)
            )
        }

        Box(
            modifier = Modifier.fillMaxHeight()
        ) {
            Text(
                text = "Two",
                modifier = Modifier.padding(5.dp)
            )
        }

        Box(
            modifier = Modifier.fillMaxHeight()
        ) {
            Text(
                text = "Three",
                modifier = Modifier.padding(5.dp)
            )
        }
    }
}
