package com.torbenor.core.repository

import com.torbenor.core.CameraIdentity
import com.torbenor.droneinterface.CameraModel
import com.torbenor.droneinterface.DeviceStatus
import com.torbenor.droneinterface.PictureEvent
import com.torbenor.droneinterface.SensorDistances
import com.torbenor.droneinterface.WarningLevel
import com.torbenor.droneinterface.iCamera
import com.torbenor.droneinterface.iDrone
import com.torbenor.droneinterface.iDroneManager
import com.torbenor.libutils.optionalFlatMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningFold

class DroneRepository(
    droneManager: iDroneManager,
) {

    /**
     * Main flow, holding the current state of
     * the drone object, also used to update the ui
     */
    val droneFlow = droneManager.drone.flow


    /**
     * Camera Attitude input flow
     *
     */
    val cameraAttitude = droneFlow.optionalFlatMap { it?.attitude?.flow }

    /**
     * Drone Speed in ENU coordinate system flow
     *
     */
    val droneSpeed = droneFlow.optionalFlatMap { it?.speed?.flow }

    /**
     * Satellite number flow
     *
     */
    val satelliteNumber = droneFlow.optionalFlatMap { it?.gpsCount?.flow }

    /**
     * Remote signal quality flow
     *
     */
    val signalQuality = droneManager.remote.flow.optionalFlatMap { it?.signalQuality?.flow }

    /**
     * Drone battery level flow
     *
     */
    val droneBattery = droneFlow.optionalFlatMap { it?.batteryLevel?.flow }

    /**
     * Remote battery level flow
     *
     */
    val remoteBattery = droneManager.remote.flow.optionalFlatMap { it?.batteryLevel?.flow }

    /**
     * Camera mode flow
     *
     */
    val cameraMode = droneFlow.optionalFlatMap { it?.camera?.cameraMode?.flow }

    /**
     * Current manual focusing ring value flow
     */
    val ringValue = droneFlow
        .optionalFlatMap { it?.camera?.focusManager?.ringValue?.flow }


    /**
     * Gimbal angle relative to drone observable
     *
     */
    val gimbalRelativeYaw = droneFlow.optionalFlatMap { it?.gimbalRelativeYaw?.flow }


    /**
     * Wind speed observable
     *
     */
    val windSpeed = droneManager.environment.windSpeed

    /**
     * Reference to current obstacle avoidance status
     *
     */
    fun isObstacleEnabled() = droneFlow.optionalFlatMap { it?.obstacleManager?.avoidanceEnabled?.flow }

    /**
     * Are virtual sticks enabled observable
     *
     */
    fun isVirtualSticksEnabledFlow() = droneFlow.optionalFlatMap {
        it?.virtualStickObservable?.flow
    }

    /**
     * Current RTK connection status as a flow
     *
     */
    val rtkStatus = droneFlow.optionalFlatMap { it?.rtkManager?.statusFlow() }

    /**
     * Current RTK manager as a flow
     *
     */
    val rtkManager = droneFlow.map { it?.rtkManager?.let { rtk -> rtk } }

    /**
     * Distance to obstacle observable
     *
     */
    val distancesObservable = droneFlow.optionalFlatMap {
        it?.obstacleManager?.distances?.flow
    }.map {
        // Collectors never get null here; with no drone or no obstacle data they see
        // SensorDistances.none.
        it ?: SensorDistances.none
    }

    /**
     * Current picture state observable
     *
     * state's states are
     *  - Loading ( after a picture has been requested )
     *  - Normal ( initial state or after photos has been taken )
     *
     *  States have a current photo count.
     *
     */
    val pictureCount = Companion.photoCountFlow(droneManager.drone.flow)

    /**
     * Flight time
     *
     */
    val flightTime = droneFlow.optionalFlatMap { it?.flightTime?.flow }

    /**
     * Current location observable
     *
     */
    val locationFlow: Flow<GPSCoordinates?> = droneFlow.optionalFlatMap {
        it?.attitude?.flow
    }.map {
        it?.let {
            // Only latitude and longitude are kept from the attitude, in degrees as the turbines
            // store theirs; with no attitude the location is null.
            GPSCoordinates(it.latitudeInDegrees, it.longitudeInDegrees)
        }
    }

    /**
     * Serial number observable
     *
     */
    val droneSerialNumberFlow = droneFlow.map {
        it?.serialNumber
    }

    /**
     * Camera model observable
     *
     */
    val cameraModelFlow = droneFlow.map {
        it?.camera?.cameraModel
    }

    /**
     * Camera identity observable
     *
     */
    val cameraIdentityFlow = Companion.cameraIdentityFlow(droneFlow)

    /**
     * Drone statuses flow, for showing any error to the user.
     */
    val droneStatus = Companion.droneStatusFlow(droneFlow)

    /**
     * Camera info flow
     *
     */
    val cameraInfoFlow = Companion.getCameraInfo(droneFlow)

    /**
     * runningFold emits Normal(0) before any event, and the fold runs on the flattened stream, so
     * the count is kept for the whole collection and each new collector starts again from zero.
     */
    companion object {
        /**
         * Photo count flow
         *
         */
        fun photoCountFlow(droneFlow: Flow<iDrone?>) = droneFlow.optionalFlatMap { it?.camera?.pictureFlow() }.runningFold(
            PhotoCountNormal(0) as PhotoCount, { cameraState, newPhoto ->
                when (newPhoto) {
                    is PictureEvent.PictureRequested -> {
                        // A request keeps the count and only switches to Loading, e.g. Normal(2)
                        // becomes Loading(2).
                        PhotoCountLoading(count = cameraState.count)
                    }
                    is PictureEvent.PictureDescription -> {
                        // Each delivered picture adds one, e.g. Loading(2) becomes Normal(3),
                        // whatever the previous state was.
                        PhotoCountNormal(count = cameraState.count + 1)
                    }
                    null -> {
                        // A null event leaves Loading without counting, e.g. Loading(3) becomes
                        // Normal(3).
                        PhotoCountNormal(count = cameraState.count)
                    }
                }
            }
        )

        /**
         * Drone status flow, for getting the current status of the drone
         *
         */
        fun droneStatusFlow(droneFlow: StateFlow<iDrone?>): Flow<DeviceStatus?> {
            return droneFlow.optionalFlatMap { drone ->
                drone?.let { d ->
                    combine(d.currentStatus, d.healthInformation.flow) { statusOrNull, healthInformation ->
                        val highestLevelWarning = healthInformation?.maxByOrNull { it.level }
                        // A health warning replaces the reported status only when its level is
                        // strictly higher; on a tie, or with an empty health list, the reported
                        // status is kept.
                        if (highestLevelWarning != null && highestLevelWarning.level > statusOrNull.level) {
                            // A higher warning at NOTICE or below is ignored, so a NOTICE warning
                            // never overrides a lower status.
                            if (highestLevelWarning.level > WarningLevel.NOTICE) {
                                DeviceStatus(
                                    highestLevelWarning.code,
                                    highestLevelWarning.level,
                                    highestLevelWarning.title
                                )
                            } else {
                                statusOrNull
                            }
                        } else {
                            statusOrNull
                        }
                    }
                }
            }
        }

        /**
         * Camera Identity flow, combining the drone serial number with
         * the camera model and focal
         *
         */
        fun cameraIdentityFlow(droneFlow: Flow<iDrone?>) = droneFlow.map { drone ->
            val camera = drone?.camera
            // The identity needs both the drone serial number and the camera, so it is null when
            // either is missing.
            if (drone == null || camera == null) {
                null
            } else {
                CameraIdentity(
                    drone.serialNumber,
                    camera.cameraModel,
                    camera.focal
                )
            }
        }

        /**
         * Get the camera info
         *
         */
        fun getCameraInfo(droneFlow: Flow<iDrone?>) = droneFlow.map {
            if (it == null) {
                return@map null
            }
            val camera: iCamera = it.camera ?: return@map null
            val model: CameraModel = camera.cameraModel
            // The when is the lambda's result, so it must cover every CameraModel; a new model
            // value will not compile until it gets a branch here.
            when (model) {
                CameraModel.ZENMUSE_P1 -> {
                    val focal = camera.focal
                    // The focal is matched within 0.1 of 35 or 50, bounds included, so a reported
                    // 34.95 gives P1_35 and 35.2 matches neither.
                    return@map if (34.9 <= focal && focal <= 35.1) {
                        CameraInfo.P1_35
                    } else if (49.9 <= focal && focal <= 50.1) {
                        CameraInfo.P1_50
                    } else {
                        // This throws inside map, so the exception reaches whoever collects
                        // cameraInfoFlow and ends that collection.
                        throw RuntimeException("camera focal not supported")
                    }
                }
                CameraModel.ZENMUSE_H30T -> return@map CameraInfo.H30T
                CameraModel.ONBOARD -> return@map CameraInfo.ONBOARD
                CameraModel.NOT_SUPPORTED -> throw RuntimeException("camera model not supported")
            }
        }
    }
}
