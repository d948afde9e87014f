/*
 * Keeps the app's settings: most values live in a Preferences DataStore named "settings". They are
 * read through Flows or eagerly started StateFlows and written by suspend functions, each running
 * one edit transaction. The logged-in user id lives in SharedPreferences instead, and caching it
 * recomputes the in-memory extendedSettings state from that user's database record. Obtain the
 * object through get(), which keeps a single instance.
 */
package com.torbenor.core

import android.app.Application
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.repository.CameraInfo
import com.torbenor.droneinterface.NetworkManager
import com.torbenor.droneinterface.StationManager
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.i
import java.util.Date
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

const val MAX_FLIGHT_SPEED_DEFAULT = 1.5

/** Application-wide settings backed by DataStore and SharedPreferences. */
class GlobalSettings(private val app: Application) {

    companion object {
        /**
         * These key names are what is stored on disk; renaming one makes previously saved values
         * unreadable under the new key.
         */
        val MISSION_QUALITY_KEY = stringPreferencesKey("missionQuality")
        val CAMERA_INFO_KEY = stringPreferencesKey("cameraInfo")
        val LAST_SYNCHRONISATION_KEY = longPreferencesKey("lastSynchronisation")

        val SERVER_ADDRESS_KEY = stringPreferencesKey("server_address")
        val PORT_KEY = intPreferencesKey("port")
        val USERNAME_KEY = stringPreferencesKey("username")
        val PASSWORD_KEY = stringPreferencesKey("password")
        val MOUNT_POINT_KEY = stringPreferencesKey("mount_point")

        val MAX_FLIGHT_SPEED_KEY = doublePreferencesKey("maxFlightSpeed")

        val STATION_ID = intPreferencesKey("station_id")
        val STATION_NAME = stringPreferencesKey("station_name")

        val SHOW_SUN_COMPASS = booleanPreferencesKey("showSunCompass")

        val SEGMENTATION_ENABLED_KEY = booleanPreferencesKey("segmentationEnabled")

        private var instance: GlobalSettings? = null
        /**
         * Synchronized on the companion so concurrent first calls build one instance; once it
         * exists, the app argument of later calls is ignored.
         */
        fun get(app: Application) = synchronized(this) { instance ?: GlobalSettings(app).also { instance = it } }

        private const val LOGGED_USER_KEY = "LoggedUser"
    }

    sealed interface ExtendedSettingsState {
        object NotAllowed : ExtendedSettingsState
        data class ExtendedSettings(val enabled: Boolean) : ExtendedSettingsState
    }

    /**
     * Failures in safeScope coroutines are only logged, and the SupervisorJob keeps one failure
     * from cancelling the other coroutines in the scope.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        i(getLogger(), "Coroutine failed: $throwable")
    }
    private val safeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)

    /**
     * The delegate creates the store once and returns that same store for any Context receiver, so
     * app.dataStore and app.applicationContext.dataStore below reach one file; a second
     * GlobalSettings would hold a second delegate on the same file.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore("settings")

    private val sharedPreferencesFile = app.getString(R.string.shared_preferences_file)
    private val sharedPreferences = app.getSharedPreferences(sharedPreferencesFile, Context.MODE_PRIVATE)
    private val packageManager = app.packageManager
    private val packageInfo = packageManager.getPackageInfo(app.packageName, 0)

    /**
     * Held only in memory as Compose state, so it starts as true on every launch and nothing here
     * persists it.
     */
    val autopilotObstacleAvoidanceEnabled = mutableStateOf(true)
    /**
     * Started eagerly in safeScope so value can be read at once: it is 1.5 before the first
     * DataStore read completes and whenever the key was never written.
     */
    val maxFlightSpeed = app.applicationContext.dataStore
        .data
        .map { preferences -> preferences[MAX_FLIGHT_SPEED_KEY] ?: 1.5 }
        .stateIn(safeScope, SharingStarted.Eagerly, 1.5)

    val appVersion = packageInfo.versionName ?: "v0"
    val appInstalledDate = Date(packageInfo.lastUpdateTime)

    /**
     * Unlike maxFlightSpeed these are cold flows: each collector reads the store itself, and an
     * unset key reads as false.
     */
    val showSunCompass = app.dataStore
        .data
        .map { preferences -> preferences[SHOW_SUN_COMPASS] ?: false }
    val segmentationEnabled = app.dataStore
        .data
        .map { preferences -> preferences[SEGMENTATION_ENABLED_KEY] ?: false }

    /**
     * Extended settings fields are by default editable only by users whose e-mail belongs to a staff domain.
     */
    val extendedSettings = mutableStateOf<ExtendedSettingsState>(ExtendedSettingsState.NotAllowed)

    /**
     * Only changes the flag once cacheUserId has granted ExtendedSettings; with NotAllowed the
     * call does nothing, so toggling cannot unlock the fields.
     */
    fun toggleExtendedSettings(enabled: Boolean) {
        when (extendedSettings.value) {
            is ExtendedSettingsState.NotAllowed -> {}
            is ExtendedSettingsState.ExtendedSettings -> extendedSettings.value = ExtendedSettingsState.ExtendedSettings(enabled)
        }
    }

    /**
     * Null means the five RTK fields are not all stored yet, or the first read has not finished.
     */
    val networkRtkSettings = RtkSettingsFlow(app.applicationContext.dataStore.data)
        .stateIn(CoroutineScope(Dispatchers.IO), SharingStarted.Eagerly, null)

