/*
 * Backs a turbine's missions screen by reading the turbine and its missions from the app database
 * and writing new missions and blade-name or orientation edits on IO coroutines. The campaign's
 * inspection kind comes from an observer attached in init and removed in onCleared, and it narrows
 * which trajectory calculators may be offered unless extended settings are on. Each stored mission
 * is paired with an orientation selection built from its three blade names, and the selection of
 * the highest-uid mission is exposed separately. Creating a mission merges calculator defaults,
 * user parameters and a camera-and-quality flight-distance table, remembers the chosen camera and
 * quality in global settings, then inserts the mission.
 */
package com.torbenor.dronoblade_android.missions_screen

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.core.CalculatorProvider
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.InspectionKind
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.repository.CameraInfo
import com.torbenor.core.repository.DroneRepository
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.dronoblade_android.blade_orientation.BladeName
import com.torbenor.dronoblade_android.blade_orientation.BladePosition
import com.torbenor.dronoblade_android.blade_orientation.OrientationSelection
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.telemetry.logEvent
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class MissionsVM(
    private val turbineId: Int,
    private val app: Application,
    droneRepository: DroneRepository,
) : AndroidViewModel(app) {

    private val settings = GlobalSettings.get(app)

    /**
     * Emits again whenever either source emits; a non-null camera from the drone wins, otherwise
     * the value stored in global settings is used.
     */
    val preselectedCameraInfo = combine(
        droneRepository.cameraInfoFlow, // preferred
        settings.cameraInfoFlow()
    ) { drone, global ->
        drone ?: global
    }

    private val db = AppDatabase.get(app)
    private val turbineDao = db.turbineDao()
    private val missionDao = db.missionDao()
    private val provider = CalculatorProvider.getInstance(app)
    private val allCalculators = provider.calculators

    var turbine = turbineDao.getTurbineObservable(turbineId)

    val extendedSettings by GlobalSettings.get(app).extendedSettings
    var inspectionKind by mutableStateOf<InspectionKind?>(null)

    /**
     * A null turbine emission is ignored, so inspectionKind keeps its previous value; the campaign
     * lookup runs on IO and assigns the Compose state from that thread.
     */
    private val campaignObserver = Observer<TurbineEntity?> {
        if (it != null) viewModelScope.launch(Dispatchers.IO) {
            inspectionKind = db.campaignDao().findById(it.campaignId).kind
        }
    }

    init {
        // observeForever has no lifecycle owner, so the observer stays attached until onCleared
        // removes it.
        turbine.observeForever(campaignObserver)
    }

    /**
     * @param extendedSettings if true, ignores the campaign inspection kind and returns all calculators
     */
    fun getCreatableCalculators(inspectionKind: InspectionKind?, extendedSettings: Boolean): List<TrajectoryCalculator> {
        if (extendedSettings) return allCalculators
        if (inspectionKind == null) return allCalculators

        // The result follows the order of knownCalculatorIds, and ids with no matching calculator
        // are silently dropped, so the list can be empty.
        return inspectionKind.knownCalculatorIds().mapNotNull { knownId ->
            allCalculators.find { it.id == knownId }
        }
    }

    /**
     * Returns the name if present, else the id
     */
    fun getCalculatorName(calculatorId: String): String {
        // For example, an id with no loaded calculator comes back unchanged as the display name.
        return allCalculators.find { it.id == calculatorId }?.name ?: calculatorId
    }

    override fun onCleared() {
        super.onCleared()
        turbine.removeObserver(campaignObserver)
    }

    val missionsAndSelections: Flow<List<MissionsAndSelections>> =
        db.turbineDao().getMissionsObservable(turbineId).map {
            it.map { mission ->
                MissionsAndSelections(
                    mission, OrientationSelection.bladeOrientationToOrientationSelection(
                        mission.topBladeName, mission.leftBladeName, mission.rightBladeName
                    )
                )
            }
        }

    val liveDataBladeOrientation: Flow<OrientationSelection?> = missionsAndSelections.map {
        // Picks the mission with the largest uid; the result is null when the turbine has no
        // missions or when that mission's blade names give no selection.
        it.maxByOrNull { missionAndBladeName -> missionAndBladeName.mission.uid }?.selection
    }

    /**
     * Update the blade name at the given position of the current turbine and its missions.
     */
    fun onEditBladeName(position: BladePosition, newBladeName: BladeName) =
        viewModelScope.launch(Dispatchers.IO) {
            // If the turbine has not loaded yet the exception is thrown inside the launched
            // coroutine, not to the caller.
            val currentTurbine = turbine.value
                ?: throw RuntimeException("No turbine") // turbine is observed
            BladeName.editBladeName(
                position, newBladeName, currentTurbine, turbineDao, missionDao
            )
        }


    /**
     * Whether the add mission option is being shown
     */
    val isNewMissionPopupOpen: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val lastMissionQuality: Flow<MissionQuality> = settings.missionQualityFlow()
    fun showNewMissionPopup(state: Boolean) {
        isNewMissionPopupOpen.value = state
    }


    /**
     * Whether the edit turbine location option is being shown
     */
    val isEditTurbineLocationPopupOpen: MutableStateFlow<Boolean> = MutableStateFlow(false)
    fun showEditTurbineLocationPopup(state: Boolean) {
        isEditTurbineLocationPopupOpen.value = state
    }

    fun calculatorGifPath(calculator: TrajectoryCalculator): String {
        return provider.getGifPath(calculator)
    }

    /**
     * Follows turbine to campaign to user; a missing user throws, which aborts createMission
     * before anything is inserted.
     */
    private suspend fun getCurrentPilot(): String {
        // Extract pilot
        val missionCampaignId = db.turbineDao().findById(turbineId).campaignId
        val missionUserId = db.campaignDao().findById(missionCampaignId).user_id
        return db.userDao().findById(missionUserId)?.email ?: throw RuntimeException("User not found")

    }


    fun createMission(
        calculator: TrajectoryCalculator,
        parameters: Map<String, String>,
        cameraInfo: CameraInfo,
        missionQuality: MissionQuality,
        orientation: OrientationSelection?,
    ) =
        viewModelScope.launch(Dispatchers.IO) {
            // Unknown camera or quality yields an empty map, so no flightDistance is forced. In
            // the merge below later maps win on equal keys, so the quality table overrides both
            // defaults and user input; for example, a user flightDistance of "12" with ONBOARD and
            // STD_QUALITY ends up as "6".
            val qualityMap = computeMissionQualityMap(cameraInfo)[missionQuality] ?: emptyMap()

            // merge parameters from calculator default and user interaction
            val fullParameters = calculator.defaultParameters + parameters + qualityMap

            // With no orientation chosen all three blades are null and are stored as "?" below.
            val topBlade = orientation?.getAt(BladePosition.TOP)
            val leftBlade = orientation?.getAt(BladePosition.LEFT)
            val rightBlade = orientation?.getAt(BladePosition.RIGHT)

            // Both choices are saved before the insert, so they are kept even if the pilot lookup
            // later throws; lastMissionQuality and preselectedCameraInfo then reflect them.
            settings.writeCameraInfo(cameraInfo)

            settings.writeMissionQuality(missionQuality)

            // Every new mission starts as NOT_STARTED with the current time, which is the state
            // canOpenMission accepts for non-extended users.
            val mission = MissionEntity(
                uid = 0,
                pilot = getCurrentPilot(),
                createdAt = Date(),
                calculatorId = calculator.id,
                parameters = fullParameters,
                status = MissionStatus.NOT_STARTED,
                topBladeName = topBlade ?: "?",
                leftBladeName = leftBlade ?: "?",
                rightBladeName = rightBlade ?: "?",
                cameraInfo = cameraInfo,
                missionQuality = missionQuality,
                turbineId = turbineId
            )

            getLogger(this).i("Creating mission $mission")

            // Logs "?" when the camera has no quality table.
            logEvent(this, "Target flight distance", "flightDistance" to (qualityMap["flightDistance"] ?: "?"))

            db.missionDao().insert(mission)
        }

    fun editBladeOrientation(orientation: OrientationSelection?, missionID: Int) =
        viewModelScope.launch(Dispatchers.IO) {
            OrientationSelection.editBladeOrientation(orientation, missionID, db.missionDao())
        }

    /**
     * @return whether this mission can be opened by the current user
     */
    fun canOpenMission(mission: MissionEntity): Boolean {
        // Extended settings that are present and enabled allow any mission; otherwise only
        // missions that are neither uploaded nor started may be opened.
        return extendedSettings.let {
            (it is GlobalSettings.ExtendedSettingsState.ExtendedSettings && it.enabled)
                    || (!mission.uploaded && mission.status == MissionStatus.NOT_STARTED)
        }
    }

    companion object {
        /**
         * For each listed camera the three qualities are one step apart, with HIGH_QUALITY the
         * smallest value and FAR_AWAY the largest; for example, H30T with HIGH_QUALITY gives "8".
         * Values are strings because they are merged into the string parameter map. A null or
         * unlisted camera gives an empty map.
         */
        fun computeMissionQualityMap(cameraInfo: CameraInfo?): Map<MissionQuality, Map<String, String>> {
            return when (cameraInfo) {
                CameraInfo.ONBOARD ->
                    mapOf(
                        MissionQuality.FAR_AWAY to mapOf("flightDistance" to "7"),
                        MissionQuality.STD_QUALITY to mapOf("flightDistance" to "6"),
                        MissionQuality.HIGH_QUALITY to mapOf("flightDistance" to "5")
                    )

                CameraInfo.H30T ->
                    mapOf(
                        MissionQuality.FAR_AWAY to mapOf("flightDistance" to "10"),
                        MissionQuality.STD_QUALITY to mapOf("flightDistance" to "9"),
                        MissionQuality.HIGH_QUALITY to mapOf("flightDistance" to "8")
                    )

                CameraInfo.P1_35 ->
                    mapOf(
                        MissionQuality.FAR_AWAY to mapOf("flightDistance" to "8"),
                        MissionQuality.STD_QUALITY to mapOf("flightDistance" to "7"),
                        MissionQuality.HIGH_QUALITY to mapOf("flightDistance" to "6")
                    )

                CameraInfo.P1_50 ->
                    mapOf(
                        MissionQuality.FAR_AWAY to mapOf("flightDistance" to "10"),
                        MissionQuality.STD_QUALITY to mapOf("flightDistance" to "9"),
                        MissionQuality.HIGH_QUALITY to mapOf("flightDistance" to "8")
                    )

                else -> emptyMap()
            }
        }


        val factory = viewModelFactory {
            initializer {
                // The factory requires an Application in the creation extras and throws if none is
                // supplied.
                val application = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // turbineId must be present under the "turbineId" key of the saved state, usually
                // the navigation arguments; otherwise creation fails.
                MissionsVM(
                    turbineId = this.createSavedStateHandle()
                        .get("turbineId") ?: throw RuntimeException("No turbine passed"),
                    app = application,
                    droneRepository = DroneRepository(droneManager)
                )
            }
        }
    }

}
