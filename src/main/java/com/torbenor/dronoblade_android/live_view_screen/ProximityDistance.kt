/*
 * Maps an optional obstacle distance to a proximity level and a display color. It also beeps
 * repeatedly while the level is warning or danger and the drone is at least 10 m up, and each new
 * level replaces the previous beep loop.
 */
package com.torbenor.dronoblade_android.live_view_screen

import androidx.compose.ui.graphics.Color
import com.torbenor.core.AppSoundPlayer
import com.torbenor.dronoblade_android.theme.warningColorDark
import com.torbenor.libphysics.Attitude
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

const val WARNING_DISTANCE_THRESHOLD = 5.0
const val DANGER_DISTANCE_THRESHOLD = 3.0

fun getProximityLevel(distance: Double?): ProximityLevel? {
    // Branches are checked in order, so a boundary value takes the closer level: 3.0 gives DANGER,
    // 5.0 gives WARNING and 5.1 gives OK.
    return when (distance) {
        null -> null
        in 0.0..DANGER_DISTANCE_THRESHOLD -> ProximityLevel.DANGER
        in DANGER_DISTANCE_THRESHOLD..WARNING_DISTANCE_THRESHOLD -> ProximityLevel.WARNING
        else -> ProximityLevel.OK
    }
}

fun colorForDistance(proximityLevel: ProximityLevel?): Color {
    return when (proximityLevel) {
        null -> Color.Gray
        ProximityLevel.DANGER -> Color.Red
        ProximityLevel.WARNING -> warningColorDark
        ProximityLevel.OK -> Color.White
    }
}

suspend fun playSoundWhenCloseToObstacle(
    proximityLevel: Flow<ProximityLevel?>,
    attitude: Flow<Attitude?>,
    soundPlayer: AppSoundPlayer,
) = proximityLevel.combine(attitude) { proximityLevel, attitude ->
    // no warnings while the drone is unknown or below 10 m altitude
    if (attitude == null || attitude.altitude < 10) {
        null
    } else {
        proximityLevel
    }
}.distinctUntilChanged().collectLatest {
    // distinctUntilChanged stops attitude updates that leave the level unchanged from restarting
    // the loop, and collectLatest cancels the running loop when a new level arrives.
    when (it) {
        null, ProximityLevel.OK -> return@collectLatest
        else -> {}
    }

    // for warning and danger we want to repeat the beep
    val millis = when (it) {
        ProximityLevel.DANGER -> 250
        else -> 500
    }.milliseconds

    // Runs until cancelled at delay. For example, in DANGER with a 40 ms beep, it waits 210 ms; a
    // negative remainder gives no wait.
    while (true) {
        val startTime = System.currentTimeMillis()

        soundPlayer.playSound(soundPlayer.beepSound, loop = 0)

        val diff = (System.currentTimeMillis() - startTime).milliseconds

        delay(millis - diff)
    }
}
