package com.torbenor.dronoblade_android.settings

import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsMatcher
import com.torbenor.core.GlobalSettings
import com.torbenor.dronoblade_android.MainActivity
import com.torbenor.dronoblade_android.signIn
import com.torbenor.libcnsservers.StandInServer
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The popup as the app opens it: from the gear of the campaigns screen, after signing in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h480dp-land")
class SettingsFromCampaignsTest {
    @get:Rule(order = 0) val server = StandInServer()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun logoutFromTheCampaignsGearClearsTheUserAndReturnsToLogin() {
        compose.signIn()
        waitFor(hasContentDescription("Settings"))
        compose.onNodeWithContentDescription("Settings").performClick()
        waitFor(hasText("pilot@torbenor.example"))
        // The popup's tab buttons: account, drone, app, RTK, then logout.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[4].performClick()
        waitFor(hasText("Sign in"))
        assertNull(GlobalSettings.get(RuntimeEnvironment.getApplication()).cachedUserId)
    }
}
