package com.torbenor.dronoblade_android.settings

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.torbenor.core.DBTelemetrySink
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.UserEntity
import com.torbenor.core.image_processing.SegmentationManager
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The settings popup hosted alone, with its own view model, the DJI stand-in and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    @get:Rule(order = 0) val server = StandInServer()
    /** The host activity is not in the app's manifest: it is registered for the test alone. */
    @get:Rule(order = 1) val host = object : ExternalResource() {
        override fun before() { shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java)) }
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<ComponentActivity>()

    private val settings get() = GlobalSettings.get(app)
    private var loggedOut = false

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { withTimeout(20_000) { block() } }

    /** Signs in as the login screen does: the session goes into the user's row, its id is cached. */
    private fun signIn(email: String = "pilot@torbenor.example", password: String = "pilot-password") =
        signedIn(io { AppDatabase.get(app).userDao().findOrAddUser(email, TorbenorServer.authenticate(email, password)) })

    private fun signedIn(user: UserEntity): UserEntity {
        settings.cacheUserId(user.uid)
        compose.setContent { SettingsPopup(navigateToLoginScreen = { loggedOut = true }) }
        return user
    }

    private fun drone(): iDrone {
        registerAircraftFromTest()
        return io { droneManager.drone.flow.filterNotNull().first() }
    }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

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
        compose.waitUntil(10_000) { io { drone.heightLimit.get() } == height + 10 }
        compose.onAllNodesWithContentDescription("increase")[1].click()
        compose.waitUntil(10_000) { io { drone.distanceLimit.get() } == distance + 50 }
        waitFor("${distance + 50} ")
        compose.waitUntil(10_000) { hasEvent("Max height limit increased", "$height") && hasEvent("Distance limit increased", "$distance") }

        val sensors = io { drone.obstacleManager!!.avoidanceEnabled.get()!! }
        compose.onNode(isToggleable()).click()
        compose.waitUntil(10_000) { io { drone.obstacleManager!!.avoidanceEnabled.get() } == !sensors }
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
        compose.waitUntil(10_000) { hasEvent("Max height limit decreased", "20") && hasEvent("Distance limit decreased", "40") }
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
        compose.waitUntil(10_000) { io { settings.maxFlightSpeed.first() } == 1.6 }
        val toggles = compose.onAllNodes(isToggleable())
        toggles[0].click()
        assertEquals(false, settings.autopilotObstacleAvoidanceEnabled.value)
        toggles[1].click()
        compose.waitUntil(10_000) { io { settings.segmentationEnabled.first() } }
        waitFor("Show Mask")
        compose.waitForIdle()
        compose.onAllNodes(isToggleable())[2].click()
        assertTrue(SegmentationManager.get(app, droneManager).showMask.value)
    }

    @Test
    fun flightSpeedStaysBetweenItsBounds() {
        io { settings.writeMaxFlightSpeed(2.5) }
        signIn()
        tab(2)
        waitFor("2.5 ")
        compose.onAllNodesWithContentDescription("increase")[0].click()
        io { settings.writeMaxFlightSpeed(0.3) }
        waitFor("0.3 ")
        compose.onAllNodesWithContentDescription("decrease")[0].click()
        compose.waitForIdle()
        assertEquals(0.3, io { settings.maxFlightSpeed.first() }, 1e-9)
        io { settings.writeMaxFlightSpeed(2.5) }
        waitFor("2.5 ")
        compose.onAllNodesWithContentDescription("increase")[0].click()
        compose.waitForIdle()
        assertEquals(2.5, io { settings.maxFlightSpeed.first() }, 1e-9)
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
        compose.onNodeWithText("Connect").click()
        waitFor("Connected")
        assertEquals(NetworkManager.NetworkRtkSettings("caster.centipede.fr", 2101, "centipede", "centipede", "MOUNT2"),
            settings.networkRtkSettings.value)
    }

    @Test
    fun rtkMobileStationIsFoundChosenAndConnected() {
        rtkOn("Mobile Station")
        compose.onNodeWithText("Search Stations").click()
        waitFor("ID: 1 | Name: STANDIN-STATION-1")
        compose.onNodeWithText("ID: 1 | Name: STANDIN-STATION-1").click()
        compose.onNodeWithText("Connect").click()
        waitFor("Station in use 1 | STANDIN-STATION-1")
        waitFor("Connected")
        assertEquals("STANDIN-STATION-1", io { settings.mobileStationRTK.first() }?.name)
    }

    @Test
    fun logoutClearsTheCachedUser() {
        signIn()
        waitFor("pilot@torbenor.example")
        tab(4)
        assertTrue(loggedOut)
        assertNull(settings.cachedUserId)
    }
}
