/*
 * Turns the autopilot's progress flow into UI flows, where null progress means nothing is running.
 */
package com.torbenor.core.repository

import com.torbenor.libautopilot.AutoPilot
import com.torbenor.libphysics.Attitude
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class AutoPilotRepository(val autoPilot: AutoPilot) {

    fun isRunning(): Flow<Boolean> = autoPilot.progress.map { it != null }

    val currentTarget: Flow<Attitude?> = autoPilot.progress.map { it?.target() }

    /**
     * False both when nothing runs and when the current step has no picture parameter.
     */
    fun isTakingPicture(): Flow<Boolean> =
        autoPilot.progress.map { it?.currentStep?.pictureParameter != null }

    /**
     * True only when paused, both attitudes are known and their distance is at most
     * minDistanceToTarget; combine emits nothing until all three flows have emitted.
     */
    fun canSkipCurrentStep(cameraAttitude: Flow<Attitude?>, minDistanceToTarget: Double): Flow<Boolean> =
        combine(autoPilot.pausedStateFlow, cameraAttitude, currentTarget
        ) { pauseState, cameraA, targetA ->
            pauseState == AutoPilot.Companion.PauseState.PAUSED
                    && cameraA != null
                    && targetA != null
                    && cameraA.dist(targetA) <= minDistanceToTarget
        }
}
