/*
 * Exposes the user's non-archived campaigns as summary lists that are emitted first with only
 * names and turbine counts, then again as each campaign's status is computed. That flow is
 * flattened into campaign–turbine pairs, which are combined with the drone's location to find the
 * campaigns at the nearest turbine position. Synchronisation and login refresh run on the IO
 * dispatcher and report through Compose state. When synchronisation hits expired authentication,
 * the failed block is stored and run again once refreshLogin succeeds.
 */
package com.torbenor.dronoblade_android.campaigns_screen

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.Companion.APPLICATION_KEY
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.core.CalculatorProvider
import com.torbenor.core.DBTelemetrySink
import com.torbenor.core.GlobalSettings
import com.torbenor.core.SynchronisationManager
import com.torbenor.core.TelemetryDatabase
import com.torbenor.core.WithDistance
import com.torbenor.core.closestTurbineFlow
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.TurbineEntity
import com.torbenor.core.database.UserEntity
import com.torbenor.core.models.Campaign
import com.torbenor.core.models.Turbine
import com.torbenor.core.models.TurbineStatus
import com.torbenor.core.models.shouldUpload
import com.torbenor.core.repository.DroneRepository
import com.torbenor.core.repository.GPSCoordinates
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.libcnsservers.TorbenorServer
import com.torbenor.libutils.d
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.launch

