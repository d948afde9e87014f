package com.torbenor.dronoblade_android

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import dji.v5.manager.SDKManager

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
