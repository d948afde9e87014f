/*
 * Turns DJI device status callbacks into a StateFlow of the interface's DeviceStatus. The flow
 * starts from the SDK's current status. It stays subscribed for as long as the given scope lives.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.DeviceStatus
import dji.v5.manager.diagnostic.DJIDeviceStatus
import dji.v5.manager.diagnostic.DJIDeviceStatusChangeListener
import dji.v5.manager.diagnostic.DeviceStatusManager
import dji.v5.manager.interfaces.IDeviceStatusManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.stateIn

class DJIStatusListener(scope: CoroutineScope)
{

    private val statusManager: IDeviceStatusManager = DeviceStatusManager.getInstance()

    /**
     * Because sharing is Eager, the DJI listener is registered as soon as the object is built.
     * awaitClose removes it when the scope is cancelled.
     */
    val status: StateFlow<DeviceStatus> =  callbackFlow {
        val callback = DJIDeviceStatusChangeListener { _, status ->
            val newStatus = convert(status)
                // trySend is used because the callback cannot suspend.
                trySend(newStatus)
        }
        statusManager.addDJIDeviceStatusChangeListener(callback)
        awaitClose {
            statusManager.removeDJIDeviceStatusChangeListener(callback)

        }
    }.stateIn(scope,started = SharingStarted.Eagerly, initialValue = convert((statusManager.currentDJIDeviceStatus)))

    companion object {
        // A null status maps to DeviceStatus.DISCONNECTED. Otherwise the code, the converted
        // warning level and the description are copied.
        fun convert(djiStatus: DJIDeviceStatus?) = djiStatus?.let {
            DeviceStatus(djiStatus.statusCode(),djiStatus.warningLevel().toStatusLevel(), djiStatus.description())
        } ?: DeviceStatus.DISCONNECTED
    }
}