class CampaignsVM(
    private val userId: Int,
    val db: AppDatabase,
    val telemetryDB: TelemetryDatabase,
    val settings: GlobalSettings,
    val calculatorProvider: CalculatorProvider,
) : ViewModel() {

    companion object {
        val factory: ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    val application = checkNotNull(this[APPLICATION_KEY])
                    val db = AppDatabase.get(application)
                    // A missing "userId" in the saved state makes view model creation fail
                    // immediately, rather than leaving a screen with no user.
                    val userId: Int = this.createSavedStateHandle()["userId"] ?: throw RuntimeException("No user passed")
                    val settings = GlobalSettings.get(application)
                    val calculatorProvider = CalculatorProvider.getInstance(application)
                    val telemetryDB = DBTelemetrySink.getInstance(application.applicationContext).telemetryDatabase
                    CampaignsVM(userId, db, telemetryDB, settings, calculatorProvider)
                }
            }
    }

    /**
     * Set by promptLogin to the block that failed on expired authentication, and invoked by
     * refreshLogin after the session has been renewed.
     */
    private var refreshLoginCallback: (suspend () -> Unit)? = null

    private val droneRepository = DroneRepository(droneManager)

    val campaigns: Flow<List<CampaignInfo>> =
        campaignsInfoFlow()

    /**
     * This must stay declared after campaigns because properties initialise in order, and
     * getCampaignsAndTurbinesFlow reads campaigns. Moving it above would hand it a null flow.
     */
    private val campaignsAndTurbinesFlow: Flow<List<Pair<CampaignInfo, TurbineEntity>>> =
        getCampaignsAndTurbinesFlow()
            .flowOn(Dispatchers.IO)

    /**
     * This depends on droneRepository and campaignsAndTurbinesFlow being initialised first, so it
     * has to keep its place below them.
     */
    val closestCampaigns: Flow<WithDistance<List<CampaignInfo>>?> =
        closestCampaignsFlow(droneRepository.locationFlow, campaignsAndTurbinesFlow)

    /**
     * Recomputed on every mission table emission, and true as soon as any mission reports
     * shouldUpload.
     */
    val synchronisationNeeded: Flow<Boolean> =
        db.missionDao().getAllFlow().map { missions -> missions.any { it.shouldUpload() } }

    /**
     * These are Compose state read by the UI but written from IO coroutines in synchronize and
     * refreshLogin.
     */
    var isLoading by mutableStateOf(false)
    var error by mutableStateOf<Exception?>(null)
    var showRefreshPopup by mutableStateOf(false)

    val currentUser: Flow<UserEntity?> = db.userDao().findByIdFlow(userId)

    /**
     * Holds the last synchronisation result until dismissUpdate clears it back to null.
     */
    val updateMessage: MutableStateFlow<SynchronisationManager.UpdateMessage?> = MutableStateFlow(null)

    internal suspend fun getUser() = db.userDao().findById(userId) ?: throw RuntimeException("No user")

    private fun campaignsInfoFlow(): Flow<List<CampaignInfo>> =
        db.userDao()
            .getCampaignsFlow(userId)
            .map { campaigns -> campaigns.filter { !it.archived } }
            .transform { campaignFlow ->
                val campaignsToTurbines = campaignFlow.map { campaign -> campaign to db.campaignDao().getTurbines(campaign.uid) }

                // The farm name comes from the first turbine, falling back to the campaign name
                // when there are no turbines. Status and inspected count are filled in by the loop
                // below.
                val firstValues =
                    campaignsToTurbines
                        .map { (campaign, turbines) ->
                            CampaignInfo(turbines.firstOrNull()?.farmName ?: campaign.name, null, turbines.size, null, campaign)
                        }

                // Emit the basic infos first, then re-emit as each campaign's status gets computed
                var currentValue = firstValues
                emit(currentValue)

                // Each step replaces only the entry at index with a new list, so lists already
                // emitted are never mutated. For three campaigns at index 1 this is take(1), then
                // the updated entry, then drop(2), which keeps the size at 3. Each database change
                // therefore yields 1 + N emissions.
                campaignsToTurbines.forEachIndexed { index, (_, turbines) ->
                    val statuses = turbines.map { Turbine.computeStatus(it, calculatorProvider.calculators, db) }
                    val status = Campaign.computeStatus(statuses)
                    val finishedCount = statuses.count { it == TurbineStatus.FINISHED }
                    currentValue =
                        currentValue.take(index) +
                        currentValue[index].copy(
                            status = status,
                            numberOfTurbinesInspected = finishedCount,
                        ) +
                        currentValue.drop(index + 1)

                    emit(currentValue)
                }
            }
            .flowOn(Dispatchers.IO)

    fun search(
        campaigns: List<CampaignInfo>,
        pattern: String?,
    ): List<CampaignInfo> {
        // A null pattern returns the list unchanged. An empty pattern also keeps every campaign,
        // because contains("") is always true.
        return if (pattern == null) {
            campaigns
        } else {
            campaigns.filter { campaign -> campaign.farmName.contains(pattern, ignoreCase = true) }
        }
    }

    /**
     * Resets the previous error before starting. Expired authentication is caught inside
     * promptLoginOnAuthenticationExpired and turned into the popup instead of an error, while the
     * finally block still clears isLoading.
     */
    fun synchronize() =
        viewModelScope.launch(Dispatchers.IO) {
            error = null
            isLoading = true
            try {
                promptLoginOnAuthenticationExpired {
                    updateMessage.value = SynchronisationManager.synchronize(getUser(), db, telemetryDB, settings)
                }
            } catch (e: Exception) {
                getLogger().e("Error during synchro: $e")
                error = e
            } finally {
                isLoading = false
            }
        }

    fun dismissUpdate() {
        updateMessage.value = null
    }

    /**
     * Only AuthenticationExpired is intercepted here, and any other exception reaches the caller's
     * catch. The block is not retried at once but stored until the user re-enters a password.
     */
    private suspend fun promptLoginOnAuthenticationExpired(block: suspend () -> Unit) {
        try {
            block()
        } catch (expired: TorbenorServer.AuthenticationExpired) {
            promptLogin { block() }
        }
    }

    private fun promptLogin(callback: suspend () -> Unit) {
        getLogger().d("Prompting logging")
        refreshLoginCallback = callback
        showRefreshPopup = true
    }

    /**
     * A null password means the popup was dismissed, so it is only hidden. Otherwise the session
     * is renewed and the stored block is run again, and a failure in either step sets error.
     */
    fun refreshLogin(password: String?) =
        viewModelScope.launch(Dispatchers.IO) {
            showRefreshPopup = false
            if (password == null) return@launch
            isLoading = true
            try {
                SynchronisationManager.refreshUserSession(userId, password, db.userDao())
                refreshLoginCallback?.let { it() }
            } catch (e: Exception) {
                getLogger().e("Error refreshing: $e")
                error = e
            } finally {
                isLoading = false
            }
        }

    /**
     * Each campaign becomes one pair per turbine, so campaigns with no turbines drop out. The
     * turbine query runs again on every emission of campaigns, including each progressive status
     * update.
     */
    private fun getCampaignsAndTurbinesFlow(): Flow<List<Pair<CampaignInfo, TurbineEntity>>> =
        campaigns.map { campaigns ->
            campaigns.flatMap { campaign -> db.campaignDao().getTurbines(campaign.campaign.uid).map { turbine -> campaign to turbine } }
        }

    private fun findAllCampaignsAtSameLocation(
        latitude: Double?,
        longitude: Double?,
        allTurbines: List<Pair<CampaignInfo, TurbineEntity>>,
    ): List<CampaignInfo> {
        // This uses exact coordinate equality, so every campaign with a turbine at precisely that
        // spot is returned. A campaign with several turbines at the same point appears once per
        // turbine.
        return allTurbines.filter { it.second.latitude == latitude && it.second.longitude == longitude }.map { it.first }
    }

    private fun closestCampaignsFlow(
        locationFlow: Flow<GPSCoordinates?>,
        turbines: Flow<List<Pair<CampaignInfo, TurbineEntity>>>,
    ): Flow<WithDistance<List<CampaignInfo>>?> =
        closestTurbineFlow(locationFlow, turbines) { it.second }.combine(turbines) { closestTurbine, allTurbines ->
            closestTurbine?.let {
                val turbine = it.value.second
                WithDistance(
                    findAllCampaignsAtSameLocation(turbine.latitude, turbine.longitude, allTurbines), it.distance,
                )
            }
        }
}
