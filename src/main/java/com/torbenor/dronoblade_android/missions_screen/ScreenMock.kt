/*
 * Supplies fixed sample data for previewing the missions screen: one turbine, its blade
 * orientation, three missions each paired with the orientation selection built from its own blade
 * names, and two creatable calculators. The second mission's top blade is "?", which
 * isBladeOrientationValid rejects, so the samples hold one mission without a usable orientation.
 * editBladeName accepts any edit and does nothing.
 */
package com.torbenor.dronoblade_android.missions_screen

import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.blade_orientation.BladeName
import com.torbenor.dronoblade_android.blade_orientation.BladePosition
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection
import java.util.GregorianCalendar

/** Sample data and no-op callbacks for the missions screen previews. */
object ScreenMock {
    val inspectedTurbine = TurbineEntity(0, 0, "WT01", "Farm 1", false, 41.0, 0.0, "A", "B", "C")

    val bladesOrientations: OrientationSelection? = OrientationSelection.bladeOrientationToOrientationSelection("A", "B", "C")

    /**
     * Each pair's index becomes the mission uid, so the missions get uids 0, 1 and 2; their left
     * and right blades stay B and C.
     */
    val missionsAndSelections = listOf(
        MissionStatus.NOT_STARTED to "A", MissionStatus.STARTED to "?", MissionStatus.FINISHED to "A"
    ).mapIndexed { uid, (status, topBlade) ->
        val mission = MissionEntity(
            uid, "pilot@missions.example", GregorianCalendar(2022, 11, 24).time, "3blades", emptyMap(),
            status, topBlade, "B", "C", CameraInfo.P1_35, MissionQuality.STD_QUALITY, 0
        )
        MissionsAndSelections(mission, OrientationSelection.bladeOrientationToOrientationSelection(topBlade, "B", "C"))
    }

    val creatableCalculators = listOf(mockCalculator("3blades", "Full blades"), mockCalculator("leftBladeFull", "Left - Full"))

    /**
     * Discards the edit, so the sample data never changes.
     */
    fun editBladeName(position: BladePosition, name: BladeName) {}

    /** A mission with a blade named "?" has no orientation yet. */
    fun isBladeOrientationValid(mission: MissionEntity): Boolean =
        listOf(mission.topBladeName, mission.leftBladeName, mission.rightBladeName).none { it == "?" }
}
