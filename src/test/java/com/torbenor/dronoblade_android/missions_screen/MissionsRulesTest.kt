/*
 * Checks how blade renaming and mission creation change the app database, without any UI. A
 * @Before step seeds one user, a blade campaign and turbine 7 with blades A, B and C. Each test
 * then inserts missions, calls the renaming or the view model's creation, and reads the rows back.
 * Missions are compared in uid order, so the first one inserted comes first.
 */
package com.torbenor.dronoblade_android.missions_screen

import com.torbenor.dronoblade_android.FreshAppState
import com.torbenor.core.CalculatorProvider
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.CampaignEntity
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.database.UserEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.core.repository.DroneRepository
import com.torbenor.dronoblade_android.blade_orientation.BladeName
import com.torbenor.dronoblade_android.blade_orientation.BladePosition
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection
import com.torbenor.dronoblade_android.droneManager
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the missions screen's jobs rest on: blade renaming and a new mission's parameters. */
@RunWith(RobolectricTestRunner::class)
class MissionsRulesTest {
    @get:Rule val fresh = FreshAppState()
    private val app = RuntimeEnvironment.getApplication()
    private val db = AppDatabase.get(app)
    /**
     * The uid is fixed, so missions and the renaming can reach the turbine without reading back
     * its insert.
     */
    private val turbineId = 7

    @Before
    fun turbineOfAPilotsBladeCampaign() = io {
        val userId = db.userDao().addUser(UserEntity(0, "pilot@torbenor.example", "a", "c", "r")).toInt()
        val campaignId = db.campaignDao().insert(CampaignEntity(0, userId, "101", "Serra Blades", Date(), InspectionKind.BLADES)).toInt()
        db.turbineDao().insert(TurbineEntity(turbineId, campaignId, "SE-01", "Serra", false, 41.0, 0.0, "A", "B", "C"))
    }

    private fun addMission(top: String, left: String, right: String) = io {
        db.missionDao().insert(MissionEntity(0, "pilot", Date(), "3blades", mapOf(), MissionStatus.NOT_STARTED, top, left, right,
            CameraInfo.H30T, MissionQuality.HIGH_QUALITY, turbineId))
    }

    private fun rename(position: BladePosition, name: String) = io {
        BladeName.editBladeName(position, BladeName(name), db.turbineDao().findById(turbineId), db.turbineDao(), db.missionDao())
    }

    /**
     * Gives each mission as [top, left, right] blade names, in insertion order.
     */
    private fun missions() = io { db.missionDao().getAll() }.sortedBy { it.uid }.map { listOf(it.topBladeName, it.leftBladeName, it.rightBladeName) }

    @Test
    fun bladeNamesAreRefusedWhenBlankTooLongOrTakenAndRenamedWithTheirMissions() {
        addMission("B", "C", "A")
        addMission("?", "?", "?")
        // Three refusals follow: a blank name, a 16-character one, and C, which the third blade
        // already has. After them the turbine still reads A, B, C.
        rename(BladePosition.LEFT, "  ")
        rename(BladePosition.LEFT, "Sixteen-letters!")
        rename(BladePosition.LEFT, "C")
        assertEquals(Triple("A", "B", "C"), io { db.turbineDao().findById(turbineId) }.bladeNames())

        // The second blade (index 1) is renamed on the turbine and wherever a mission names it.
        rename(BladePosition.LEFT, "Fifteen-letters")
        assertEquals(Triple("A", "Fifteen-letters", "C"), io { db.turbineDao().findById(turbineId) }.bladeNames())
        // The first mission had B on top, so it now carries the new 15-character name, while the
        // mission with "?" stays as it was.
        assertEquals(listOf(listOf("Fifteen-letters", "C", "A"), listOf("?", "?", "?")), missions())
    }

    @Test
    fun newMissionMergesDefaultsUserParametersAndTheDistanceOfCameraAndQuality() {
        val vm = MissionsVM(turbineId, app, DroneRepository(droneManager))
        val calculator = CalculatorProvider.getInstance(app).get("3blades")
        val orientation = OrientationSelection.bladeOrientationToOrientationSelection("B", "C", "A")
        val user = mapOf("flightDistance" to "12", "superpositionPct" to "55")
        // join waits for the insert launched by createMission before the rows are read.
        io { vm.createMission(calculator, user, CameraInfo.ONBOARD, MissionQuality.FAR_AWAY, null).join() }
        io { vm.createMission(calculator, user, CameraInfo.P1_50, MissionQuality.CUSTOM, orientation).join() }

        // The two rows are the two creations in call order. In the expected map later entries win:
        // the defaults, then the user's values, then flightDistance 7 from ONBOARD at FAR_AWAY,
        // which replaces the user's 12.
        val (standard, custom) = io { db.missionDao().getAll() }.sortedBy { it.uid }
        // The camera and quality decide the distance over the user's; every default is kept.
        assertEquals(calculator.defaultParameters + user + ("flightDistance" to "7"), standard.parameters)
        // A custom quality has no distance of its own: the user's stays.
        assertEquals("12", custom.parameters["flightDistance"])
        // The pilot is the seeded user's e-mail, not a value passed to createMission.
        assertEquals(listOf("pilot@torbenor.example", "pilot@torbenor.example"), listOf(standard.pilot, custom.pilot))
        // The first creation had no orientation and stores "?" for each blade; the second stores
        // B, C, A from the selection.
        assertEquals(listOf(listOf("?", "?", "?"), listOf("B", "C", "A")), missions())
    }
}
