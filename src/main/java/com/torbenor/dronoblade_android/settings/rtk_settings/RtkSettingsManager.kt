/*
 * Exposes the RTK module's type, stations, connection and status as flows derived from the current
 * iRtkManager, and turns UI actions into coroutines launched on safeScope. Each action reads
 * rtkManager.value when it runs and casts its inner manager to NetworkManager or StationManager,
 * doing nothing when that manager is absent or of the other kind. Connect actions store their
 * settings in GlobalSettings first, which quickRtkConnect later reads to reconnect.
 */
package com.torbenor.dronoblade_android.settings.rtk_settings

import com.torbenor.core.GlobalSettings
import com.torbenor.droneinterface.NetworkManager
import com.torbenor.droneinterface.NetworkManager.NetworkRtkSettings
import com.torbenor.droneinterface.RtkType
import com.torbenor.droneinterface.StationManager
import com.torbenor.droneinterface.StationManager.Station
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.droneinterface.iRtkManager.RtkStatus
import com.torbenor.libutils.optionalFlatMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds

class RtkSettingsManager(
    private val rtkManager: StateFlow<iRtkManager?>,
    private val safeScope: CoroutineScope,
    private val settings: GlobalSettings
) {

    val type = rtkManager.optionalFlatMap {it?.type}

    /**
     * The lambda yields null when the inner manager is not a StationManager, for example a
     * NetworkManager.
     */
    val availableStations: Flow<List<StationManager.Station>?> = rtkManager.optionalFlatMap { it?.inner }.optionalFlatMap {
        val stationManager = it as? StationManager
        stationManager?.availableStations
    }

    /**
     * Kept private because consumers only need the station, which connectedStation extracts from
     * these states.
     */
    private val connectionFlow = rtkManager.optionalFlatMap { it?.inner }.optionalFlatMap {
        (it as? StationManager)?.connectionState
    }

    val connectedStation = ConnectedStationFlow(connectionFlow)
    val rtkStatus = rtkManager.optionalFlatMap { it?.statusFlow() }
    val networkRtkSettings = settings.networkRtkSettings

    /**
     * Returns the launched Job; a null manager makes the launched coroutine a no-op.
     */
    fun toggleRTK(on: Boolean) = safeScope.launch { rtkManager.value?.setEnabled(on) }

    fun onSetRtkType(newType: RtkType) = safeScope.launch { rtkManager.value?.setType(newType) }

    /**
     * Settings are saved before the cast, so they persist even when no NetworkManager is active.
     */
    fun onConnectNetwork(networkSettings: NetworkRtkSettings) = safeScope.launch {
        settings.updateRtkSettings(networkSettings)
        val netRtk = rtkManager.value?.inner?.value as? NetworkManager
        netRtk?.connect(networkSettings)
    }

    /**
     * As with network settings, the station is saved even when no StationManager is active.
     */
    fun onConnectStation(station: Station) = safeScope.launch {
        settings.updateRtkMobileStation(station)
        val stationRtk = rtkManager.value?.inner?.value as? StationManager
        stationRtk?.connect(station)
    }

    fun stopNetworkConnection() = safeScope.launch {
        (rtkManager.value?.inner?.value as? NetworkManager)?.stop()
    }

    fun startSearchStation() = safeScope.launch {
        (rtkManager.value?.inner?.value as? StationManager)?.startSearch()
    }

    private fun stopSearchStation() = safeScope.launch {
        (rtkManager.value?.inner?.value as? StationManager)?.stopSearch()
    }

    /**
     * Null and DISABLED values are skipped rather than treated as failure, so only the timeout
     * ends an indefinite wait.
     */
    private suspend fun waitUntilEnabled(rtkStatus: Flow<RtkStatus?>): RtkStatus? =
        rtkStatus.first { it != null && it != RtkStatus.DISABLED }

    /**
     * Turning off returns right after setEnabled. Turning on waits up to 5 seconds for a non-null
     * status other than DISABLED and for the inner manager, then connects with the saved settings.
     * A timeout on the status throws TimeoutCancellationException.
     */
    suspend fun quickRtkConnect(on: Boolean) {
        // Captured once so every later step talks to the same manager even if rtkManager changes
        // meanwhile.
        val currentRtkManager = rtkManager.value ?: return

        currentRtkManager.setEnabled(on)
        if (!on) return

        withTimeout(5.seconds) {
            // This waits on the rtkStatus flow, which follows whatever manager rtkManager
            // currently holds rather than currentRtkManager itself.
            waitUntilEnabled(rtkStatus)
        }

        // The inner manager is built after the module reports enabled, possibly after the status
        // above; a type without a manager leaves it null.
        when (val rtkInner = withTimeoutOrNull(5.seconds) { currentRtkManager.inner.first { it != null } }) {
            is NetworkManager -> {
                // A null saved value throws before any connect attempt.
                val networkSettings = settings.networkRtkSettings.value
                    ?: throw RtkConfigurationError.MissingNetworkSettings()
                rtkInner.connect(networkSettings)
            }

            is StationManager -> {
                val mobileStationRTK = settings.mobileStationRTK.value
                    ?: throw RtkConfigurationError.MissingMobileStationInfo()
                rtkInner.connect(mobileStationRTK)
            }

            // Reached when no inner manager appears within 5 seconds; an UNKNOWN type is reported
            // apart from a plain disabled module.
            null -> {
                if (currentRtkManager.type.value == RtkType.UNKNOWN)
                    throw RtkConfigurationError.UnknownRtkType()
                throw RtkConfigurationError.RtkDisabled()
            }
        }
    }
}
