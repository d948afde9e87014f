/*
 * For each Int it receives, whatever its value, plays the view model's camera-focusing sound
 * through the shared sound player.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.core.AppSoundPlayer
import kotlinx.coroutines.flow.FlowCollector

internal class FocusSoundCollector(private val vm: LiveViewVM) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        vm.soundPlayer.playSound(vm.soundPlayer.cameraFocusing)
    }
}
