/*
 * ViewModel for correcting one turbine's stored coordinates. The turbine row is observed from the
 * database, and its latitude and longitude are copied into two editable text flows. The user can
 * type into those flows or fill them from the drone's current attitude position.
 * applyNewCoordinatesIfValid parses the text and writes it back off the main thread, marking the
 * turbine as edited. A notification text and colour pair tells the UI the outcome of each action.
 */
package com.torbenor.dronoblade_android.missions_screen.edit_turbine_location

import android.app.Application
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.core.database.AppDatabase
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iDrone
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.dronoblade_android.theme.warningColorLight
import com.torbenor.libutils.format
import com.torbenor.libutils.optionalFlatMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class EditTurbineLocationVM(
    private val turbineId: Int,
    app: Application,
    db: AppDatabase,
    droneObservable: Observable<out iDrone?>
) : AndroidViewModel(app) {

    companion object {
        val factory = viewModelFactory {
            initializer {
                val application = checkNotNull(this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                // The turbine id comes from the navigation arguments in the saved state, and
                // creation fails outright when it is absent.
                val turbineId = this.createSavedStateHandle().get<Int>("turbineId")
                    ?: throw RuntimeException("No turbine passed")
                EditTurbineLocationVM(
                    turbineId,
                    application,
                    AppDatabase.get(application),
                    droneManager.drone
                )
            }
        }
    }

    private val dao = db.turbineDao()
    private val turbineFlow = dao.getTurbineFlow(turbineId)
    /**
     * Null until a drone with an attitude flow exists. Eager sharing keeps value current so
     * fillWithDroneLocation can read it synchronously.
     */
    private val dronePosition =
        droneObservable.flow.optionalFlatMap { it?.attitude?.flow }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Eager state flows with a null start let applyNewCoordinatesIfValid read the stored
     * coordinates synchronously; they stay null until the first database emission.
     */
    private val turbineLatitude =
        turbineFlow.map { it.latitude }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    private val turbineLongitude =
        turbineFlow.map { it.longitude }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Raw user text, not validated until applyNewCoordinatesIfValid parses it.
     */
    val latitude = MutableStateFlow("")
    val longitude = MutableStateFlow("")

    val notificationText = MutableStateFlow<String?>(null)
    val notificationColor = MutableStateFlow<Color?>(null)

    val canEditTurbine = turbineFlow.map { !it.isEdited }

    init {
        setCoordinatesWhenTurbineChanged()
    }

    // Keeps the text fields in sync with the stored turbine coordinates.
    private fun setCoordinatesWhenTurbineChanged() {
        // Every database emission overwrites whatever the user typed. The save in onLocationEdited
        // therefore also rewrites the fields with the formatted stored values.
        viewModelScope.launch { turbineLatitude.collect { latitude.value = it.format() } }
        viewModelScope.launch { turbineLongitude.collect { longitude.value = it.format() } }
    }

    private fun onLocationEdited(latitude: Double, longitude: Double) {
        // The write runs on the IO dispatcher, and isEdited is set only after both coordinates are
        // stored.
        viewModelScope.launch(Dispatchers.IO) {
            dao.updateLatitude(latitude, turbineId)
            dao.updateLongitude(longitude, turbineId)
            dao.updateIsEdited(true, turbineId)
        }
    }

    fun setNewLatitude(newLatitude: String) {
        latitude.value = newLatitude
    }

    fun setNewLongitude(newLongitude: String) {
        longitude.value = newLongitude
    }

    /**
     * Only the text fields change here; nothing is saved until applyNewCoordinatesIfValid is
     * called.
     */
    fun fillWithDroneLocation() {
        viewModelScope.launch {
            val droneLatitude = dronePosition.value?.latitudeInDegrees
            val droneLongitude = dronePosition.value?.longitudeInDegrees
            if (droneLatitude != null && droneLongitude != null) {
                latitude.value = droneLatitude.format()
                longitude.value = droneLongitude.format()
                notificationText.value = "Drone position has been set."
                notificationColor.value = Color.Gray
            } else {
                notificationText.value = "Drone has no position."
                notificationColor.value = warningColorLight
            }
        }
    }

    fun applyNewCoordinatesIfValid(): Boolean {
        val latitudeDouble = latitude.value.toDoubleOrNull()
        val longitudeDouble = longitude.value.toDoubleOrNull()
        // Both sides go through the same format-then-parse path, so fields left as loaded compare
        // equal. If both inputs are unparsable and the stored values are null, null equals null
        // and the result is "unchanged" rather than "incorrect".
        if (latitudeDouble == turbineLatitude.value.format().toDoubleOrNull() &&
            longitudeDouble == turbineLongitude.value.format().toDoubleOrNull()
        ) {
            notificationText.value = "Coordinates unchanged."
            notificationColor.value = warningColorLight
            return false
        } else if (latitudeDouble != null && longitudeDouble != null) {
            notificationText.value = null
            notificationColor.value = null
            onLocationEdited(latitudeDouble, longitudeDouble)
            // Returns true as soon as the write is launched, before the database has been updated.
            return true
        } else {
            notificationText.value = "The inputs are incorrect."
            notificationColor.value = warningColorLight
            return false
        }
    }

    fun clearNotification() {
        notificationText.value = null
        notificationColor.value = null
    }

    /**
     * A null coordinate becomes an empty string, so a turbine without a location shows blank
     * fields.
     */
    fun Double?.format(): String {
        return this?.format(6) ?: ""
    }
}
