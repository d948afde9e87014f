/*
 * Runs the DJI driver classes (Drone, DJIDroneManager and their observables) against the DJI SDK
 * classes on the test classpath. There, key reads and writes are answered and the aircraft moves
 * under joystick commands. withDrone waits for the connected Drone before each body and fails any
 * test that runs past 60 seconds. The tests cover identity and remote readings, joystick speeds
 * and movement, camera yaw made from aircraft and gimbal yaw, picture events, exposure, obstacle
 * distances in metres, flight limits, and RTK over a network connection.
 */
package com.torbenor.djidrivers

import com.torbenor.droneinterface.DroneModel
import com.torbenor.droneinterface.ExposureParameters
import com.torbenor.droneinterface.NetworkManager
import com.torbenor.droneinterface.PictureEvent
import com.torbenor.droneinterface.RtkType
import com.torbenor.libphysics.deg2rad
import com.torbenor.libphysics.rad2deg
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.key.KeyTools
import dji.v5.manager.KeyManager
import dji.v5.manager.aircraft.perception.PerceptionManager
import dji.v5.manager.aircraft.perception.data.ObstacleData
import kotlin.math.abs
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Every test flies the one aircraft of the stand-in, registered from test code. */
@RunWith(RobolectricTestRunner::class)
class DjiDriversTest {
    /**
     * Connecting and the body share one 60-second timeout, so a flow that never emits fails the
     * test instead of hanging. The body is a CoroutineScope extension, so it can start async
     * collectors.
     */
    private fun withDrone(block: suspend CoroutineScope.(Drone) -> Unit) = runBlocking {
        withTimeout(60.seconds) { block(connectedDrone()) }
    }

    @Test
    fun droneAndRemoteObservablesProduceADroneAndARemote() = withDrone { drone ->
        assertEquals(DroneModel.MAVIC_3, drone.model)
        assertEquals("STANDIN-AIRCRAFT-1", drone.serialNumber)
        assertEquals(20, drone.gpsCount.get())
        // The camera's name follows its type.
        drone.camera.cameraType.filterNotNull().first()
        assertEquals("M3E", drone.camera.name)
        val remote = DJIDroneManager.remote.flow.filterNotNull().first()
        assertEquals(80.0, remote.batteryLevel.get()!!, 0.0)
        assertEquals(100.0, remote.signalQuality.get()!!, 0.0)
    }

    @Test
    fun setSpeedMovesTheAircraft() = withDrone { drone ->
        drone.setVirtualJoysticksEnabled(true)
        val start = drone.attitude.flow.filterNotNull().first()
        drone.setSpeed(east = 8.0, north = 0.0, up = 4.0, yawSpeed = 0.0)
        // speed is indexed [row, 0], with rows 0, 1 and 2 holding east, north and up in setSpeed's
        // argument order. Waiting for east to equal 8.0 skips readings from before the command.
        val speed = drone.speed.flow.filterNotNull().first { it[0, 0] == 8.0 }
        assertEquals(0.0, speed[1, 0], 0.0)
        assertEquals(4.0, speed[2, 0], 0.0)
        drone.attitude.flow.filterNotNull().first { it.altitude > start.altitude + 2.0 }
        drone.setSpeed(0.0, 0.0, 0.0, 0.0)
        drone.setVirtualJoysticksEnabled(false)
        val moved = drone.attitude.get()!!
        // Flying east raises longitude, while latitude stays within 1e-9 degrees because the north
        // speed was zero.
        assertTrue(moved.longitudeInDegrees > start.longitudeInDegrees)
        assertEquals(start.latitudeInDegrees, moved.latitudeInDegrees, 1e-9)
    }

    @Test
    fun attitudeFollowsTheAircraftAndTheGimbal() = withDrone { drone ->
        val start = drone.attitude.flow.filterNotNull().first()
        // Gimbal speeds are given in radians per second through deg2rad. Reaching 10 degrees of
        // pitch at 30 deg/s takes at least about 0.33 s, in which the gimbal yaws about 6.7
        // degrees at 20 deg/s, above the check's threshold of 5.
        drone.setGimbalSpeed(pitchSpeed = deg2rad(-30.0), yawSpeed = deg2rad(20.0))
        drone.attitude.flow.filterNotNull().first { it.pitchInDegrees < start.pitchInDegrees - 10 }
        drone.setGimbalSpeed(0.0, 0.0)
        drone.setVirtualJoysticksEnabled(true)
        // 40 deg/s for about 500 ms turns the aircraft about 20 degrees, which leaves margin over
        // the check's threshold of 10.
        drone.setSpeed(0.0, 0.0, 0.0, yawSpeed = deg2rad(40.0))
        delay(500)
        drone.setSpeed(0.0, 0.0, 0.0, 0.0)
        drone.setVirtualJoysticksEnabled(false)
        delay(300)
        // The camera heads where the aircraft heads, plus the gimbal's yaw relative to it.
        val aircraftYaw = KeyManager.getInstance().getValue(KeyTools.createKey(FlightControllerKey.KeyAircraftAttitude))!!.yaw
        val relativeYaw = rad2deg(drone.gimbalRelativeYaw.get()!!)
        assertTrue(aircraftYaw > 10 && relativeYaw > 5)
        drone.attitude.flow.filterNotNull().first { abs(it.yawInDegrees - (aircraftYaw + relativeYaw)) < 1e-6 }
    }

