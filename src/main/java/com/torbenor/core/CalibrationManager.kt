package com.torbenor.core

import com.torbenor.core.database.KeypointDao
import com.torbenor.core.database.KeypointEntity
import com.torbenor.core.database.MissionDao
import com.torbenor.core.distance_filter.CachedDistances
import com.torbenor.droneinterface.PictureEvent
import com.torbenor.droneinterface.getLastSeen
import com.torbenor.droneinterface.iDrone
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libutils.childSupervisorJob
import com.torbenor.libutils.d
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.optionalFlatMap
import com.torbenor.libutils.telemetry.telemetryEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CalibrationManager(
    private val missionId: Int,
    calculator: TrajectoryCalculator,
    private val droneObservable: StateFlow<iDrone?>,
    private val distancesFlow: StateFlow<CachedDistances>,
    private val keypointDao: KeypointDao,
    missionDao: MissionDao,
    scope: CoroutineScope,
) {
    private var scope = scope.childSupervisorJob()

    private val cameraAttitude = droneObservable
        .optionalFlatMap { it?.attitude?.flow }
        .stateIn(this.scope, SharingStarted.Eagerly, droneObservable.value?.attitude?.getLastSeen())

    private var storeKeypointWhenPictureReceived = true

    // Index of the first required keypoint that has not been stored yet
    val highlightedKeypoint
        get() = keypoints.value?.let {
            // indexOfFirst yields -1 once every required name is stored, and takeIf turns that
            // into null. The value is also null until the keypoints have loaded.
            requiredKeypoints.indexOfFirst { requiredKeypoint ->
                it.map { it.name }.contains(requiredKeypoint).not()
            }.takeIf { it >= 0 }
        }

    val requiredKeypoints = calculator.requiredKeypoints

    val keypoints = missionDao.getKeypoints(missionId)

    fun stop() {
        scope.cancel()
    }

    suspend fun storeKeypointWithPicture(name: String) {
        val camera = this.droneObservable.value?.camera ?: throw RuntimeException("No camera")

        preventStoringKeypoint {
            getLogger().d("Taking picture for calibration")
            camera.takePicture()
            storeKeypoint(name)
            getLogger().d("Picture KP stored")
        }
    }

    /**
     * Turns storing the highlighted keypoint on received pictures back on, as the picture taken in
     * preventStoringKeypoint does once it is received.
     */
    fun resetCalibration() {
        storeKeypointWhenPictureReceived = true
    }

    fun listenForPictureTaken() {
        // Each call starts another collector that lasts until stop() cancels the scope.
        performOnPictureReceived {
            storeHighlightedKeypointIfNeeded()
        }
    }

    private suspend fun storeKeypoint(name: String) {
        val attitude = cameraAttitude.value ?: run {
            getLogger().e("No attitude for KP")
            throw RuntimeException("No attitude for KP")
        }
        val front = distancesFlow.value.front.value ?: run {
            getLogger().e("No Front Distance")
            throw RuntimeException("No front distance")
        }
        val keypoint = Keypoint(
            name = name,
            attitude.latitudeInDegrees,
            attitude.longitudeInDegrees,
            attitude.altitude,
            attitude.pitchInDegrees,
            attitude.yawInDegrees,
            front,
        )

        telemetryEvent("Storing Keypoint $name",
            "name" to keypoint.name,
            "latitude" to keypoint.latitude.toString(),
            "longitude" to keypoint.longitude.toString(),
            "altitude" to keypoint.altitude.toString(),
            "yaw" to keypoint.yaw.toString(),
            "pitch" to keypoint.gimbalPitch.toString(),
            "frontDistance" to keypoint.frontDistanceToObstacle.toString(),
        )

        // Existing keypoints with this name are removed first, so each name maps to one stored
        // keypoint per mission. Since the missing-data checks above throw first, a failed store
        // leaves the old keypoint in place.
        deleteKeypointWithName(name)
        storeKeypointToDb(keypoint)
    }

    private suspend fun storeKeypointToDb(keypoint: Keypoint) {
        keypointDao.insert(KeypointEntity.fromKeypoint(keypoint, missionId))
    }

    suspend fun deleteKeypointWithName(name: String) = keypointDao.findByName(name, missionId)
        .forEach {
            getLogger().d("Deleting KP ${name}")
            keypointDao.delete(it)
        }

    private fun performOnPictureReceived(block: (() -> Unit)) = scope.launch {
        droneObservable
            .optionalFlatMap {
                it?.camera?.pictureFlow()
            }
            .filterIsInstance<PictureEvent.PictureDescription>()
            .collect {
                println("Received picture ${it}")
                block()
            }
    }

    private fun storeHighlightedKeypointIfNeeded() {
        println("Storing? $storeKeypointWhenPictureReceived $highlightedKeypoint")
        // The index is read when the picture arrives, so the keypoint stored is whichever one is
        // still missing at that moment.
        // The picture taken for a named keypoint may arrive after that keypoint is stored: it is
        // skipped, and storing is on again for the next one.
        if (!storeKeypointWhenPictureReceived) storeKeypointWhenPictureReceived = true
        else highlightedKeypoint?.let {
            val highlightedName = requiredKeypoints[it]
            getLogger().d("Storing highlighted KP ${highlightedName}")
            // block is not a suspend function, so the database work runs in its own coroutine on
            // the IO dispatcher.
            scope.launch(Dispatchers.IO) {
                storeKeypoint(highlightedName)
            }
        }
    }

    // Disables automatic keypoint storing on received pictures while function runs
    private suspend fun preventStoringKeypoint(function: suspend () -> Unit) {
        // The picture taken below also arrives on the picture flow. With this flag off,
        // storeHighlightedKeypointIfNeeded skips it, so the named keypoint is not also stored as
        // the highlighted one. Storing is on again once that picture is received, or at once if
        // takePicture or storeKeypoint throws.
        storeKeypointWhenPictureReceived = false
        try {
            function()
        } catch (e: Throwable) {
            storeKeypointWhenPictureReceived = true
            throw e
        }
    }
}
