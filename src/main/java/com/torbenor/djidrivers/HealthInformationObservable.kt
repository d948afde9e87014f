/*
 * Exposes the device's health warnings as a list of driver-level records, both as a live state
 * flow and as an on-demand snapshot. Every SDK entry passes through one mapper. The mapper copies
 * the code, title and description, and converts the warning level to a status level.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.HealthInfo
import com.torbenor.droneinterface.Observable

import dji.v5.manager.diagnostic.DJIDeviceHealthInfo
import dji.v5.manager.diagnostic.DJIDeviceHealthInfoChangeListener
import dji.v5.manager.diagnostic.DeviceHealthManager
import dji.v5.manager.interfaces.IDeviceHealthManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.stateIn

class HealthInformationObservable(scope: CoroutineScope): Observable<List<HealthInfo>> {
    private val healthManager: IDeviceHealthManager = DeviceHealthManager.getInstance()

    /**
     * Collection starts at once (Eagerly) and is seeded with the current infos, so the flow holds
     * a value before the first callback. The listener is removed when collection ends with the
     * scope.
     */
    override val flow: StateFlow<List<HealthInfo>> = callbackFlow<List<HealthInfo>> {
        val listener = DJIDeviceHealthInfoChangeListener { newInfos ->
            trySend(map(newInfos))
        }
        healthManager.addDJIDeviceHealthInfoChangeListener(listener)
        awaitClose { healthManager.removeDJIDeviceHealthInfoChangeListener(listener) }
    }.stateIn(scope, SharingStarted.Eagerly, map(healthManager.currentDJIDeviceHealthInfos))

    /**
     * Maps the manager's current list again each call instead of reading flow.value.
     */
    override suspend fun get(): List<HealthInfo> =
        map(healthManager.currentDJIDeviceHealthInfos)

    private fun map(djiInfos: List<DJIDeviceHealthInfo>): List<HealthInfo> =
        djiInfos.map { djiInfo ->
            val level = toStatusLevel(djiInfo.warningLevel())
            HealthInfo(
                djiInfo.informationCode(),
                djiInfo.title(),
                djiInfo.description(),
                level,
            )
        }
}