    @Test
    fun takePictureGivesAPictureDescriptionWithANewSuffixEachTime() = withDrone { drone ->
        val pictures = drone.camera.pictureFlow()!!
        // The collector is started first and given 100 ms to subscribe, so the picture's event is
        // not missed if the flow does not replay.
        val first = async { pictures.filterIsInstance<PictureEvent.PictureDescription>().first() }
        delay(100)
        drone.camera.takePicture()
        val description = first.await()
        assertTrue(description.suffix.startsWith("c"))
        assertTrue(description.fileSize > 0)
        val second = async { pictures.filterIsInstance<PictureEvent.PictureDescription>().first() }
        delay(100)
        drone.camera.takePicture()
        // Each picture's cameraIndex is one more than the previous one, and each picture gets a
        // different suffix.
        assertEquals(description.cameraIndex + 1, second.await().cameraIndex)
        assertNotEquals(description.suffix, second.await().suffix)
    }

    @Test
    fun exposureIsReadAndSet() = withDrone { drone ->
        val exposure = drone.camera.exposureParameters
        assertEquals(ExposureParameters(1.0 / 1000, 2.8, 100), exposure.get())
        // After setParameters, get() already returns the new values, and the flow then emits them
        // as well.
        drone.camera.setParameters(ExposureParameters(1.0 / 250, 5.6, 400))
        assertEquals(ExposureParameters(1.0 / 250, 5.6, 400), exposure.get())
        exposure.flow.first { it == ExposureParameters(1.0 / 250, 5.6, 400) }
    }

    @Test
    fun obstacleDistancesAreInMetres() = withDrone { drone ->
        val distances = drone.obstacleManager!!.distances
        // Before any obstacle data, min() is null: nothing is seen in any direction.
        assertNull(distances.get()!!.min())
        val nothing = PerceptionManager.NOTHING_MM
        // The data is in millimetres: 360 horizontal entries with only index 90 at 2 500, upward
        // 59 999 and downward NOTHING_MM. These read back as 2.5 m, 59.999 m and null, and every
        // NOTHING_MM entry becomes null.
        PerceptionManager.getInstance().setObstacleData(
            ObstacleData(List(360) { if (it == 90) 2_500 else nothing }, 59_999, nothing)
        )
        val seen = distances.flow.filterNotNull().first { it.horizontalDistances[90] != null }
        assertEquals(2.5, seen.horizontalDistances[90]!!, 1e-9)
        assertNull(seen.horizontalDistances[0])
        assertEquals(59.999, seen.upward!!, 1e-9)
        assertNull(seen.downward)
        // Clearing the data again leaves the PerceptionManager instance, got through
        // getInstance(), with no obstacles for later tests.
        PerceptionManager.getInstance().setObstacleData(ObstacleData(List(360) { nothing }, nothing, nothing))
    }

    @Test
    fun heightAndDistanceLimitsAreReadAndSet() = withDrone { drone ->
        assertEquals(120, drone.heightLimit.get())
        // Each limit's get() shows the new value as soon as the setter returns, and its flow emits
        // it too.
        drone.setHeightLimit(200)
        assertEquals(200, drone.heightLimit.get())
        drone.heightLimit.flow.first { it == 200 }
        assertEquals(500, drone.distanceLimit.get())
        drone.setDistanceLimit(800)
        assertEquals(800, drone.distanceLimit.get())
        drone.distanceLimit.flow.first { it == 800 }
    }

    @Test
    fun rtkIsEnabledAndConnectsToTheNetwork() = withDrone { drone ->
        val rtk = drone.rtkManager
        // The type is chosen before enabling; once isEnabled is true, inner emits the
        // NetworkManager used for the connection.
        rtk.setType(RtkType.CUSTOM_NETWORK)
        rtk.setEnabled(true)
        rtk.isEnabled.first { it }
        val network = rtk.inner.filterIsInstance<NetworkManager>().first()
        network.connect(NetworkManager.NetworkRtkSettings("localhost", 2101, "pilot", "secret", "MOUNT"))
        network.connectionState.first { it == NetworkManager.State.CONNECTED }
        // Checking again after one second shows the connection stays CONNECTED instead of dropping
        // right after connecting.
        delay(1000)
        assertEquals(NetworkManager.State.CONNECTED, network.connectionState.value)
        network.stop()
        rtk.setEnabled(false)
        // Stopping the network and disabling RTK brings inner back to null.
        rtk.inner.first { it == null }
    }
}
