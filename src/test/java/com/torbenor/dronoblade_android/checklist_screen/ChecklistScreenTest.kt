/*
 * Runs the app under Robolectric against StandInServer and StandInAircraft. It opens a new
 * mission's checklist and moves the aircraft, watching rows, overall level, START button and
 * navigation follow. The overall level is read from ChecklistVM's flow, and the button's colour
 * from a native-graphics render of the window. The aircraft object lives across tests, so an
 * @After hook puts it back at its start position. Waits and database access reuse the helpers of
 * the missions screen tests.
 */
package com.torbenor.dronoblade_android.checklist_screen

import com.torbenor.dronoblade_android.FreshAppState
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.MainActivity
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.missions_screen.db
import com.torbenor.dronoblade_android.missions_screen.io
import com.torbenor.dronoblade_android.missions_screen.navController
import com.torbenor.dronoblade_android.missions_screen.openMissionsOf
import com.torbenor.dronoblade_android.missions_screen.waitForText
import com.torbenor.libcnsservers.StandInServer
import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.v5.manager.StandInAircraft
import java.util.Date
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The checklist screen's job, from the app's start, with the DJI stand-in's aircraft. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChecklistScreenTest {
    /**
     * The lowest order makes this the outermost rule, so the singletons are cleared only after the
     * activity and server rules have finished.
     */
    @get:Rule(order = -1) val fresh = FreshAppState()
    @get:Rule(order = 0) val server = StandInServer()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val navHost get() = compose.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * The aircraft is moved during the test, so it is put back at its start position after each
     * test.
     */
    @After fun aircraftBackAtItsStart() = StandInAircraft.placeAt(LocationCoordinate2D(41.0, 0.0), 20)

    /** Opens the checklist of a new mission on SE-01, 149 m from the aircraft. */
    private fun openChecklist(): Int {
        // From the missions screen, inserts a NOT_STARTED mission on SE-01 of Serra Blades 2027
        // for the signed-in user.
        compose.openMissionsOf()
        val userId = GlobalSettings.get(compose.activity.application).cachedUserId!!
        val db = compose.db
        io {
            val campaign = db.userDao().getCampaigns(userId).first { it.name == "Serra Blades 2027" }
            val turbine = db.campaignDao().getTurbines(campaign.uid).first { it.name == "SE-01" }
            db.missionDao().insert(MissionEntity(0, "pilot", Date(), "3blades", mapOf(), MissionStatus.NOT_STARTED, "A", "B", "C",
                CameraInfo.H30T, MissionQuality.HIGH_QUALITY, turbine.uid))
        }
        // The new mission shows up on the missions screen under the label "Full blades".
        compose.waitForText("Full blades")
        compose.onNodeWithText("Full blades").performClick()
        compose.waitUntil(60_000) { compose.navController.currentDestination?.id == R.id.checklistFragment }
        compose.waitForText("Due Date")
        // single throws unless this is the only mission in the database.
        return io { db.missionDao().getAll() }.single().uid
    }

    /** The START button's colour, read on the screen next to its left edge. */
    private fun startButtonColour(): Int {
        // Waits for recomposition to settle, so the pixel read matches the current level.
        compose.waitForIdle()
        // The label reads ERROR instead of START when the level is critical, so either text
        // locates the button.
        val bounds = compose.onNode(hasText("START").or(hasText("ERROR"))).fetchSemanticsNode().boundsInWindow
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // Draws the whole decor view into an ARGB bitmap; the class's NATIVE graphics mode makes
        // this produce real pixels.
        view.draw(Canvas(bitmap))
        // Samples 12 pixels right of the button's left edge, at mid-height.
        return bitmap.getPixel(bounds.left.toInt() + 12, bounds.center.y.toInt())
    }

    /**
     * Reads the view model's current overall level.
     */
    private fun level(vm: ChecklistVM) = io { vm.checklistWarningLevelFlow.first() }

    @Test
    fun rowsShowTheirLevelsAndStartFollowsTheOverallLevel() {
        val missionId = openChecklist()
        val vm = ViewModelProvider(navHost.childFragmentManager.primaryNavigationFragment!!)[ChecklistVM::class.java]
        // The checklist's 16 rows, in display order.
        assertEquals(
            listOf("Due Date", "Remote Connection", "RC Battery", "RC Mode", "Drone Connection", "Drone Battery", "Camera",
                "DJI Pilot HMS", "Distance From Turbine", "Height Limit", "Distance Limit", "Camera Mode",
                "Available Storage", "GPS Signal", "GPS Count", "Compass"),
            io { vm.checklistItems.first() }.map { it.name })

        // The stand-in's 120 m height limit warns, with its tool tip: START is amber.
        assertEquals(WarningLevel.WARNING, level(vm))
        // toInt keeps the bit pattern of the Long literal, so it compares equal to the packed ARGB
        // pixel.
        assertEquals(0xFFFFC107.toInt(), startButtonColour())
        // The list is scrolled first, since on a 480dp-high screen the row may be off screen.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Height Limit"))
        compose.onNodeWithText("Height Limit").performClick()
        compose.waitForText("Height Limit Low")
        compose.onNodeWithText("OK").performClick()
        // Waiting for the tooltip's text to disappear confirms that OK closed it.
        compose.waitForText("Height Limit Low", 0)

        // 1.1 km from the turbine: CRITICAL, START is disabled.
        StandInAircraft.placeAt(LocationCoordinate2D(41.01, 0.0), 20)
        // Exactly one ERROR node means the button has swapped its label.
        compose.waitUntil(60_000) { compose.onAllNodesWithText("ERROR").fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText("ERROR").assertIsNotEnabled()
        assertEquals(WarningLevel.CRITICAL, level(vm))

        // Back near the turbine with two satellites: ERROR, START is red and asks for confirmation.
        StandInAircraft.placeAt(LocationCoordinate2D(41.0, 0.0), 2)
        // Back within range, the label reads START again.
        compose.waitForText("START")
        assertEquals(WarningLevel.ERROR, level(vm))
        assertEquals(0xFFDD3C3C.toInt(), startButtonColour())
        // The live view is not under test here: a plain fragment stands at its place.
        navHost.childFragmentManager.fragmentFactory = object : FragmentFactory() {
            // Matching on the class name's ending swaps only the live view for an empty Fragment.
            // The factory must be set before START is tapped.
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className.endsWith(".LiveViewFragment")) Fragment() else super.instantiate(classLoader, className)
        }
        compose.onNodeWithText("START").assertIsEnabled().performClick()
        compose.waitForText("Continue")
        // Continue confirms starting despite the error.
        compose.onNodeWithText("Continue").performClick()
        compose.waitUntil(60_000) { compose.navController.currentDestination?.id == R.id.liveViewFragment }
        val args = compose.navController.currentBackStackEntry!!.arguments!!
        // The live view gets the mission's uid and its calculator id as arguments.
        assertEquals(missionId, args.getInt("missionId"))
        assertEquals("3blades", args.getString("calculatorId"))
    }
}
