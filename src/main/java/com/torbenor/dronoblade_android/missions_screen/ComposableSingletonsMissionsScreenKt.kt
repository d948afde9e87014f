package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.R
import java.util.GregorianCalendar

/** Sample `MissionsContent` for a tower inspection without missions. */
val towerMissionsContentPreview: @Composable () -> Unit = @Composable {
    // A single mock calculator is enough here because the mission list passed below is empty.
    val calculators = listOf(mockCalculator("3blades", "Full blades"))
    // Renders MissionsContent for a tower inspection with an empty mission list and fixed sample
    // inputs, and lays out a button content row with an add icon and a label. It also builds a
    // list of four missions that differ only in status and passes it to MissionsList. Every call
    // passes its arguments by position, so each one must match the order in the callee's parameter
    // list. All callbacks either ignore their arguments or return fixed values.
    MissionsContent(
        emptyList(),
        TurbineEntity(0, 0, "WT01", "Farm 1", true, 40.0, 50.0, "A", "B", "C"),
        calculators,
        { "Full blades" },
        InspectionKind.TOWER,
        false,
        false,
        null,
        MissionQuality.STD_QUALITY,
        { _, _ -> },
        { _ -> },
        { "" },
        null,
        { _, _, _, _, _ -> },
        { _, _ -> },
        { true },
        false,
        { _ -> },
        {},
        {},
        {},
    )
}

/** Add icon followed by the "New mission" label. */
val newMissionButtonContent: @Composable () -> Unit = @Composable {
    // Padding is 10 dp left and right and 2 dp top and bottom; the icon and text sit at the start
    // and are centred on the row's vertical axis.
    Row(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null contentDescription means accessibility services skip the icon and only read the
        // text beside it.
        Icon(
            painter = painterResource(R.drawable.add_24px),
            contentDescription = null,
        )
        Text(text = "New mission")
    }
}

/** Sample `MissionsList` with one mission per status. */
val missionsListPreview: @Composable () -> Unit = @Composable {
    // Ids run 0 to 3 and each entry has a different status: NOT_STARTED, STARTED, FINISHED,
    // ABORTED. Every other MissionEntity field is identical, and the second value of each
    // MissionsAndSelections is null.
    val missionEntities = listOf(
        MissionsAndSelections(
            MissionEntity(
                0, "pilot@missions.example", GregorianCalendar(2022, 11, 24).time,
                "3blades", emptyMap(),
                MissionStatus.NOT_STARTED, "A", "B", "C",
                CameraInfo.P1_35,
                MissionQuality.STD_QUALITY,
                0,
            ),
            null,
        ),
        MissionsAndSelections(
            MissionEntity(
                1, "pilot@missions.example", GregorianCalendar(2022, 11, 24).time,
                "3blades", emptyMap(),
                MissionStatus.STARTED, "A", "B", "C",
                CameraInfo.P1_35,
                MissionQuality.STD_QUALITY,
                0,
            ),
            null,
        ),
        MissionsAndSelections(
            MissionEntity(
                2, "pilot@missions.example", GregorianCalendar(2022, 11, 24).time,
                "3blades", emptyMap(),
                MissionStatus.FINISHED, "A", "B", "C",
                CameraInfo.P1_35,
                MissionQuality.STD_QUALITY,
                0,
            ),
            null,
        ),
        MissionsAndSelections(
            MissionEntity(
                3, "pilot@missions.example", GregorianCalendar(2022, 11, 24).time,
                "3blades", emptyMap(),
                MissionStatus.ABORTED, "A", "B", "C",
                CameraInfo.P1_35,
                MissionQuality.STD_QUALITY,
                0,
            ),
            null,
        ),
    )
    // The same sample turbine values appear in the tower preview above.
    val turbine = TurbineEntity(0, 0, "WT01", "Farm 1", true, 40.0, 50.0, "A", "B", "C")
    // The label lambda always returns "Full blades" and the predicate always returns true. The two
    // handlers that take two arguments ignore them.
    MissionsList(
        missionEntities,
        { "Full blades" },
        { true },
        { },
        turbine,
        InspectionKind.BLADES,
        { _, _ -> },
        { _, _ -> },
    )
}
