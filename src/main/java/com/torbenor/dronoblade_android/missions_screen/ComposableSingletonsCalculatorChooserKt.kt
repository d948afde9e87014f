/*
 * Holds composable lambda values that render the two calculator choosers with fixed mock
 * calculators, a selected index of 0 and a click handler that does nothing. Each calculator comes
 * from mockCalculator, which takes an id string and a display label, so the lists can be edited
 * without building a full TrajectoryCalculator.
 */
package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.runtime.Composable

/** Sample `CalculatorChooser` with three mock calculators. */
val calculatorChooserPreview: @Composable () -> Unit = @Composable {
    val list = listOf(
        mockCalculator("3blades", "Full blades"),
        mockCalculator("twoPts", "Two points"),
        mockCalculator("mat4faces", "Tower full"),
    )
    // selectedIndex 0 points at the first entry of list, and onClick ignores its single argument.
    CalculatorChooser(
        calculators = list,
        selectedIndex = 0,
        onClick = { _ -> },
    )
}

/** Sample `CalculatorChooserBlades` with full and per-blade mock calculators. */
val calculatorChooserBladesPreview: @Composable () -> Unit = @Composable {
    // Eighteen entries: two whole-turbine ids, one for left and right together, then five per
    // blade for right, left and top, in that order.
    val list = listOf(
        mockCalculator("3blades", "Full blades"),
        mockCalculator("3blades4pts", "Full scan 4pts"),
        mockCalculator("leftRightFull", "Left & Right"),
        mockCalculator("rightBladeFull", "Right - Full"),
        mockCalculator("rightBladeLE", "Right - LE"),
        mockCalculator("rightBladeTE", "Right - TE"),
        mockCalculator("rightBladePS", "Right - PS"),
        mockCalculator("rightBladeSS", "Right - SS"),
        mockCalculator("leftBladeFull", "Left - Full"),
        mockCalculator("leftBladeLE", "Left - LE"),
        mockCalculator("leftBladeTE", "Left - TE"),
        mockCalculator("leftBladePS", "Left - PS"),
        mockCalculator("leftBladeSS", "Left - SS"),
        mockCalculator("topBladeFull", "Top - Full"),
        mockCalculator("topBladeLE", "Top - LE"),
        mockCalculator("topBladeTE", "Top - TE"),
        mockCalculator("topBladePS", "Top - PS"),
        mockCalculator("topBladeSS", "Top - SS"),
    )
    // Same fixed index and no-op handler as the plain chooser above, so only the longer list
    // differs.
    CalculatorChooserBlades(
        calculators = list,
        selectedIndex = 0,
        onClick = { _ -> },
    )
}
