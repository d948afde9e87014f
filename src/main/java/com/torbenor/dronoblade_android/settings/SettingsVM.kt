/*
 * Backs the settings screen by exposing drone limits, app-wide settings, RTK settings,
 * segmentation state and the user's email, and by turning UI actions into drone or settings
 * writes. Drone-derived values come from Observables that follow whichever drone droneObservable
 * currently holds. Each write reads the current value synchronously, then applies the change in a
 * coroutine on safeScope. Uncaught failures in those coroutines are logged and published through
 * viewModelErrorFlow instead of crashing.
 */
package com.torbenor.dronoblade_android.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.core.GlobalSettings
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.UserDao
import com.torbenor.core.image_processing.SegmentationManager
import com.torbenor.core.image_processing.SegmentationState
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iDrone
import com.torbenor.droneinterface.iRtkManager
import com.torbenor.droneinterface.optionalFlatMap
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.dronoblade_android.settings.rtk_settings.RtkSettingsManager
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import com.torbenor.libutils.telemetry.logEvent
import com.torbenor.libutils.telemetry.telemetryEvent
import kotlin.math.max
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class SettingsVM(
    app: Application,
    db: AppDatabase,
    private val droneObservable: Observable<iDrone>,
    private val segmentationManager: SegmentationManager,
) : AndroidViewModel(app) {

    companion object {
        /**
         * The application comes from the creation extras; checkNotNull throws if a caller creates
         * this ViewModel without APPLICATION_KEY.
         */
        val factory = viewModelFactory {
            initializer {
                val application = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                SettingsVM(
                    app = application,
                    db = AppDatabase.get(application),
                    droneObservable = droneManager.drone,
                    segmentationManager = SegmentationManager.get(application, droneManager)
                )
            }
        }
    }

    val viewModelErrorFlow = MutableStateFlow<Throwable?>(null)

    /**
     * Catches only uncaught exceptions from coroutines launched in safeScope; the UI can observe
     * and show the latest one, which stays until something resets it.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        e(getLogger(this), "Error in SettingsVM: $exception")
        viewModelErrorFlow.value = exception
    }

    /**
     * Adding the handler keeps viewModelScope's lifetime, so all launched work is cancelled when
     * the ViewModel is cleared.
     */
    private val safeScope = viewModelScope + exceptionHandler


    val settings: GlobalSettings = GlobalSettings.get(app)

    private val extendedSettingsState = settings.extendedSettings

    val extendedSettings: GlobalSettings.ExtendedSettingsState
        get() = extendedSettingsState.value

    val maxFlightSpeed = settings.maxFlightSpeed

    //  prendo limite di altezza come un Observable di interi
    val maxHeightLimit: Observable<Int?> = droneObservable.optionalFlatMap(safeScope) { it?.heightLimit }

    // prende il limite di distanza dal drone come un Observable di interi
    val distanceLimit: Observable<Int?> = droneObservable.optionalFlatMap(safeScope) { it?.distanceLimit }

    /**
     * Resolved on each access, so a write goes to the drone present at that moment; with no drone
     * the safe calls skip the write without an error.
     */
    private val drone: iDrone?
        get() = droneObservable.flow.value

    private val isObstacleEnabled:
            Observable<Boolean?> = droneObservable
        .optionalFlatMap(safeScope) { it?.obstacleManager?.avoidanceEnabled }

    private val user: UserDao = db.userDao()

    /**
     * Eagerly starts collecting at construction, so RtkSettingsManager sees the current drone's
     * RTK manager without waiting for a subscriber; it is null until the first emission or while
     * no drone is present.
     */
    private val rtkManager: StateFlow<iRtkManager?> = droneManager.drone.flow.map { drone ->
        drone?.rtkManager
    }.stateIn(
        scope = safeScope,
        started = SharingStarted.Eagerly,
        initialValue = null // Initial null value
    )
    val rtkSettingsManager = RtkSettingsManager(rtkManager, safeScope, settings)

    val segmentationState: StateFlow<SegmentationState> = segmentationManager.segmentationState
    val showMask = segmentationManager.showMask

    /**
     * cachedUserId is read once at construction, so a later login or logout does not switch this
     * flow to another user; with no cached id it emits a single null.
     */
    val mail: Flow<String?> = (settings.cachedUserId?.let { user.findByIdFlow(it) } ?: flowOf(null)).map { it?.email }

    fun isObstacleEnabled(): Observable<Boolean?> {
        return isObstacleEnabled
    }

    /**
     * Does nothing until the drone has reported a limit; for example, 120 becomes 130. The
     * telemetry records the value before the change.
     */
    fun increaseMaxHeightLimit() {
        val currentHeight =
            maxHeightLimit.flow.value ?: return // se non c'è il valore del drone non fare niente

        val newHeight = currentHeight + 10
        safeScope.launch {
            drone?.setHeightLimit(newHeight)
            telemetryEvent(
                this,
                "Max height limit increased",
                "Height value" to currentHeight.toString()
            )
        }
        // Logged right away, before the launched write has finished or even if it fails.
        i(getLogger(this), "Max height value increased")
    }

    fun decreaseMaxHeightLimit() {
        val currentHeight =
            maxHeightLimit.flow.value ?: return // se non c'è il valore del drone non fare niente

        // A current value of 20 or less is left unchanged, but telemetry is still sent; for
        // example, 30 becomes 20, while 25 becomes 15.
        safeScope.launch {
            // riduce solo se l'altezza attuale è sopra 20
            if (currentHeight > 20) {
                drone?.setHeightLimit(currentHeight - 10)
            }
            telemetryEvent(
                this,
                "Max height limit decreased",
                "Height value" to currentHeight.toString()
            )
        }
        i(getLogger(this), "Max height value decreased")
    }

    fun increaseDistanceLimit() {
        val currentDistance =
            distanceLimit.flow.value ?: return // Leggi il valore attuale della distanza

        // For example, 100 becomes 150; the telemetry reports 100.
        val newDistance = currentDistance + 50 // Aumenta di 50 unità
        safeScope.launch {
            drone?.setDistanceLimit(newDistance) // Imposta la nuova distanza
            telemetryEvent(
                this,
                "Distance limit increased",
                "Distance value" to currentDistance.toString()
            )
        }
    }

    fun decreaseDistanceLimit() {
        val currentDistance =
            distanceLimit.flow.value ?: return // Leggi il valore attuale della distanza

        safeScope.launch {
            // Evita la distanza negativa
            val newDistance = max(15, currentDistance - 50)
            drone?.setDistanceLimit(newDistance)

            telemetryEvent(
                this,
                "Distance limit decreased",
                "Distance value" to currentDistance.toString()
            )
        }
    }

    /**
     * With no drone or no obstacle manager the request is dropped without an error.
     */
    fun setObstacleAvoidanceEnable(on: Boolean) {
        safeScope.launch {
            drone?.obstacleManager?.setAvoidanceEnabled(on)
        }
    }

    fun setMaxFlightSpeed(maxFlightSpeed: Double) {
        // mantieniamo valore valido
        val clampedSpeed = maxFlightSpeed.coerceIn(0.3, 2.5) //essendo un double posso usare coerceIn
        safeScope.launch {
            settings.writeMaxFlightSpeed(clampedSpeed)
        }
    }

    /**
     * Forwards the flag to SegmentationManager; segmentationState follows from that manager, not
     * from this method.
     */
    fun toggleSegmentation(enabled: Boolean) {
        segmentationManager.toggleSegmentation(enabled)
        i(getLogger(this), "Segmentation toggled: $enabled")
    }

    fun toggleMaskVisibility(visible: Boolean) {
        segmentationManager.toggleMaskVisibility(visible)
        i(getLogger(this), "Mask visibility toggled: $visible")
    }

    /**
     * The cached user id is cleared before navigating, so the next screen already sees the
     * logged-out state.
     */
    fun logout(navigateUp: () -> Unit) {
        logEvent(this, "Logging out")
        settings.cacheUserId(null)
        navigateUp()
    }
}
