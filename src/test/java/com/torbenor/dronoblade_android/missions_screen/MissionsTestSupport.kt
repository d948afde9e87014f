package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.fragment.NavHostFragment
import androidx.room.RoomDatabase
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.torbenor.core.DBTelemetrySink
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.AppDatabase
import com.torbenor.dronoblade_android.MainActivity
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.registerAircraftFromTest
import com.torbenor.dronoblade_android.signIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * The app's process-wide singletons (database, settings, telemetry sink) outlive Robolectric's
 * application; they are closed and dropped after each test so that the next one starts afresh.
 */
class FreshSingletons : ExternalResource() {
    override fun after() {
        for (owner in listOf(AppDatabase::class.java, GlobalSettings::class.java, DBTelemetrySink::class.java)) {
            val field = owner.getDeclaredField("instance").apply { isAccessible = true }
            when (val instance = field.get(null)) {
                is RoomDatabase -> instance.close()
                is DBTelemetrySink -> instance.telemetryDatabase.close()
            }
            field.set(null, null)
        }
    }
}

val AppRule.db get() = AppDatabase.get(activity.application)
val AppRule.navController get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

fun AppRule.waitForText(text: String, count: Int = 1) = waitUntil(20_000) {
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size == count
}

/** Signs in, synchronises the stand-in's campaigns, opens the blade campaign and its turbine. */
fun AppRule.openMissionsOf(turbineName: String = "SE-01", campaignKind: String = "blades") {
    registerAircraftFromTest()
    signIn()
    waitForText("You have no inspection campaigns")
    onNodeWithContentDescription("Synchronize").performClick()
    waitForText("Later")
    onNodeWithText("Later").performClick()
    waitForText("0/3 turbines", 2)
    onAllNodesWithText(campaignKind)[0].performClick()
    waitUntil(10_000) { navController.currentDestination?.id == R.id.turbinesFragment }
    waitForText("SE-03")
    onAllNodesWithText(turbineName)[0].performClick()
    waitUntil(10_000) { navController.currentDestination?.id == R.id.missionsFragment }
}

/** Clicks the floating "+" button, the clickable node lowest on the screen. */
fun AppRule.clickAddButton() {
    val nodes = onAllNodes(hasClickAction()).fetchSemanticsNodes()
    onAllNodes(hasClickAction())[nodes.indices.maxBy { nodes[it].boundsInRoot.bottom }].performClick()
}
