/*
 * Reacts to pause-button states for an AutoPilot, pausing it when it is not paused and resuming it
 * when it is.
 */
package com.torbenor.libautopilot

import com.torbenor.droneinterface.DroneModel
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class PauseButtonObserverAction(private val scope: CoroutineScope, private val pilot: AutoPilot) {
    suspend operator fun invoke(isPaused: Boolean) {
        scope.getLogger().i("Pause button in AutoPilot! $isPaused")
        // Only a true value acts: the press toggles the state, and false values are just logged.
        if (isPaused) {
            // Any state other than PAUSED, including RESUMING, leads to pause().
            if (pilot.pausedState != AutoPilot.Companion.PauseState.PAUSED) {
                pilot.pause()
                scope.getLogger().i("Out of pause")
            } else {
                if ((pilot.drone.model == DroneModel.MATRICE_4)||(pilot.drone.model == DroneModel.MATRICE_400)) {
                    // Matrice 4 / 400 go through RESUMING with a short wait before resuming
                    pilot.pausedState = AutoPilot.Companion.PauseState.RESUMING
                    delay(1000)
                }

                pilot.resume()
            }
        }
        scope.getLogger().i("After all")
    }
}
