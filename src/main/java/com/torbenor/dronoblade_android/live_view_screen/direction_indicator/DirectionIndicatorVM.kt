/*
 * Computes where an autopilot target lies relative to the drone's camera, as an on-screen
 * direction, a distance and yaw and pitch offsets. The drone's attitude stream and the
 * repository's current target are combined, and each pair of values goes through project on a
 * background dispatcher. A null result means either input is missing. The companion holds the
 * projection math, its thresholds, and the factory that builds the ViewModel from the shared
 * droneManager.
 */
package com.torbenor.dronoblade_android.live_view_screen.direction_indicator

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.torbenor.core.repository.AutoPilotRepository
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.iDrone
import com.torbenor.dronoblade_android.AutoPilotProvider
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.libphysics.Attitude
import com.torbenor.libphysics.deg2rad
import com.torbenor.libphysics.norm
import com.torbenor.libphysics.rad2deg
import com.torbenor.libphysics.smallestAngle
import com.torbenor.libphysics.x
import com.torbenor.libphysics.y
import com.torbenor.libphysics.z
import com.torbenor.libutils.e
import com.torbenor.libutils.getLogger
import com.torbenor.libutils.optionalFlatMap
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOn

class DirectionIndicatorVM(
    droneObservable: Observable<out iDrone?>,
    autoPilotRepository: AutoPilotRepository
) : ViewModel() {
    /**
     * Runs the projection off the main thread; errors that reach this handler are only logged,
     * without the exception.
     */
    private val computationContext =
        Dispatchers.Default + CoroutineExceptionHandler { _, _ ->
            getLogger().e("Error computing DirectionIndicator")
        }

    /**
     * Attitude of whichever drone the observable currently holds, derived with optionalFlatMap
     * over a drone that may be null.
     */
    private val cameraAttitude: Flow<Attitude?> = droneObservable.flow
        .optionalFlatMap { it?.attitude?.flow }

    /**
     * Emits only after both flows have produced a value, then again on every new attitude or
     * target.
     */
    val targetDirection = combine(
        cameraAttitude, autoPilotRepository.currentTarget
    ) { currentDroneAttitude, currentTarget ->
        if (currentDroneAttitude != null && currentTarget != null)
            project(currentTarget, currentDroneAttitude)
        else
            null
    }
        .flowOn(computationContext)

    companion object {
        // Targets within 10 degrees of the camera's forward axis count as already in view and get
        // no screen position.
        private val FOV_ANGLE = deg2rad(10.0)
        // Targets closer than 0.5 get no screen position.
        private const val MIN_DIST = 0.5

        val factory = viewModelFactory {
            initializer {
                // The autopilot is obtained from the drone manager's remote and drone, then
                // wrapped in a repository for the ViewModel.
                val autoPilot = AutoPilotProvider.getInstance(droneManager.remote, droneManager.drone)
                DirectionIndicatorVM(
                    droneManager.drone,
                    AutoPilotRepository(autoPilot)
                )
            }
        }

        // Projects the target into the camera frame; no screen position when too close or already in view
        fun project(target: Attitude, currentAttitude: Attitude): DirectionRepresentation {
            // The offset to the target is rotated by the inverse camera rotation, so it is
            // expressed in the camera's own frame, where y is the forward axis.
            val direction = currentAttitude.vectTo(target)
            val currentRotation = currentAttitude.rotation.inv()
            val rotatedDirection = currentRotation.apply(direction)

            val horizontalComp = sqrt(rotatedDirection.x.pow(2.0) + rotatedDirection.z.pow(2.0))
            // Angle between forward and the target, e.g. a rotated direction of (1, 1, 0) gives 45
            // degrees.
            val angle = atan2(horizontalComp, rotatedDirection.y)

            val dist = direction.norm()

            // Otherwise the x and z parts are scaled to unit length, so (1, 1, 0) becomes (1.0,
            // 0.0): a pure direction with no magnitude.
            val screenPos = if (dist < MIN_DIST || abs(angle) < FOV_ANGLE) null else
                Pair(
                    rotatedDirection.x / horizontalComp,
                    rotatedDirection.z / horizontalComp,
                )


            // Both angle offsets are taken with smallestAngle and converted from radians to
            // degrees for display.
            val yaw = smallestAngle(target.yaw, currentAttitude.yaw)
            val pitch = smallestAngle(target.pitch, currentAttitude.pitch)

            return DirectionRepresentation(screenPos, dist, yaw.rad2deg(), pitch.rad2deg())
        }
    }


    /**
     * A null projection means no arrow should be placed, but distance and angles are always filled
     * in.
     */
    data class DirectionRepresentation(
        val projection: Pair<Double, Double>?,
        val dist: Double,
        val yawInDegrees: Double,
        val pitchInDegrees: Double
    )

}
