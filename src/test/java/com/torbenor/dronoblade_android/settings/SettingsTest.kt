package com.torbenor.dronoblade_android.settings

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.torbenor.core.AutoPilotControls
import com.torbenor.core.DBTelemetrySink
import com.torbenor.core.DistanceSensorsMeasure
import com.torbenor.core.DroneAttitude
import com.torbenor.core.Event
import com.torbenor.core.logging.getLogFolder
import com.torbenor.dronoblade_android.logs_upload.DateFormat
import com.torbenor.dronoblade_android.logs_upload.checkInput
import java.io.File
import java.text.SimpleDateFormat
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.UserEntity
import com.torbenor.core.image_processing.SegmentationManager
import com.torbenor.core.image_processing.SegmentationState
import com.torbenor.core.models.addUser
import com.torbenor.core.models.findOrAddUser
import com.torbenor.droneinterface.NetworkManager
import com.torbenor.droneinterface.RtkType
import com.torbenor.droneinterface.iDrone
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.dronoblade_android.registerAircraftFromTest
import com.torbenor.libcnsservers.Session
import com.torbenor.libcnsservers.StandInServer
import com.torbenor.libcnsservers.TorbenorServer
import com.torbenor.libutils.format
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The settings popup hosted alone, with its own view model, the DJI stand-in and the server stand-in.
 * No screen-size qualifier: with one, a text field in a dialog never lets Compose get idle (robolectric#8460).
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule(order = 0) val server = StandInServer()
    /** The host activity is not in the app's manifest: it is registered for the test alone. */
    @get:Rule(order = 1) val host = object : ExternalResource() {
        override fun before() { shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java)) }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()

    private val settings get() = GlobalSettings.get(app)

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { withTimeout(20_000) { block() } }

    /** Signs in as the login screen does: the session goes into the user's row, its id is cached. */
    private fun signIn(email: String = "pilot@torbenor.example", password: String = "pilot-password") =
        signedIn(io { AppDatabase.get(app).userDao().findOrAddUser(email, TorbenorServer.authenticate(email, password)) })

    private fun signedIn(user: UserEntity): UserEntity {
        settings.cacheUserId(user.uid)
        compose.setContent { SettingsPopup(navigateToLoginScreen = {}) }
        return user
    }

    private fun drone(): iDrone {
        registerAircraftFromTest()
        return io { droneManager.drone.flow.filterNotNull().first() }
    }

    /** Waits with the main looper running, where the popup's view model finishes its work. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitFor(text: String) = until { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Lets a write that the popup started finish. */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /** The tab buttons come first in the popup: account, drone, app, RTK, then logout. */
    private fun tab(index: Int) = compose.onAllNodes(hasClickAction())[index].performClick()

    private fun SemanticsNodeInteraction.click() = performClick().also { compose.waitForIdle() }

    private fun hasEvent(description: String, value: String) = io {
        DBTelemetrySink.getInstance(app).telemetryDatabase.eventsDao().getAll(0, Long.MAX_VALUE)
            .any { it.description == description && value in it.tags }
    }

    @Test
    fun accountShowsTheUserTheVersionAndTheDocumentation() {
        signIn()
        waitFor("pilot@torbenor.example")
        waitFor("Version 1.0.0")
        assertTrue(compose.onAllNodes(hasText("Extended Settings")).fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("View documentation").click()
        assertEquals("https://documentation.example/", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun extendedSettingsToggleOnlyForAnAllowedDomain() {
        signedIn(io { AppDatabase.get(app).userDao().addUser("tech@partner.example", Session("a", "c", "r")) })
        waitFor("Extended Settings")
        compose.onNode(isToggleable()).click()
        assertEquals(GlobalSettings.ExtendedSettingsState.ExtendedSettings(true), settings.extendedSettings.value)
    }

    @Test
    fun droneLimitsAndSensorsAreReadAndWrittenWithTheirEvents() {
        val drone = drone()
        val height = io { drone.heightLimit.get()!! }
        val distance = io { drone.distanceLimit.get()!! }
        signIn()
        tab(1)
        waitFor("$height ")
        compose.onAllNodesWithContentDescription("increase")[0].click()
        until { io { drone.heightLimit.get() } == height + 10 }
        compose.onAllNodesWithContentDescription("increase")[1].click()
        until { io { drone.distanceLimit.get() } == distance + 50 }
        waitFor("${distance + 50} ")
        until { hasEvent("Max height limit increased", "$height") && hasEvent("Distance limit increased", "$distance") }

        val sensors = io { drone.obstacleManager!!.avoidanceEnabled.get()!! }
        compose.onNode(isToggleable()).click()
        until { io { drone.obstacleManager!!.avoidanceEnabled.get() } == !sensors }
    }

    @Test
    fun limitsStopAtTheirFloors() {
        val drone = drone()
        io { drone.setHeightLimit(20); drone.setDistanceLimit(40) }
        signIn()
        tab(1)
        waitFor("40 ")
        compose.onAllNodesWithContentDescription("decrease")[0].click()
        compose.onAllNodesWithContentDescription("decrease")[1].click()
        until { hasEvent("Max height limit decreased", "20") && hasEvent("Distance limit decreased", "40") }
        assertEquals(20, io { drone.heightLimit.get() })
        assertEquals(15, io { drone.distanceLimit.get() })
    }

    @Test
    fun appSettingsAreStored() {
        io { settings.writeMaxFlightSpeed(1.5) }
        signIn()
        tab(2)
        waitFor("1.5 ")
        compose.onAllNodesWithContentDescription("increase")[0].click()
        until { settings.maxFlightSpeed.value == 1.6 }
        val toggles = compose.onAllNodes(isToggleable())
        toggles[0].click()
        assertEquals(false, settings.autopilotObstacleAvoidanceEnabled.value)
        toggles[1].click()
        val segmentation = SegmentationManager.get(app, droneManager)
        until { segmentation.segmentationState.value == SegmentationState.ENABLED }
        compose.onAllNodes(isToggleable())[2].click()
        assertTrue(segmentation.showMask.value)
    }

    @Test
    fun flightSpeedStaysBetweenItsBounds() {
        signIn()
        tab(2)
        for ((start, button, bound) in listOf(Triple("2.4 ", "increase", 2.5), Triple("0.4 ", "decrease", 0.3))) {
            io { settings.writeMaxFlightSpeed(bound + (if (bound > 1) -0.1 else 0.1)) }
            waitFor(start)
            compose.onAllNodesWithContentDescription(button)[0].click()
            until { abs(settings.maxFlightSpeed.value - bound) < 1e-9 }
            waitFor(format(bound, 1) + " ")
            compose.onAllNodesWithContentDescription(button)[0].click()
            settle()
            assertEquals(bound, settings.maxFlightSpeed.value, 1e-9)
        }
    }

    private fun rtkOn(type: String) {
        val rtk = drone().rtkManager
        io { rtk.setEnabled(false); rtk.setType(RtkType.UNKNOWN) }
        signIn()
        tab(3)
        waitFor("RTK Positioning")
        compose.onNode(isToggleable()).click()
        waitFor(type)
        compose.onNodeWithText(type).click()
        // Changing the connection type asks for the aircraft's restart.
        waitFor("Restart aircraft after switching RTK services")
        compose.onNodeWithText("OK").click()
    }

    @Test
    fun rtkCustomNetworkIsSavedAndConnected() {
        rtkOn("Custom Network")
        waitFor("Mount Point")
        compose.onNodeWithText("Mount Point").performTextReplacement("MOUNT2")
        compose.onNodeWithText("Connect").performScrollTo().click()
        waitFor("Connected")
        assertEquals(NetworkManager.NetworkRtkSettings("caster.centipede.fr", 2101, "centipede", "centipede", "MOUNT2"),
            settings.networkRtkSettings.value)
    }

    @Test
    fun rtkMobileStationIsFoundChosenAndConnected() {
        rtkOn("Mobile Station")
        compose.onNodeWithText("Search Stations").performScrollTo().click()
        waitFor("ID: 1 | Name: STANDIN-STATION-1")
        compose.onNodeWithText("ID: 1 | Name: STANDIN-STATION-1").performScrollTo().click()
        compose.onNodeWithText("Connect").performScrollTo().click()
        waitFor("Station in use 1 | STANDIN-STATION-1")
        waitFor("Connected")
        assertEquals("STANDIN-STATION-1", io { settings.mobileStationRTK.first() }?.name)
    }

    private fun openUploadLogs(from: String, to: String) {
        compose.onNodeWithText("Upload Logs").click()
        compose.onAllNodesWithText("dd/mm/yyyy")[0].performTextInput(from)
        compose.onAllNodesWithText("dd/mm/yyyy")[1].performTextInput(to)
    }

    /** Telemetry of 02/03/2026 (all four kinds, and a log file) and an event of 03/03/2026. */
    private fun recordTwoDays() {
        val time = SimpleDateFormat("dd/MM/yyyy").parse("02/03/2026")!!.time + 3600_000
        io { DBTelemetrySink.getInstance(app).telemetryDatabase.run {
            eventsDao().insert(Event(0L, "", "Landed", time))
            attitudeDao().insert(DroneAttitude(0L, 41.0, 0.0, 90.0, -10.0, 45.0, 0.0, time))
            controlsDao().insert(AutoPilotControls(0L, 1.0, 2.0, 0.5, 10.0, 0.0, time))
            distanceSensorsMeasureDao().insert(DistanceSensorsMeasure(0L, 1200, null, "h0=2.5", time))
            eventsDao().insert(Event(0L, "", "Next day", time + 86_400_000))
        } }
        File(getLogFolder(app), "2026-03-02_10-00-00.log").writeText("log of the day\n")
    }

    @Test
    fun uploadLogsSendsEachDayToTheServer() {
        recordTwoDays()
        signIn()
        openUploadLogs("02/03/2026", "03/03/2026")
        waitFor("Selected 1 days")
        compose.onNodeWithText("Upload").click()
        waitFor("Finished uploading")
        val uploads = File(server.dataDir, "torbenor-drone-logs/android/uploads").listFiles()!!.single()
        assertEquals(listOf("batch-20260302", "batch-20260303"), uploads.list()!!.sorted())
        val batch = File(uploads, "batch-20260302")
        assertEquals(setOf("events.csv", "attitudes.csv", "sensors.csv", "controls.csv", "log/2026-03-02_10-00-00.log"),
            batch.walk().filter { it.isFile }.map { it.relativeTo(batch).path }.toSet())
        assertTrue("Landed" in File(batch, "events.csv").readText())
        assertTrue("41.0" in File(batch, "attitudes.csv").readText())
        assertTrue("Next day" in File(uploads, "batch-20260303/events.csv").readText())
    }

    @Test
    fun uploadLogsReportsARefusedUpload() {
        recordTwoDays()
        // A session that the server never issued, as after its restart.
        signedIn(io { AppDatabase.get(app).userDao().addUser("pilot@torbenor.example", Session("old", "old", "old")) })
        openUploadLogs("02/03/2026", "02/03/2026")
        compose.onNodeWithText("Upload").click()
        waitFor("Failed: ")
    }

    @Test
    fun uploadDatesAreChecked() {
        assertEquals(DateFormat.GOOD, checkInput("02/03/2026"))
        assertEquals(DateFormat.TOO_SHORT, checkInput("2/3/2026"))
        assertEquals(DateFormat.WRONG_FORMAT, checkInput("2026-03-02"))
        assertEquals(DateFormat.WRONG_FORMAT, checkInput("02/03/20261"))
        signIn()
        openUploadLogs("02/03/2026", "2026-03-03")
        waitFor("Wrong format")
        compose.onNodeWithText("Upload").assertIsNotEnabled()
    }
}