    /**
     * The contains check turns an absent key into null rather than the -1 default.
     */
    val cachedUserId: Int? get() = if (sharedPreferences.contains(LOGGED_USER_KEY)) {
        sharedPreferences.getInt(LOGGED_USER_KEY, -1)
    } else {
        null
    }

    /**
     * Passing null clears the cached id, and cachedUserId then reads null. apply() writes to
     * disk in the background.
     */
    fun cacheUserId(userId: Int?) {
        with(sharedPreferences.edit()) {
            if (userId == null) {
                remove(LOGGED_USER_KEY)
            } else {
                putInt(LOGGED_USER_KEY, userId)
            }
            apply()
        }

        // Updating extended settings to avoid manually calling toggle
        // Whether a user gets extended settings by default depends on their e-mail domain
        CoroutineScope(Dispatchers.Main).launch {
            // Computed on IO because it may block on the database, then assigned on Main; a
            // permitted user is reset to ExtendedSettings(false) each time, dropping any earlier
            // toggle.
            extendedSettings.value = withContext(Dispatchers.IO) { extendedSettingsForUser(userId) }
        }
    }

    suspend fun writeMaxFlightSpeed(maxFlightSpeed: Double) {
        app.applicationContext.dataStore.edit { preferences ->
            preferences[MAX_FLIGHT_SPEED_KEY] = maxFlightSpeed
        }
    }

    /**
     * A null id, an unknown user, or an e-mail containing neither listed domain gives NotAllowed;
     * a match gives ExtendedSettings(false), so the fields start disabled. runBlocking blocks the
     * caller until the lookup returns.
     */
    private fun extendedSettingsForUser(userId: Int?): ExtendedSettingsState =
        if (userId == null) {
            ExtendedSettingsState.NotAllowed
        } else {
            runBlocking(Dispatchers.IO) {
                AppDatabase.get(app).userDao().findById(userId)
            }?.let { user ->
                if (user.email.contains("@partner.example") || user.email.contains("@vendor.example")) {
                    ExtendedSettingsState.ExtendedSettings(false)
                } else {
                    ExtendedSettingsState.NotAllowed
                }
            } ?: ExtendedSettingsState.NotAllowed
        }

    suspend fun writeMissionQuality(selectedMissionQuality: MissionQuality) {
        app.applicationContext.dataStore.edit { preferences ->
            preferences[MISSION_QUALITY_KEY] = selectedMissionQuality.name
        }
    }

    /**
     * An unset key yields the first declared MissionQuality; a stored name that matches no
     * constant makes valueOf throw IllegalArgumentException inside the flow.
     */
    fun missionQualityFlow(): Flow<MissionQuality> {
        return app.applicationContext.dataStore.data.map { preferences ->
            preferences[MISSION_QUALITY_KEY]?.let { MissionQuality.valueOf(it) } ?: MissionQuality.values().first()
        }
    }

    suspend fun writeCameraInfo(selectedCameraInfo: CameraInfo) {
        app.applicationContext.dataStore.edit { preferences ->
            preferences[CAMERA_INFO_KEY] = selectedCameraInfo.name
        }
    }

    /**
     * Decodes the same way as missionQualityFlow: an unset key means the first CameraInfo
     * constant, and an unknown stored name throws from valueOf.
     */
    fun cameraInfoFlow(): Flow<CameraInfo> {
        return app.applicationContext.dataStore.data.map { preferences ->
            preferences[CAMERA_INFO_KEY]?.let { CameraInfo.valueOf(it) } ?: CameraInfo.values().first()
        }
    }

    /**
     * Reads one snapshot with first(); if no synchronisation was ever stored, the package's first
     * install time is returned instead.
     */
    suspend fun getLastSynchronisation(): Date {
        return app.applicationContext.dataStore.data.first()[LAST_SYNCHRONISATION_KEY]?.let { Date(it) }
            ?: Date(packageInfo.firstInstallTime)
    }

    suspend fun setLastSynchronisation(date: Date) {
        app.applicationContext.dataStore.edit { preferences ->
            preferences[LAST_SYNCHRONISATION_KEY] = date.time
        }
    }

    /**
     * RtkSettingsUpdate is applied inside one edit, so all keys it sets commit together or not at
     * all.
     */
    suspend fun updateRtkSettings(settings: NetworkManager.NetworkRtkSettings) {
        i(getLogger(), "RTK Store settings DataStore")
        app.applicationContext.dataStore.edit { preferences -> RtkSettingsUpdate(settings)(preferences) }
    }

    suspend fun toggleSunCompass(show: Boolean) {
        app.dataStore.edit { preferences ->
            preferences[SHOW_SUN_COMPASS] = show
        }
    }

    suspend fun toggleSegmentationEnabled(enabled: Boolean) {
        app.dataStore.edit { preferences ->
            preferences[SEGMENTATION_ENABLED_KEY] = enabled
        }
    }

    /**
     * Eager StateFlow that is null before the first read and while no station id is stored; a
     * missing name becomes an empty string.
     */
    val mobileStationRTK = app.applicationContext.dataStore.data
        .map { preferences ->
            val stationId = preferences[STATION_ID] ?: return@map null
            StationManager.Station(
                id = stationId,
                name = preferences[STATION_NAME] ?: "",
            )
        }
        .stateIn(CoroutineScope(Dispatchers.IO), SharingStarted.Eagerly, null)

    /**
     * Id and name go in one edit so mobileStationRTK never sees an id paired with an older name.
     */
    suspend fun updateRtkMobileStation(station: StationManager.Station) {
        app.applicationContext.dataStore.edit { preferences ->
            preferences[STATION_ID] = station.id
            preferences[STATION_NAME] = station.name
        }
    }
}
