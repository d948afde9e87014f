package com.torbenor.dronoblade_android.live_view_screen

import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.fragment.NavHostFragment
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.AutoPilotProvider
import com.torbenor.droneinterface.NetworkManager
import com.torbenor.droneinterface.RtkType
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.dronoblade_android.MainActivity
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.FreshAppState
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.dronoblade_android.registerAircraftFromTest
import com.torbenor.dronoblade_android.signIn
import com.torbenor.libcnsservers.StandInServer
import com.torbenor.libphysics.rad2deg
import com.torbenor.libutils.format
import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.v5.manager.StandInAircraft
import dji.v5.manager.aircraft.perception.PerceptionManager
import dji.v5.manager.aircraft.perception.data.ObstacleData
import java.io.File
import java.time.Duration
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The live view's jobs, from the app's start through the checklist's START, on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LiveViewScreenTest {
    @get:Rule(order = -1) val fresh = FreshAppState()
    @get:Rule(order = 0) val server = StandInServer()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val db get() = AppDatabase.get(compose.activity.application)
    private val navController get() =
        (compose.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    private var missionId = 0

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }
    private fun status() = db.let { db -> io { db.missionDao().findById(missionId).status } }
    private fun waitForText(text: String, timeoutMs: Long = 20_000) =
        await(timeoutMs) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Waits with the main looper's clock moving as the real one does, so delays on the main thread end. */
    private fun await(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /** The value once it has not changed for a second. */
    private fun still(value: () -> Double): Double {
        var last = Double.NaN
        var since = 0L
        await { value().let { if (it != last) { last = it; since = System.currentTimeMillis() } }; System.currentTimeMillis() - since > 1000 }
        return last
    }

    /** Signs in, synchronises, opens the blade campaign's turbine, adds a two-point mission and starts its checklist. */
    private fun openLiveView() {
        registerAircraftFromTest()
        // The stand-in aircraft outlives each test: once it is there, it starts again at rest on the ground.
        await { droneManager.drone.flow.value != null }
        StandInAircraft.placeAt(LocationCoordinate2D(41.0, 0.0), 20)
        PerceptionManager.getInstance().setObstacleData(ObstacleData(List(360) { if (it == 0) 7000 else 60_000 }, 60_000, 60_000))
        compose.signIn()
        waitForText("You have no inspection campaigns")
        compose.onNodeWithContentDescription("Synchronize").performClick()
        waitForText("Later")
        compose.onNodeWithText("Later").performClick()
        waitForText("turbines")
        compose.onAllNodesWithText("blades")[0].performClick()
        compose.waitUntil(10_000) { navController.currentDestination?.id == R.id.turbinesFragment }
        waitForText("SE-01")
        compose.onAllNodesWithText("SE-01")[0].performClick()
        compose.waitUntil(10_000) { navController.currentDestination?.id == R.id.missionsFragment }
        val turbineId = navController.currentBackStackEntry!!.arguments!!.getInt("turbineId")
        val db = db
        missionId = io {
            db.missionDao().insert(MissionEntity(0, "pilot@torbenor.example", Date(), "twoPts", mapOf("superpositionPct" to "30"),
                MissionStatus.NOT_STARTED, "?", "?", "?", CameraInfo.P1_35, MissionQuality.STD_QUALITY, turbineId))
            db.missionDao().getAll().last().uid
        }
        waitForText("Two points")
        compose.onAllNodesWithText("Two points")[0].performClick()
        compose.waitUntil(10_000) { navController.currentDestination?.id == R.id.checklistFragment }
        waitForText("START")
        compose.onNodeWithText("START").performClick()
        compose.waitUntil(10_000) { navController.currentDestination?.id == R.id.liveViewFragment }
    }

    private fun snapshot(name: String) {
        val bitmap = compose.onRoot().captureToImage().asAndroidBitmap()
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun keypoints() = db.let { db -> io { db.missionDao().findKeypoints(missionId) } }
    private fun photos() = db.let { db -> io { db.missionDao().findPhotos(missionId) } }

    /** The right panel's buttons (below the 90-pixel top bar), top to bottom: the flight panel's camera panel first, then skip, abort, pause. */
    private fun rightPanelButtons(): List<androidx.compose.ui.test.SemanticsNodeInteraction> {
        val width = compose.onRoot().fetchSemanticsNode().size.width
        val all = compose.onAllNodes(hasClickAction())
        val nodes = all.fetchSemanticsNodes()
        return nodes.indices.filter { nodes[it].boundsInRoot.right > width * 0.8f && nodes[it].boundsInRoot.top > 90f }
            .sortedBy { nodes[it].boundsInRoot.top }.map { all[it] }
    }

    /** Stores both keypoints from their cards, the aircraft moved 3 m between them, and starts. */
    private fun storeKeypointsAndStart() {
        waitForText("pt1")
        compose.onNodeWithText("pt1").performClick()
        compose.waitUntil(10_000) { keypoints().size == 1 }
        // 3 m east or west, whichever leaves the aircraft near the turbine.
        val longitude = { droneManager.drone.flow.value?.attitude?.flow?.value?.longitudeInDegrees ?: 0.0 }
        val target = if (longitude() < 0.00002) 0.00004 else 0.0
        StandInAircraft.placeAt(LocationCoordinate2D(41.0, target), 20)
        await { abs(longitude() - target) < 0.00001 }
        compose.onNodeWithText("pt2").performClick()
        compose.waitUntil(10_000) { keypoints().size == 2 }
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("start") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("start").performClick()
        compose.waitUntil(10_000) { status() == MissionStatus.STARTED }
    }

    /** The autopilot asks for the focus: a double-tap on the video answers it. */
    private fun focusByDoubleTap() {
        waitForText("Waiting for focus", 30_000)
        compose.onRoot().performTouchInput { doubleClick(center) }
        await(15_000) { compose.onAllNodes(hasText("Waiting for focus", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun keypointsStartAndInspectionToTheEnd() {
        openLiveView()
        waitForText("pt1")
        compose.onNodeWithContentDescription("start").assertIsNotEnabled()
        // A keypoint is deleted after confirmation.
        compose.onNodeWithText("pt1").performClick()
        compose.waitUntil(10_000) { keypoints().size == 1 }
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Deletion").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription("Deletion")[0].performClick()
        waitForText("Confirm")
        compose.onNodeWithText("Confirm").performClick()
        compose.waitUntil(10_000) { keypoints().isEmpty() }

        storeKeypointsAndStart()
        focusByDoubleTap()
        // Paused for the focus: the pause button resumes the flight.
        rightPanelButtons().last().performClick()
        waitForText("Go back", 60_000)
        assertEquals(MissionStatus.FINISHED, status())
        assert(photos().isNotEmpty())
        compose.onNodeWithText("Go back").performClick()
        compose.waitUntil(10_000) { navController.currentDestination?.id == R.id.missionsFragment }
    }

    @Test
    fun abortWhilePausedAsksAndReturnsToTheMissions() {
        openLiveView()
        storeKeypointsAndStart()
        waitForText("Waiting for focus", 30_000)
        // Paused: abort is offered, and asks first.
        val buttons = rightPanelButtons()
        buttons[buttons.size - 2].assertIsEnabled().performClick()
        waitForText("Abort Mission ?")
        compose.onNodeWithText("Abort").performClick()
        compose.waitUntil(10_000) { navController.currentDestination?.id == R.id.missionsFragment }
        compose.waitUntil(10_000) { status() == MissionStatus.ABORTED }
    }

    @Test
    fun flightToolsAndBladeOrientationOfTheCalibrationStage() {
        openLiveView()
        // The bottom bar's values.
        waitForText("ALT")
        waitForText("m/s")
        // The sun compass is toggled and the choice kept in the settings.
        val settings = GlobalSettings.get(compose.activity.application)
        val shown = io { settings.showSunCompass.first() }
        // Its lower part lies under the bottom bar, whose slot is sized in pixels.
        compose.onAllNodesWithContentDescription("sun")[0].performTouchInput { click(Offset(centerX, 2f)) }
        await { io { settings.showSunCompass.first() } != shown }
        // Turning the obstacle avoidance off asks first.
        val avoidance = droneManager.drone.flow.value!!.obstacleManager!!.avoidanceEnabled.flow
        await { avoidance.value == true }
        compose.onNodeWithContentDescription("sensor toggle").performClick()
        waitForText("Disable the obstacle avoidance sensors?")
        compose.onNodeWithText("Confirm").performClick()
        await { avoidance.value == false }
        // The blade orientation is set from the left panel: the turbine's second blade on top.
        val turbine = db.let { db -> io { db.turbineDao().findById(db.missionDao().findById(missionId).turbineId) } }
        compose.onNodeWithContentDescription("edit icon").performClick()
        waitForText("Edit Blade Orientation")
        compose.onAllNodesWithText("Right")[0].performClick()
        compose.onAllNodesWithText("Top")[1].performClick()
        compose.onAllNodesWithText("Left")[2].performClick()
        compose.onNodeWithText("Edit").performClick()
        await { db.let { db -> io { db.missionDao().findById(missionId) } }.topBladeName != "?" }
        assertEquals(turbine.bladeNames().second, db.let { db -> io { db.missionDao().findById(missionId) } }.topBladeName)
        // Double-taps on the rulers' values level the gimbal and bring it back in line with the aircraft.
        val drone = droneManager.drone.flow.value!!
        io { repeat(10) { drone.setGimbalSpeed(-0.5, 0.3); Thread.sleep(100) } }
        val pitch = { drone.attitude.flow.value!!.pitch }
        val tilted = still(pitch)
        compose.onAllNodes(hasText(format(rad2deg(tilted), 1) + "°"))[0].performTouchInput { doubleClick() }
        assertTrue(abs(still(pitch)) < abs(tilted) / 2)
        val relativeYaw = { drone.gimbalRelativeYaw.flow.value!! }
        val turned = still(relativeYaw)
        compose.onAllNodes(hasText(format(rad2deg(drone.attitude.flow.value!!.yaw), 1) + "°"))[0].performTouchInput { doubleClick() }
        assertTrue(abs(still(relativeYaw)) < abs(turned) * 0.8)
        // The bottom bar shows the wind and, once the aircraft is in the air, a running flight time.
        waitForText("3.00 m/s")
        io { drone.setVirtualJoysticksEnabled(true); drone.setSpeed(0.0, 0.0, 2.0, 0.0); Thread.sleep(500); drone.setSpeed(0.0, 0.0, 0.0, 0.0); drone.setVirtualJoysticksEnabled(false) }
        waitForText("00:01")
        // RTK quick connect from the top bar joins the custom network of the settings.
        val rtk = drone.rtkManager
        io { rtk.setType(RtkType.CUSTOM_NETWORK); settings.updateRtkSettings(NetworkManager.NetworkRtkSettings("caster.example", 2101, "user", "secret", "MOUNT")) }
        await { settings.networkRtkSettings.value != null }
        compose.onNodeWithText("RTK").performClick()
        await { io { rtk.statusFlow().first() } == iRtkManager.RtkStatus.CONNECTED }
        io { rtk.setEnabled(false) }
        // The closest-distance widget (the 7 m ahead) opens the distance visualisation.
        waitForText("7.00 m")
        compose.onAllNodesWithText("7.00 m")[0].performClick()
        await { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun cameraPanelExposureAndSkipWhilePaused() {
        openLiveView()
        storeKeypointsAndStart()
        waitForText("Waiting for focus", 30_000)
        // The camera panel opens on a tap; its + steps the autopilot's exposure.
        rightPanelButtons().first().performClick()
        waitForText("C2")
        val exposure = AutoPilotProvider.getInstance(droneManager.remote, droneManager.drone).exposureManager.exposureIndexFlow
        await { exposure.value != null }
        val before = exposure.value!!
        val row = compose.onNodeWithText("C1").fetchSemanticsNode().boundsInRoot
        val all = compose.onAllNodes(hasClickAction())
        val nodes = all.fetchSemanticsNodes()
        val (minus, plus) = nodes.indices.filter { nodes[it].boundsInRoot.center.y in row.top..row.bottom && nodes[it].boundsInRoot.width < 50f }
            .sortedBy { nodes[it].boundsInRoot.left }.map { all[it] }.takeLast(2)
        plus.performClick()
        await { exposure.value == before + 1 }
        minus.performClick()
        await { exposure.value == before }
        rightPanelButtons().first().performClick()
        await { compose.onAllNodes(hasText("C2")).fetchSemanticsNodes().isEmpty() }
        // Paused within reach of the step's end: skipping asks first, then ends the one-step run.
        val buttons = rightPanelButtons()
        buttons[buttons.size - 3].assertIsEnabled().performClick()
        waitForText("Skip Current Waypoint?")
        compose.onNodeWithText("Skip").performClick()
        waitForText("Go back", 60_000)
        assertEquals(MissionStatus.FINISHED, status())
    }
}
