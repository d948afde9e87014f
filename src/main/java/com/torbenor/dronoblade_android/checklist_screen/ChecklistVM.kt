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
         * Returns null if either coordinate is missing or the drone has no last seen attitude. The
         * turbine point is taken at altitude 0.
         */
        private fun getDistFromTurbine(drone: iDrone, turbineLatitude: Double?, turbineLongitude: Double?): Double? {
            return if (turbineLatitude == null || turbineLongitude == null) null else
                drone.attitude.getLastSeen()?.dist(
                    Position(GeodesicCoordinates.fromDegrees(turbineLatitude, turbineLongitude, 0.0))
                )
        }

        /**
         * Only SERIOUS_WARNING maps to ERROR. UNKNOWN is treated like a warning, not as OK.
         */
        private fun com.torbenor.droneinterface.WarningLevel.toLevel() = when (this) {
            com.torbenor.droneinterface.WarningLevel.NORMAL -> WarningLevel.OK
            com.torbenor.droneinterface.WarningLevel.NOTICE -> WarningLevel.WARNING
            com.torbenor.droneinterface.WarningLevel.WARNING -> WarningLevel.WARNING
            com.torbenor.droneinterface.WarningLevel.CAUTION -> WarningLevel.WARNING
            com.torbenor.droneinterface.WarningLevel.SERIOUS_WARNING -> WarningLevel.ERROR
            com.torbenor.droneinterface.WarningLevel.UNKNOWN -> WarningLevel.WARNING
        }

        /**
         * TimeUnit.convert truncates toward zero. With 36 hours left, daysLeft is 1. With 20 hours
         * left, or any part of a day overdue, it is 0.
         */
        private fun computeDueDate(campaign: CampaignEntity): Pair<String, WarningLevel> {
            val currentDate = Date()
            val dueDate = campaign.dueDate
            val daysLeft = TimeUnit.DAYS.convert(
                dueDate.time - currentDate.time,
                TimeUnit.MILLISECONDS
            ).toInt()
            return when {
                // Less than one full day remaining already counts as expired.
                daysLeft <= 0 -> Pair("Due date expired", WarningLevel.CRITICAL)
                daysLeft == 1 -> Pair("One day left", WarningLevel.WARNING)
                daysLeft in 2..7 -> Pair("$daysLeft days remaining", WarningLevel.WARNING)
                else -> Pair("$daysLeft days remaining", WarningLevel.OK)
            }
        }

        /**
         * combine emits only after every source has emitted once, so a single silent row holds
         * back the whole list. Output order matches input order.
         */
        private fun combineChecklistItemFlows(flows: List<Flow<ChecklistItem>>): Flow<List<ChecklistItem>> {
            return combine(*flows.toList().toTypedArray()) { arrays: Array<ChecklistItem?> ->
                arrays.toList().mapNotNull { it }
            }
        }

        /**
         * Row levels drop one step here: any CRITICAL row gives ERROR, any ERROR row gives
         * WARNING, and WARNING rows alone leave the result OK.
         */
        private fun warningLevelFlow(checklistItems: Flow<List<ChecklistItem>>, canSkipChecklist: Boolean): Flow<WarningLevel> {
            return checklistItems.map { rows ->
                WarningLevel.ERROR.takeIf { rows.any { it.warning == WarningLevel.CRITICAL } }
                    ?: WarningLevel.WARNING.takeIf { rows.any { it.warning == WarningLevel.ERROR } }
                    ?: WarningLevel.OK
            }.map { level ->
                // An otherwise clean checklist still warns unless it may be skipped
                if (level == WarningLevel.OK && !canSkipChecklist) WarningLevel.WARNING else level
            }
        }
    }

    private val db = AppDatabase.get(app)
    val mission = db.missionDao().getMissionFlow(missionId)
    /**
     * flatMapLatest drops the previous turbine query whenever the mission emits a new value.
     */
    val turbine = mission.flatMapLatest { mission ->
        db.turbineDao().getTurbineFlow(mission.turbineId)
    }
    /**
     * A turbine change switches to that turbine's campaign and stops the old query.
     */
    private val campaign = turbine.flatMapLatest { turbine ->
        db.campaignDao().getCampaignFlow(turbine.campaignId)
    }
    private var canSkipChecklist = false

    @Suppress("UNCHECKED_CAST")
    private fun createChecklistItemFlows(): List<Flow<ChecklistItem>> {
        // The current date is read once per emission, so the countdown only refreshes when the
        // turbine or campaign emits again.
        val dueDate = combine(turbine, campaign) { _, campaign ->
            val (text, level) = computeDueDate(campaign)
            ChecklistItem("Due Date", text, level)
        }

        val remoteFlow = remoteObservable.flow.map { remote ->
            ChecklistItem(
                "Remote controller",
                if (remote != null) "Connected" else "Disconnected",
                if (remote != null) WarningLevel.OK else WarningLevel.ERROR
            )
        }
        val droneFlow = droneObservable.flow.map { drone ->
            ChecklistItem(
                "Drone",
                if (drone != null) "Connected" else "Disconnected",
                if (drone != null) WarningLevel.OK else WarningLevel.ERROR
            )
        }

        val batteryLevelFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.batteryLevel?.flow?.map { ChecklistItem("Drone battery", it?.let { "%.1f".format(it) } ?: "--", WarningLevel.OK) }
        }

        val distFromTurbineFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.attitude?.flow?.combine(turbine) { _, turbine ->
                getDistFromTurbine(drone, turbine.latitude, turbine.longitude)
                    ?.let {
                        ChecklistItem(
                            "Distance from turbine",
                            if (it > 1000f) "+1Km" else "%.1f m".format(it.toFloat()),
                            WarningLevel.OK
                        )
                    }
                    ?: ChecklistItem("Distance from turbine", "--", WarningLevel.ERROR)
            }
        }
        // Rebuilt on each mission emission as well as each drone change. The row depends only on
        // whether the drone has a camera.
        val cameraInfoFlow =
            combine(droneObservable.flow, mission) { drone, _ ->
                ChecklistItem(
                    "Camera",
                    drone?.camera?.let { "Connected" } ?: "--",
                    if (drone?.camera != null) WarningLevel.OK else WarningLevel.ERROR
                )
            }
        // An empty health list is the only OK state. Any entry warns, whatever its content.
        val healthFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.healthInformation?.flow?.map { healthInfos ->
                ChecklistItem(
                    name = "Drone health",
                    value = if (healthInfos.isEmpty()) "OK" else "${healthInfos.size} warnings",
                    warning = if (healthInfos.isEmpty()) WarningLevel.OK else WarningLevel.WARNING
                )
            }
        }

        val heightLimitFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.heightLimit?.flow?.map { height ->
                ChecklistItem(
                    name = "Height limit",
                    value = "${height?.let { "$it" } ?: "--"}m",
                    warning = WarningLevel.OK
                )
            }
        }
        val distanceLimitFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.distanceLimit?.flow?.map { distance ->
                ChecklistItem(
                    name = "Distance limit",
                    value = "${distance?.let { "$it" } ?: "--"}m",
                    warning = WarningLevel.OK
                )
            }
        }
        val remoteBatteryLevelFlow = remoteObservable.flow.optionalFlatMap { remote ->
            remote?.batteryLevel?.flow?.map { value ->
                ChecklistItem(
                    name = "RC Battery",
                    value = value?.let { "%.1f".format(it) } ?: "--",
                    warning = if ((value ?: 1.0) < 0.2) WarningLevel.WARNING else WarningLevel.OK
                )
            }
        }
        val modeFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.remoteMode?.flow?.map { remoteMode ->
                ChecklistItem(
                    name = "Mode",
                    value = remoteMode.toString(),
                    warning = when (remoteMode) {
                        // Every mode except P warns, including any mode added later.
                        RemoteMode.P -> WarningLevel.OK
                        else -> WarningLevel.WARNING
                    }
                )
            }
        }
        val cameraModeFlow = droneObservable.flow.optionalFlatMap { drone ->
            drone?.camera?.cameraMode?.flow?.map { cameraMode -> ChecklistItem("Camera Mode", cameraMode.toString(), WarningLevel.OK) }
        }
        val cameraCalibrationStateFlow = cameraFocusManager
            .cameraCalibrationStateFlow(DroneRepository.cameraIdentityFlow(droneObservable.flow))
            .map { ChecklistItem("Camera calibration", it.toString(), WarningLevel.OK) }
        val storageFlow = droneObservable.flow.optionalFlatMap { drone ->
            combine(
                drone?.camera?.isSDCardLoaded?.flow ?: flowOf(null),
                drone?.camera?.storageLeftCapacity?.flow ?: flowOf(null)
            ) { sdCardLoaded, storage ->
                ChecklistItem(
                    "Storage",
                    when {
                        // Checked first so both values are non-null in the branches below.
                        sdCardLoaded == null || storage == null -> "--"
                        // 0 or 1 left is reported as full.
                        sdCardLoaded && storage in 0..1 -> "No free space left"
                        sdCardLoaded -> "%dMB left".format(storage)
                        else -> "No SD Card loaded"
                    },
                    WarningLevel.OK
                )
            }
        }

        val gpsSignal = droneObservable.flow.optionalFlatMap { drone ->
            drone?.gpsSignal?.flow?.map { signal ->
                ChecklistItem("GPS signal", signal.toString(), WarningLevel.OK)
            }
        }
        val gpsCount = droneObservable.flow.optionalFlatMap { drone ->
            drone?.gpsCount?.flow?.map { count ->
                ChecklistItem("GPS satellites", count?.let { "%d".format(it) } ?: "None", WarningLevel.OK)
            }
        }
        val hasCompassError = droneObservable.flow.optionalFlatMap { drone ->
            drone?.hasCompassError?.flow?.map { hasCompassError ->
                ChecklistItem("Compass calibration", if (hasCompassError == true) "Requires calibration" else "OK", WarningLevel.OK)
            }
        }

        // This order is the row order of the displayed checklist.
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

    /**
     * Must stay below db, mission, turbine and campaign, because Kotlin initializes properties in
     * declaration order and the item flows read all of them.
     */
    private var checklistItemFlows = createChecklistItemFlows()

    var checklistItems: Flow<List<ChecklistItem>> = combineChecklistItemFlows(checklistItemFlows)
    /**
     * canSkipChecklist is still false when this runs, and the Boolean is passed by value, so a
     * later change to the property never reaches this flow.
     */
    var checklistWarningLevelFlow = warningLevelFlow(checklistItems, canSkipChecklist)
}
