/*
 * For every value it receives, suspends one second and then tells the view model the mission has
 * finished; the value's contents are ignored.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.libutils.History
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class FinishListener(private val vm: LiveViewVM) : FlowCollector<History<Boolean>> {
    override suspend fun emit(value: History<Boolean>) {
        delay(1000)
        vm.missionFinished()
    }
}
