/*
 * Builds a fixed sample turbine list so TurbinesContent can be previewed without a database or
 * drone. It pairs three turbines with NOT_STARTED, STARTED and FINISHED, so every status is drawn,
 * and supplies a closest-turbine value of 74.0. All navigation callbacks are no-ops.
 */
package com.torbenor.dronoblade_android.turbines_screen

import androidx.compose.runtime.Composable
import com.torbenor.core.WithDistance
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.models.TurbineStatus

/**
 * The second entity passes null for two nullable numeric fields, and the third uses a long farm
 * name. The closest entry repeats the first pair exactly.
 */
internal val turbinesContentPreview: @Composable () -> Unit = {
    TurbinesContent(
        turbines = listOf(
            TurbineEntity(
                0,
                0,
                "WT01",
                "Farm 1",
                false,
                40.0,
                50.0,
                "A",
                "B",
                "C"
            ) to TurbineStatus.NOT_STARTED,
            TurbineEntity(0, 0, "E02", "Farm 1", true, null, null, "A", "B", "C") to TurbineStatus.STARTED,
            TurbineEntity(
                0,
                0,
                "WT03",
                "Farm with long name",
                true,
                8.8,
                9.9,
                "A",
                "B",
                "C"
            ) to TurbineStatus.FINISHED,
        ),
        closestTurbine = WithDistance(
            TurbineEntity(
                0,
                0,
                "WT01",
                "Farm 1",
                false,
                40.0,
                50.0,
                "A",
                "B",
                "C"
            ) to TurbineStatus.NOT_STARTED,
            74.0
        ),
        navigateToLoginScreen = {},
        navigateUp = {},
        navigateToNextScreen = {},
    )
}
