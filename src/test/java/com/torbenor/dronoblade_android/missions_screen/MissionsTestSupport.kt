/*
 * Helpers for Robolectric Compose tests driving the whole app through MainActivity: accessors for
 * the database and navigation controller, a blocking IO runner, text waits, and flows that reach
 * the missions screen or press the floating add button. openMissionsOf chains registration,
 * sign-in, synchronization and two list clicks, waiting for each screen's text or navigation
 * destination before the next step.
 */
package com.torbenor.dronoblade_android.missions_screen

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.fragment.NavHostFragment
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.torbenor.core.database.AppDatabase
import com.torbenor.dronoblade_android.MainActivity
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.registerAircraftFromTest
import com.torbenor.dronoblade_android.signIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * A getter, so each use calls AppDatabase.get with the activity's application again.
 */
val AppRule.db get() = AppDatabase.get(activity.application)
/**
 * Looks up the NavHostFragment by its container id; the cast fails if that id holds another
 * fragment type.
 */
val AppRule.navController get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

/**
 * Blocks the calling thread until the suspend block finishes on the IO dispatcher and returns its
 * result.
 */
fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

/**
 * Waits up to 60 s for exactly count nodes whose text contains text; with more matches than count
 * it keeps waiting until it times out.
 */
fun AppRule.waitForText(text: String, count: Int = 1) = waitUntil(60_000) {
    // Substring matching lets a label such as a counter inside a longer line still count.
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size == count
}

/** Signs in, synchronises the stand-in's campaigns, opens the blade campaign and its turbine. */
fun AppRule.openMissionsOf(turbineName: String = "SE-01", campaignKind: String = "blades") {
    registerAircraftFromTest()
    signIn()
    // The empty-list message confirms the campaigns screen is shown before synchronizing.
    waitForText("You have no inspection campaigns")
    onNodeWithContentDescription("Synchronize").performClick()
    waitForText("Later")
    onNodeWithText("Later").performClick()
    // Two cards reading "0/3 turbines" mean two campaigns have arrived from the server.
    waitForText("0/3 turbines", 2)
    onAllNodesWithText(campaignKind)[0].performClick()
    // Waiting on the navigation destination rather than on text ensures the click has navigated
    // before the turbine list is read.
    waitUntil(60_000) { navController.currentDestination?.id == R.id.turbinesFragment }
    // The third turbine's label shows that the turbine list has loaded in full.
    waitForText("SE-03")
    onAllNodesWithText(turbineName)[0].performClick()
    waitUntil(60_000) { navController.currentDestination?.id == R.id.missionsFragment }
}

/** Clicks the floating "+" button, the clickable node lowest on the screen. */
fun AppRule.clickAddButton() {
    val nodes = onAllNodes(hasClickAction()).fetchSemanticsNodes()
    // fetchSemanticsNodes and onAllNodes list the same clickable nodes in the same order, so the
    // index of the largest bottom edge selects the lowest one; with no clickable node maxBy
    // throws.
    onAllNodes(hasClickAction())[nodes.indices.maxBy { nodes[it].boundsInRoot.bottom }].performClick()
}
