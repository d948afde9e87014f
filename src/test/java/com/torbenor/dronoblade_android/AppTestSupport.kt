package com.torbenor.dronoblade_android

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.room.RoomDatabase
import com.torbenor.core.DBTelemetrySink
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.AppDatabase
import dji.v5.manager.SDKManager
import org.junit.rules.ExternalResource

/** Signs in on the login screen with a user of the server stand-in's data file. */
fun ComposeTestRule.signIn(email: String = "pilot@torbenor.example", password: String = "pilot-password") {
    onNodeWithText("Email").performTextInput(email)
    onNodeWithText("Password").performTextInput(password)
    onNodeWithText("Sign in").performClick()
}

/**
 * The DJI stand-in refuses the app's registration (there is no key); tests begin behind it by
 * reporting success on the callback that the app's start handed to the stand-in.
 */
fun registerAircraftFromTest() {
    if (!SDKManager.getInstance().isRegistered) SDKManager.getInstance().callback.onRegisterSuccess()
}

/**
 * Robolectric makes a new application for each test, but the app's process-wide singletons
 * (database, settings, telemetry sink) would keep the first test's; they are closed and dropped
 * after each test, so the next one starts signed out with empty databases.
 */
class FreshAppState : ExternalResource() {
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
