/*
 * Runs the missions screen inside MainActivity against the StandInServer, driving it with Compose
 * test actions. It checks the outcome in the database, the global settings and the navigation
 * arguments. The rule orders make the fresh app state outermost, then the server, then the
 * activity, so the app starts on clean data with the server already up. The helpers reread the
 * turbine and all missions on every call, so each check sees the rows the screen has just written.
 */
package com.torbenor.dronoblade_android.missions_screen

import com.torbenor.dronoblade_android.FreshAppState
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.hasSetTextAction
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.MainActivity
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.droneinterface.getLastSeen
import com.torbenor.libcnsservers.StandInServer
import java.util.Date
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The missions screen's jobs, from the app's start through campaigns and turbines. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class MissionsScreenTest {
    @get:Rule(order = -1) val fresh = FreshAppState()
    @get:Rule(order = 0) val server = StandInServer()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Rereads the turbine from the signed-in user's campaign named Serra Blades 2027, so edits
     * made by the screen show up. It fails if no user id is cached or if either name is absent.
     */
    private fun turbine(name: String = "SE-01"): TurbineEntity = compose.db.let { db ->
        val userId = GlobalSettings.get(compose.activity.application).cachedUserId!!
        io { db.userDao().getCampaigns(userId).first { it.name == "Serra Blades 2027" }.let { c -> db.campaignDao().getTurbines(c.uid) }.first { it.name == name } }
    }

    private fun missions() = compose.db.let { db -> io { db.missionDao().getAll() } }

    /**
     * Inserts a 3blades mission on SE-01; the blade names default to A, B and C.
     */
    private fun addMission(status: MissionStatus, top: String = "A", left: String = "B", right: String = "C") = (compose.db to turbine()).let { (db, turbine) ->
        io { db.missionDao().insert(MissionEntity(0, "pilot", Date(), "3blades", mapOf(), status, top, left, right,
            CameraInfo.H30T, MissionQuality.HIGH_QUALITY, turbine.uid)) }
    }

    @Test
    fun listShowsTheTurbinesMissionsAndOpensTheChecklistOfAnOpenableOne() {
        compose.openMissionsOf()
        addMission(MissionStatus.FINISHED)
        addMission(MissionStatus.NOT_STARTED, "?", "?", "?")
        compose.waitForText("Full blades", 2)
        // Blade campaign: an orientation icon per row, the unknown one for the "?" blades.
        assertEquals(2, compose.onAllNodesWithContentDescription("edit icon").fetchSemanticsNodes().size)
        assertEquals(2, compose.onAllNodesWithContentDescription("missionQuality").fetchSemanticsNodes().size)
        assertEquals(2, compose.onAllNodesWithContentDescription("CameraModel").fetchSemanticsNodes().size)
        // Both rows get quality, camera and orientation icons, but only one of the two shows a
        // status icon.
        assertEquals(1, compose.onAllNodesWithContentDescription("status").fetchSemanticsNodes().size)

        // The finished mission cannot be opened; the one not started opens the checklist.
        val (finished, notStarted) = missions().sortedBy { it.uid }
        // The first row is clicked as the finished mission. waitForIdle lets any navigation settle
        // before the destination is checked.
        compose.onAllNodesWithText("Full blades")[0].performClick()
        compose.waitForIdle()
        assertEquals(R.id.missionsFragment, compose.navController.currentDestination?.id)
        compose.onAllNodesWithText("Full blades")[1].performClick()
        compose.waitUntil(60_000) { compose.navController.currentDestination?.id == R.id.checklistFragment }
        val args = compose.navController.currentBackStackEntry!!.arguments!!
        // The checklist receives the mission's uid and its calculator id as navigation arguments.
        assertEquals(notStarted.uid, args.getInt("missionId"))
        assertEquals("3blades", args.getString("calculatorId"))
        // The two uids differ, so the missionId checked above could only belong to the mission not
        // started.
        assertFalse(finished.uid == notStarted.uid)
    }

    @Test
    fun newMissionIsStoredWithDefaultsUserChoicesAndFlightDistanceAndRemembered() {
        compose.openMissionsOf()
        compose.waitForText("You have no inspection mission")
        compose.clickAddButton()
        compose.waitForText("New mission")
        // Choosing Left and then LE selects the calculator stored as leftBladeLE.
        compose.onAllNodesWithText("Left")[0].performClick()
        compose.onNodeWithText("LE").performClick()
        compose.onNodeWithText("P1_35").performScrollTo().performClick()
        compose.onNodeWithText("HIGH_QUALITY").performScrollTo().performClick()
        // Not every blade has a position yet: creating waits for the orientation.
        compose.onAllNodesWithText("Top")[1].performScrollTo().performClick()
        compose.onNodeWithText("Missing information", substring = true).assertExists()
        compose.onNodeWithText("Create").assertIsNotEnabled()
        // Switching the form's only toggle lets Create go through without a full orientation, and
        // the mission is then stored with "?" for every blade.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("Create").performScrollTo().performClick()
        compose.waitForText("Left - LE")

        val mission = missions().single()
        assertEquals(MissionStatus.NOT_STARTED, mission.status)
        assertEquals("leftBladeLE", mission.calculatorId)
        assertEquals(CameraInfo.P1_35, mission.cameraInfo)
        assertEquals(MissionQuality.HIGH_QUALITY, mission.missionQuality)
        assertEquals(listOf("?", "?", "?"), listOf(mission.topBladeName, mission.leftBladeName, mission.rightBladeName))
        // The calculator's defaults, with the distance of P1 35 mm at high quality.
        assertEquals("6", mission.parameters["flightDistance"])
        // Besides the distance, the calculator's other defaults are kept.
        assertTrue(mission.parameters.keys.size > 1)
        val settings = GlobalSettings.get(compose.activity.application)
        // The chosen quality and camera are remembered in the global settings.
        assertEquals(MissionQuality.HIGH_QUALITY, io { settings.missionQualityFlow().first() })
        assertEquals(CameraInfo.P1_35, io { settings.cameraInfoFlow().first() })
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp")
    fun bladeOrientationIsSetAndBladesRenamedWithTheirMissions() {
        compose.openMissionsOf()
        addMission(MissionStatus.NOT_STARTED, "?", "?", "?")
        compose.waitForText("Full blades")
        compose.onNodeWithContentDescription("edit icon").performClick()
        compose.waitForText("Edit Blade Orientation")
        // Blades A, B and C, each with its Top/Left/Right control: A at the right, B at the top, C at the left.
        compose.onAllNodesWithText("Right")[0].performClick()
        compose.onAllNodesWithText("Top")[1].performClick()
        compose.onAllNodesWithText("Left")[2].performClick()
        // Edit saves the choice, which reads B, C, A when stored as (top, left, right).
        compose.onNodeWithText("Edit").performClick()
        val orientation = { missions().single().let { listOf(it.topBladeName, it.leftBladeName, it.rightBladeName) } }
        compose.waitUntil(60_000) { orientation() == listOf("B", "C", "A") }
        assertEquals(listOf("B", "C", "A"), orientation())

        // Renaming blade B renames it on the turbine and in its missions.
        compose.onNodeWithContentDescription("edit icon").performClick()
        compose.waitForText("Edit Blade Orientation")
        // Index 1 is the pencil of the second blade, B, and the IME action submits the new name.
        compose.onAllNodes(hasContentDescription("Edit blade name"))[1].performClick()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("North")
        compose.onNode(hasSetTextAction()).performImeAction()
        // B sits on top in this mission, so its topBladeName follows the rename.
        compose.waitUntil(60_000) { missions().single().topBladeName == "North" }
        assertEquals("North", turbine().secondBladeName())
    }

    @Test
    @Config(qualifiers = "w320dp-h480dp")
    fun turbineLocationIsEditedOnceFromTheDroneCoordinate() {
        compose.openMissionsOf()
        compose.onNodeWithContentDescription("editLocation").performClick()
        compose.waitForText("Turbine coordinates")
        // Before the drone is used, the dialog shows latitude 41.001200.
        compose.onNodeWithText("41.001200", substring = true).assertExists()
        compose.onNodeWithText("Use drone coordinate").performClick()
        // This is the aircraft's last seen position, read to compare against what the dialog
        // saves.
        val drone = droneManager.drone.getLastSeen()!!.attitude.getLastSeen()!!
        compose.waitForText("Drone position has been set.")

        // Slide the arrow to the end to validate.
        val dialog = compose.onAllNodes(isRoot())[1]
        // isRoot()[1] is the dialog's own window, apart from the activity's. The swipe runs across
        // it at the height of the Validate label, from 30 px inside its left edge to 5 px short of
        // its right edge.
        val y = compose.onNodeWithText("Validate").fetchSemanticsNode().boundsInRoot.center.y
        dialog.performTouchInput { swipe(Offset(left + 30f, y), Offset(right - 5f, y), durationMillis = 500) }
        // Waits until the turbine row is flagged as edited; only then are its coordinates
        // compared.
        compose.waitUntil(60_000) { turbine().isEdited }
        val edited = turbine()
        // To within 1e-5 degrees, about a metre, the saved coordinate matches the aircraft's.
        assertEquals(drone.latitudeInDegrees, edited.latitude!!, 1e-5)
        assertEquals(drone.longitudeInDegrees, edited.longitude!!, 1e-5)
        // Locked: the drone coordinate button is gone.
        compose.waitForText("Use drone coordinate", 0)
    }
}
