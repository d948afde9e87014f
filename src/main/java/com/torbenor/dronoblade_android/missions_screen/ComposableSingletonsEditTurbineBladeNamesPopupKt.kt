/*
 * Holds one composable lambda that renders EditBladesNameButton for a fixed sample turbine with a
 * callback that discards its three arguments.
 */
package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.runtime.Composable
import com.torbenor.core.database.TurbineEntity

/** Sample `EditBladesNameButton` for a test turbine. */
val editBladesNameButtonPreview: @Composable () -> Unit = @Composable {
    // Arguments are positional, so their order must follow TurbineEntity's constructor.
    val turbine = TurbineEntity(
        1,
        1,
        "TurbineTest",
        "Farm T",
        false,
        40.0,
        50.0,
        "A-1",
        "B-2",
        "C-3",
    )
    EditBladesNameButton(turbine, { _, _, _ -> })
}
