/*
 * Supplies the turbine screen with two streams: each turbine of one campaign paired with its
 * computed status, and the turbine closest to the drone's location. Turbines come from an observed
 * campaign query and are combined with the photo table. The closest-turbine flow is derived from
 * that combined stream, so it sees the same pairs. The factory reads campaignId from saved state
 * before constructing the model.
 */
package com.torbenor.dronoblade_android.turbines_screen

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.core.CalculatorProvider
import com.torbenor.core.closestTurbineFlow
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.models.Turbine
import com.torbenor.core.repository.DroneRepository
import com.torbenor.dronoblade_android.getDroneManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn

class TurbinesVM(
    private val campaignId: Int,
    private val calculatorProvider: CalculatorProvider,
    private val db: AppDatabase
) : ViewModel() {
    private val droneRepository = DroneRepository(getDroneManager())
    /**
     * Observed query for this campaign's turbines; flowOn runs its upstream collection on the IO
     * dispatcher.
     */
    private val turbines = db.campaignDao()
        .getTurbinesObservable(campaignId)
        .flowOn(Dispatchers.IO)
    private val allPhotos = db.photoDao()
        .all()

    // Statuses are recomputed whenever the turbines or any photo change
    val turbinesAndStatuses = combine(turbines, allPhotos) { turbines, _ ->
        turbines.map { it to Turbine.computeStatus(it, calculatorProvider.calculators, db) }
    }.flowOn(Dispatchers.IO)

    /**
     * getTurbine tells the helper to take the entity out of each (turbine, status) pair, while the
     * pairs themselves stay intact.
     */
    val closestTurbine = closestTurbineFlow(
        locationFlow = droneRepository.locationFlow,
        turbinesContainer = turbinesAndStatuses, getTurbine = { it.first }
    )

    companion object {
        val factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The application is needed for both the database and the calculator singleton;
                // checkNotNull throws if the creation extras lack it.
                val application = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val db = AppDatabase.get(application)

                val savedStateHandle = this.createSavedStateHandle()
                // createSavedStateHandle fills the handle from the arguments the fragment was
                // opened with. A missing campaignId fails construction instead of querying an
                // unknown campaign.
                val campaignId = savedStateHandle.get<Int>("campaignId") ?: throw RuntimeException(
                    "No campaign passed"
                )
                TurbinesVM(
                    campaignId = campaignId,
                    calculatorProvider = CalculatorProvider.getInstance(application),
                    db = db
                )
            }
        }
    }
}
