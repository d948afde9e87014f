/*
 * Builds the live pre-flight checklist for one mission. Each row is a Flow<ChecklistItem> fed by
 * the connected drone, the remote, the camera focus manager or the database. The mission id chosen
 * in Factory selects the mission, and its turbine and campaign follow through chained database
 * flows. createChecklistItemFlows builds one flow per row; combineChecklistItemFlows merges them
 * in listed order into checklistItems, from which the checklist warning level is derived.
 */
package com.torbenor.dronoblade_android.checklist_screen

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.torbenor.core.CameraFocusManager
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.CampaignEntity
import com.torbenor.core.repository.DroneRepository
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.RemoteMode
import com.torbenor.droneinterface.getLastSeen
import com.torbenor.droneinterface.iDrone
import com.torbenor.droneinterface.iRemote
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.libphysics.GeodesicCoordinates
import com.torbenor.libphysics.Position
import com.torbenor.libutils.optionalFlatMap

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class ChecklistVM(
    private val app: Application,
    private val missionId: Int,
    val droneObservable: Observable<iDrone>,
    val remoteObservable: Observable<iRemote>,
    private val cameraFocusManager: CameraFocusManager
) : ViewModel() {
    companion object {
        /**
         * Both the Application and the mission id come from the creation extras. A missing
         * APPLICATION_KEY fails checkNotNull with IllegalStateException, and a missing "missionId"
         * entry in the saved state throws RuntimeException, so the ViewModel is never built
         * without a mission.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val cameraFocusManager = CameraFocusManager.get(
                    checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                )
                ChecklistVM(
                    checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]),
                    createSavedStateHandle().get<Int>("missionId") ?: throw RuntimeException("No turbine passed"),
                    droneManager.drone,
                    droneManager.remote,
                    cameraFocusManager
                )
            }
        }

        /**
         * Returns null when either turbine coordinate is absent or no attitude has been seen yet.
         * Otherwise it measures from the last seen attitude to the turbine position, taken at
         * altitude 0.0, rather than waiting for a new attitude value.
         */
        internal fun getDistFromTurbine(drone: iDrone, turbineLatitude: Double?, turbineLongitude: Double?): Double? {
            return if (turbineLatitude == null || turbineLongitude == null) null else
                drone.attitude.getLastSeen()?.dist(
                    Position(GeodesicCoordinates.fromDegrees(turbineLatitude, turbineLongitude, 0.0))
                )
        }

        /**
         * Folds the drone interface's six levels into three checklist levels. Only NORMAL counts
         * as OK and only SERIOUS_WARNING becomes ERROR; NOTICE, WARNING, CAUTION and UNKNOWN all
         * become WARNING.
         */
        internal fun com.torbenor.droneinterface.WarningLevel.toLevel() = when (this) {
            com.torbenor.droneinterface.WarningLevel.NORMAL -> WarningLevel.OK
            com.torbenor.droneinterface.WarningLevel.NOTICE -> WarningLevel.WARNING
            com.torbenor.droneinterface.WarningLevel.WARNING -> WarningLevel.WARNING
            com.torbenor.droneinterface.WarningLevel.CAUTION -> WarningLevel.WARNING
            com.torbenor.droneinterface.WarningLevel.SERIOUS_WARNING -> WarningLevel.ERROR
            com.torbenor.droneinterface.WarningLevel.UNKNOWN -> WarningLevel.WARNING
        }

        private fun computeDueDate(campaign: CampaignEntity): Pair<String, WarningLevel> {
            val currentDate = Date()
            val dueDate = campaign.dueDate
            // TimeUnit.convert truncates toward zero. For example, 5 days and 20 hours ahead gives
            // 5, and 20 hours ahead gives 0.
            val daysLeft = TimeUnit.DAYS.convert(
                dueDate.time - currentDate.time,
                TimeUnit.MILLISECONDS
            ).toInt()
            return when {
                // Any span under one full day ahead, including a due date already passed, lands
                // here as CRITICAL. Then exactly 1 gives the singular text, 2 to 7 give a WARNING
                // row, and 8 or more give an OK row.
                daysLeft <= 0 -> Pair("Due date expired", WarningLevel.CRITICAL)
                daysLeft == 1 -> Pair("One day left", WarningLevel.WARNING)
                daysLeft in 2..7 -> Pair("$daysLeft days remaining", WarningLevel.WARNING)
                else -> Pair("$daysLeft days remaining", WarningLevel.OK)
            }
        }

        private fun combineChecklistItemFlows(flows: List<Flow<ChecklistItem>>): Flow<List<ChecklistItem>> {
            // combine emits only after every row flow has produced at least one value, so the
            // whole list waits for its slowest row. Values keep the order of the flows, and null
            // entries are dropped, so only present rows are shown.
            return combine(*flows.toList().toTypedArray()) { arrays: Array<ChecklistItem?> ->
                arrays.toList().mapNotNull { it }
            }
        }

        private fun warningLevelFlow(checklistItems: Flow<List<ChecklistItem>>, canSkipChecklist: Boolean): Flow<WarningLevel> {
            return checklistItems.map { rows ->
                WarningLevel.ERROR.takeIf { rows.any { it.level == WarningLevel.CRITICAL } }
                    ?: WarningLevel.WARNING.takeIf { rows.any { it.level == WarningLevel.ERROR } }
                    ?: WarningLevel.OK
            }.map { level ->
                // An otherwise clean checklist still warns unless it may be skipped
                if (level == WarningLevel.OK && !canSkipChecklist) WarningLevel.WARNING else level
            }
        }
    }

    /**
     * These properties initialize in declaration order. mission, turbine and campaign must stay
     * above checklistItemFlows, because createChecklistItemFlows reads them during construction.
     */
    internal val db = AppDatabase.get(app)
    val mission = db.missionDao().getMissionFlow(missionId)
    /**
     * flatMapLatest cancels the previous turbine query whenever the mission emits again, so the
     * turbine always matches the latest mission row. The campaign is chained the same way from the
     * turbine.
     */
    val turbine = mission.flatMapLatest { mission ->
        db.turbineDao().getTurbineFlow(mission.turbineId)
    }
    private val campaign = turbine.flatMapLatest { turbine ->
        db.campaignDao().getCampaignFlow(turbine.campaignId)
    }.filterNotNull()
    /**
     * This value is read only once, when checklistWarningLevelFlow is built at construction.
     * Assigning it later would not change that flow.
     */
    private var canSkipChecklist = false

    /**
     * The row flows have differing element types and are cast together to
     * List<Flow<ChecklistItem>> at the end, hence the suppressed unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    private fun createChecklistItemFlows(): List<Flow<ChecklistItem>> {
        // The turbine value is ignored. Combining with it still re-emits the due-date row each
        // time the turbine emits, using the latest campaign.
        val dueDate = combine(turbine, campaign) { _, campaign ->
            val (text, level) = computeDueDate(campaign)
            ChecklistItem("Due Date", text, level)
        }

        val remoteFlow = RemoteConnectionItemFlow(remoteObservable.flow)
        val droneFlow = DroneConnectionItemFlow(droneObservable.flow)

        val batteryLevelFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.batteryLevel?.flow?.filterNotNull()?.let { BatteryItemFlow(it) }
        }

        val distFromTurbineFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.attitude?.flow?.combine(turbine) { attitude, turbine ->
                distFromTurbineItem(drone, attitude, turbine)
            }
        }
        // The mission is combined only so the row waits for the mission. The row is an ERROR with
        // "--" whenever no drone or no camera is present.
        val cameraInfoFlow =
            combine(droneObservable.flow, mission) { drone, _ ->
                ChecklistItem(
                    "Camera",
                    drone?.camera?.let { "Connected" } ?: "--",
                    if (drone?.camera != null) WarningLevel.OK else WarningLevel.ERROR
                )
            }
        // The HMS row takes the highest level of the health entries, with their details as tool tip.
        val healthFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.healthInformation?.flow?.filterNotNull()?.let { HealthInfoChecklistFlow(it) }
        }

        val heightLimitFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.heightLimit?.flow?.filterNotNull()?.let { HeightLimitFlow(it) }
        }
        val distanceLimitFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.distanceLimit?.flow?.filterNotNull()?.let { DistanceLimitFlow(it) }
        }
        val remoteBatteryLevelFlow = remoteObservable.flow.optionalFlatMap { remote ->
            remote?.batteryLevel?.flow?.filterNotNull()?.let { RcBatteryFlow(it) }
        }
        val modeFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.remoteMode?.flow?.let { RcModeFlow(it) }
        }
        val cameraModeFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.camera?.cameraMode?.flow?.filterNotNull()?.let { CameraModeChecklistItemFlow(it) }
        }
        val cameraCalibrationStateFlow = ChecklistItemFlowMap3(cameraFocusManager
            .cameraCalibrationStateFlow(DroneRepository.cameraIdentityFlow(droneObservable.flow)))
        // A missing drone or camera property is replaced by flowOf(null), so combine still emits,
        // and storageItem receives null for that value instead of the row never appearing.
        val storageFlow = droneObservable.flow.optionalFlatMap { drone ->
            combine(
                drone?.camera?.isSDCardLoaded?.flow ?: flowOf(null),
                drone?.camera?.storageLeftCapacity?.flow ?: flowOf(null)
            ) { sdCardLoaded, storage ->
                storageItem(sdCardLoaded, storage)
            }
        }

        val gpsSignal = droneObservable.flow.optionalFlatMap { drone ->
            drone?.gpsSignal?.flow?.filterNotNull()?.let { GpsSignalChecklistItemFlow(it) }
        }
        val gpsCount = droneObservable.flow.optionalFlatMap { drone ->
            drone?.gpsCount?.flow?.let { GpsCountChecklistItemFlow(it) }
        }
        val hasCompassError = droneObservable.flow.optionalFlatMap { drone ->
            drone?.hasCompassError?.flow?.let { CompassChecklistItemFlow(it) }
        }

        // The order of this list is the display order of checklistItems, because combine keeps the
        // position of each flow.
        return listOf(
            dueDate,
            remoteFlow,
            remoteBatteryLevelFlow,
            modeFlow,
            droneFlow,
            batteryLevelFlow,
            cameraInfoFlow,
            healthFlow,
            distFromTurbineFlow,
            heightLimitFlow,
            distanceLimitFlow,
            cameraModeFlow,
            cameraCalibrationStateFlow,
            storageFlow,
            gpsSignal,
            gpsCount,
            hasCompassError
        ) as List<Flow<ChecklistItem>>
    }

    private var checklistItemFlows = createChecklistItemFlows()

    /**
     * Built once from the row flows above. The result is cold, so each collector starts its own
     * subscriptions to every source.
     */
    var checklistItems: Flow<List<ChecklistItem>> = combineChecklistItemFlows(checklistItemFlows)
    /**
     * Derived from checklistItems together with the canSkipChecklist value as it stood at
     * construction, which is false.
     */
    var checklistWarningLevelFlow = WarningLevelSkippable(WarningLevelOfItems(checklistItems), canSkipChecklist)
}
