/*
 * Starts the real MainActivity through a Compose rule under Robolectric, on a landscape 800×480 dp
 * screen, against the server started by the StandInServer rule. Sign-in should land on
 * campaignsFragment: first from a fresh state, then after the activity is recreated, and then on a
 * second launch that reuses the cached user. The tests also check the login screen and the error
 * shown for a wrong password.
 */
package com.torbenor.dronoblade_android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.navigation.findNavController
import androidx.test.core.app.ActivityScenario
import com.torbenor.libcnsservers.StandInServer
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class AppStartTest {
    /**
     * A lower order puts a rule further out, so FreshAppState is set up first, then the server,
     * then the activity, which starts against both.
     */
    @get:Rule(order = -1) val fresh = FreshAppState()
    @get:Rule(order = 0) val server = StandInServer()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsTheLoginScreen() {
        compose.onNodeWithText("Sign in").assertIsDisplayed()
        compose.onNodeWithText("Email").assertIsDisplayed()
    }

    @Test
    fun wrongPasswordShowsTheError() {
        compose.signIn(password = "wrong")
        // The check waits up to 60 s for any node containing "Wrong", ignoring case. It collects
        // nodes rather than asserting on them, because waitUntil needs a true or false answer.
        compose.waitUntil(60_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Wrong", substring = true, ignoreCase = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * Gives the id of the navigation host's current destination, or null before any destination is
     * set.
     */
    private fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

    @Test
    fun signingInLandsOnCampaigns() {
        compose.signIn()
        compose.waitUntil(60_000) { compose.activity.destination() == R.id.campaignsFragment }
        compose.waitUntil(60_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("You have no inspection campaigns", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun signingInAfterTheActivityIsRecreatedLandsOnCampaigns() {
        // The activity is recreated before signing in, so sign-in is checked on the new instance.
        compose.activityRule.scenario.recreate()
        compose.signIn()
        compose.waitUntil(60_000) { compose.activity.destination() == R.id.campaignsFragment }
    }

    @Test
    fun nextStartWithTheCachedUserGoesOnToCampaigns() {
        compose.signIn()
        compose.waitUntil(60_000) { compose.activity.destination() == R.id.campaignsFragment }
        // A second MainActivity is launched after the sign-in. onActivity runs on the activity's
        // thread, so the destination id is copied out into a local before it is compared.
        ActivityScenario.launch(MainActivity::class.java).use { next ->
            compose.waitUntil(60_000) { var id: Int? = null; next.onActivity { id = it.destination() }; id == R.id.campaignsFragment }
        }
    }
}
