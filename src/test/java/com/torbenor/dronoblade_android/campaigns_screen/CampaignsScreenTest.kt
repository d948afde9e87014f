package com.torbenor.dronoblade_android.campaigns_screen

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.torbenor.core.CalculatorProvider
import com.torbenor.core.DBTelemetrySink
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.CampaignEntity
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.UserEntity
import com.torbenor.core.models.CampaignStatus
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.FreshAppState
import com.torbenor.dronoblade_android.MainActivity
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.registerAircraftFromTest
import com.torbenor.dronoblade_android.signIn
import com.torbenor.libcnsservers.StandInServer
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The campaigns and turbines screens' jobs, from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class CampaignsScreenTest {
    @get:Rule(order = -1) val fresh = FreshAppState()
    @get:Rule(order = 0) val server = StandInServer()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val db get() = AppDatabase.get(compose.activity.application)
    private val navHost get() = compose.activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    private val destination get() = navHost.navController.currentDestination?.id

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun waitForText(text: String, count: Int = 1, atLeast: Boolean = false) = compose.waitUntil(20_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size.let { it == count || atLeast && it > count }
    }

    private fun waitForTexts(vararg counts: Pair<String, Int>) = compose.waitUntil(20_000) {
        counts.all { (text, count) -> compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size == count }
    }

    /** Signs in, synchronises from the sync button and closes the update popup. */
    private fun signInAndSynchronise(email: String = "pilot@torbenor.example", password: String = "pilot-password") {
        registerAircraftFromTest()
        compose.signIn(email, password)
        waitForText("You have no inspection campaigns")
        synchronise()
    }

    private fun synchronise() {
        compose.onNodeWithContentDescription("Synchronize").performClick()
        waitForText("Later")
        compose.onNodeWithText("Later").performClick()
        waitForText("Later", 0)
    }

    private fun turbines(campaignName: String): List<TurbineEntity> {
        val (db, userId) = db to GlobalSettings.get(compose.activity.application).cachedUserId!!
        return io { db.campaignDao().getTurbines(db.userDao().getCampaigns(userId).single { it.name == campaignName }.uid) }
    }

    private fun addMission(turbine: TurbineEntity, status: MissionStatus) = db.let { db -> io {
        db.missionDao().insert(MissionEntity(0, "pilot", Date(), "3blades", mapOf(), status, "A", "B", "C",
            CameraInfo.H30T, MissionQuality.HIGH_QUALITY, turbine.uid))
    } }

    @Test
    fun listShowsTheUsersCampaignsWithTheirInspectedTurbinesAndOpensThem() {
        signInAndSynchronise()
        // Rows may show twice: in the closest-to-you card (SE-01 is near the aircraft) and the list.
        waitForText("0/2 turbines", atLeast = true)
        compose.onAllNodes(hasText("Serra") and hasText("tower") and hasText("0/2 turbines")).onLast().assertExists()
        compose.onAllNodes(hasText("Serra") and hasText("blades") and hasText("0/3 turbines")).onLast().assertExists()
        assertTrue(compose.onAllNodesWithContentDescription("status").fetchSemanticsNodes().isEmpty())

        // One of the blade campaign's three turbines gets a finished mission covering all its blades.
        addMission(turbines("Serra Blades 2027").first { it.name == "SE-01" }, MissionStatus.FINISHED)
        compose.onAllNodesWithText("0/3 turbines").onLast().performClick()
        compose.waitUntil(10_000) { destination == R.id.turbinesFragment }
        waitForText("SE-03")
        compose.onNodeWithContentDescription("back").performClick()
        compose.waitUntil(10_000) { destination == R.id.campaignsFragment }
        waitForText("1/3 turbines", atLeast = true)
        // Started: one turbine of three is finished; the tower campaign has not started.
        assertEquals(compose.onAllNodesWithText("1/3 turbines").fetchSemanticsNodes().size,
            compose.onAllNodesWithContentDescription("status").fetchSemanticsNodes().size)
        compose.onNodeWithText("0/3 turbines").assertDoesNotExist()
    }

    @Test
    fun searchFiltersByFarmNameIgnoringCaseAndClearing() {
        signInAndSynchronise("inspector@torbenor.example", "inspector-password")
        // The closest-to-you card (Serra's SE-01 is near the aircraft) is not filtered.
        waitForText("Serra", 2)
        compose.onNodeWithContentDescription("search icon").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("rIU")
        waitForTexts("Serra" to 1, "Riu" to 1)
        compose.onNodeWithContentDescription("back icon").performClick()
        waitForTexts("Serra" to 2, "Riu" to 1)
    }

    @Test
    fun campaignsOfTheTurbineNearTheDroneComeFirst() {
        signInAndSynchronise()
        // SE-01, in both campaigns, is 149 m from the stand-in aircraft: both campaigns are shown
        // in the card above the list.
        waitForText("Closest to you (149m)")
        waitForText("Serra", 4)
        val cardTop = compose.onNodeWithText("Closest to you", substring = true).fetchSemanticsNode().boundsInRoot.top
        val rowTops = compose.onAllNodesWithText("Serra").fetchSemanticsNodes().map { it.boundsInRoot.top }
        assertTrue(rowTops.all { it > cardTop })
    }

    @Test
    fun synchronisationUploadsMissionsDownloadsCampaignsUploadsEventsAndOffersTheUpdate() {
        registerAircraftFromTest()
        compose.signIn()
        waitForText("You have no inspection campaigns")
        compose.onNodeWithContentDescription("Synchronize").performClick()
        waitForText("v1.0.0 Available")
        compose.onNodeWithText("Update").performClick()
        assertEquals("https://torbenor.example", shadowOf(compose.activity.application).nextStartedActivity.dataString)
        compose.onNodeWithText("Later").performClick()
        waitForText("0/3 turbines", atLeast = true)
        assertTrue(File(server.dataDir, "torbenor-drone-logs/android/events").list()!!.any { it.endsWith(".csv") })

        // A flown mission waits for upload: the sync button blinks until it is uploaded.
        val vm = ViewModelProvider(navHost.childFragmentManager.primaryNavigationFragment!!)[CampaignsVM::class.java]
        addMission(turbines("Serra Blades 2027").first(), MissionStatus.ABORTED)
        compose.waitUntil(10_000) { runBlocking { vm.synchronisationNeeded.first() } }
        synchronise()
        compose.waitUntil(10_000) { !runBlocking { vm.synchronisationNeeded.first() } }
        assertTrue(db.let { db -> io { db.missionDao().getAll() } }.single().uploaded)
        val uploaded = File(server.dataDir, "torbenor-drone-jsons").walk().filter { it.isFile }.toList()
        assertTrue(uploaded.single().name.startsWith("mission_SE-01_id_"))
    }

    // A text field in a dialog never lets Compose idle on Robolectric windows wider than 320dp
    // (robolectric/robolectric#8460): this test runs on a narrow screen.
    @Test
    @Config(qualifiers = "w320dp-h480dp")
    fun expiredSessionAsksThePasswordAndRunsTheSynchronisationAgain() {
        registerAircraftFromTest()
        compose.signIn()
        waitForText("You have no inspection campaigns")
        // The stand-in no longer knows the stored session.
        val db = db
        io {
            val user = db.userDao().getAll().single()
            db.userDao().update(user.copy(authToken = "stale", csrfToken = "stale", refreshToken = "stale"))
        }
        compose.onNodeWithContentDescription("Synchronize").performClick()
        waitForText("Refresh Needed")
        compose.onNodeWithText("pilot@torbenor.example").assertExists()
        compose.onNodeWithText("Password").performTextInput("pilot-password")
        compose.onNodeWithText("Refresh").performClick()
        waitForText("Later")
        waitForText("0/3 turbines", atLeast = true)
        assertFalse(io { db.userDao().getAll().single() }.refreshToken == "stale")
    }

    @Test
    fun turbinesListShowsStatusesFarmAndClosestTurbineAndOpensMissions() {
        signInAndSynchronise()
        val turbines = turbines("Serra Blades 2027")
        addMission(turbines.first { it.name == "SE-02" }, MissionStatus.ABORTED)
        waitForText("0/3 turbines", atLeast = true)
        compose.onAllNodesWithText("0/3 turbines").onLast().performClick()
        compose.waitUntil(10_000) { destination == R.id.turbinesFragment }
        waitForText("SE-03")
        compose.onNodeWithText("Serra").assertExists()
        waitForText("Closest to you (149m)")
        waitForText("SE-01", 2)
        assertEquals(1, compose.onAllNodesWithContentDescription("status").fetchSemanticsNodes().size)

        // The missions screen itself is not under test here: a plain fragment stands at its place.
        navHost.childFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className.endsWith(".MissionsFragment")) Fragment() else super.instantiate(classLoader, className)
        }
        compose.onNodeWithText("SE-02").performClick()
        compose.waitUntil(10_000) { destination == R.id.missionsFragment }
        val turbineId = navHost.navController.currentBackStackEntry!!.arguments!!.getInt("turbineId")
        assertEquals(turbines.first { it.name == "SE-02" }.uid, turbineId)
    }

    @Test
    fun settingsGearOpensTheSettingsPopup() {
        compose.signIn()
        waitForText("You have no inspection campaigns")
        compose.onNodeWithContentDescription("Settings").performClick()
        waitForText("General Information")
        compose.onNodeWithText("pilot@torbenor.example").assertExists()
    }

    @Test
    fun rowsCountFinishedTurbinesAndLeaveOutArchivedAndOtherUsersCampaigns() {
        val (db, app) = db to compose.activity.application
        val userId = io {
            val (userId, otherId) = listOf("a@torbenor.example", "b@torbenor.example").map { db.userDao().addUser(UserEntity(0, it, "", "", "")).toInt() }
            fun campaign(name: String, user: Int = userId, archived: Boolean = false) =
                db.campaignDao().insert(CampaignEntity(0, user, name, name, Date(), InspectionKind.BLADES, archived)).toInt()
            val farm = campaign("Farm campaign")
            db.turbineDao().insertAll(listOf("T1", "T2").map { TurbineEntity(0, farm, it, "Farm", false, null, null, "A", "B", "C") })
            campaign("No turbines")
            campaign("Archived", archived = true)
            campaign("Other user's", user = otherId)
            db.missionDao().insert(MissionEntity(0, "pilot", Date(), "3blades", mapOf(), MissionStatus.FINISHED, "A", "B", "C",
                CameraInfo.H30T, MissionQuality.HIGH_QUALITY, db.campaignDao().getTurbines(farm).first().uid))
            userId
        }
        val vm = CampaignsVM(userId, db, DBTelemetrySink.getInstance(app).telemetryDatabase, GlobalSettings.get(app), CalculatorProvider.getInstance(app))
        val rows = io { vm.campaigns.first { rows -> rows.all { it.status != null } } }
        assertEquals(listOf(
            listOf("Farm", CampaignStatus.STARTED, 2, 1, "Farm campaign"),
            listOf("No turbines", CampaignStatus.NOT_STARTED, 0, 0, "No turbines"),
        ), rows.map { listOf(it.farmName, it.status, it.numberOfTurbines, it.numberOfTurbinesInspected, it.campaign.name) })
    }
}
