/*
 * Builds one fixed LeftPanel composable from hand-made turbine, mission and direction data, so the
 * panel can be shown without live inputs. The lambda is created once inside the object, and the
 * callbacks passed at the end do nothing with their arguments.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.runtime.Composable
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.live_view_screen.direction_indicator.DirectionIndicatorVM
import java.util.GregorianCalendar
import kotlin.math.sqrt

object LeftPanelSingletons {
    val leftPanelPreview = @Composable {
        LeftPanel(
            DirectionIndicatorVM.DirectionRepresentation(
                Pair(
                    0.5,
                    sqrt(3.0) / 2,
                ), 13.0, 2.0, 0.0
            ),
            true,
            TurbineEntity(
                0,
                0,
                "WT01",
                "Farm 1",
                true,
                40.0,
                50.0,
                "A",
                "B",
                "C"
            ),
            MissionEntity(
                3,
                "user@example.com",
                GregorianCalendar(2022, 11, 24).time,
                "3blades",
                mapOf(),
                MissionStatus.ABORTED,
                "A",
                "B",
                "C",
                CameraInfo.P1_35,
                MissionQuality.STD_QUALITY,
                0,
            ),
            null,
            InspectionKind.BLADES,
            true,
            { _, _ -> },
            {},
        )
    }
}
