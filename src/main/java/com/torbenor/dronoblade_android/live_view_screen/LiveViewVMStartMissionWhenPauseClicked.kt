/*
 * Watches a remote button's boolean stream and hands each value to a collector that may start the
 * mission on the given view model.
 */
package com.torbenor.dronoblade_android.live_view_screen

import com.torbenor.droneinterface.Observable

internal class LiveViewVMStartMissionWhenPauseClicked(
    val remoteButtonObservable: Observable<Boolean>,
    val vm: LiveViewVM
) {
    /**
     * Does not return until the button flow completes.
     */
    suspend fun collectRemoteButton() {
        remoteButtonObservable.flow.collect(LiveViewVMStartMissionWhenPauseClickedCollector(vm))
    }
}
