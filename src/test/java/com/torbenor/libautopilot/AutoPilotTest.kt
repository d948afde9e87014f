/*
 * Runs AutoPilot and AutoPhoto in real time against a mocked drone and remote, with a camera that
 * records exposure settings and can hang on a shot. Tests start a trajectory, poll observable
 * state (progress, pause state, virtual sticks, drone position) every 20 ms until a condition
 * holds, and drive the remote by holding a button until its effect appears. Sleeps before
 * comparing positions let a control iteration already under way finish, so a change seen
 * afterwards must come from new commands.
 */
package com.torbenor.libautopilot

import com.torbenor.droneinterface.ExposureParameters
import com.torbenor.droneinterface.PictureEvent
import com.torbenor.droneinterface.SensorDistances
import com.torbenor.droneinterface.iCamera
import com.torbenor.droneinterface.iDrone
import com.torbenor.droneinterface.iRemote
import com.torbenor.droneinterface.testhelpers.ConstObservable
import com.torbenor.droneinterface.testhelpers.MockedCamera
import com.torbenor.droneinterface.testhelpers.MockedDrone
import com.torbenor.droneinterface.testhelpers.MockedObstacleManager
import com.torbenor.droneinterface.testhelpers.MockedRemote
import com.torbenor.droneinterface.testhelpers.MutableButton
import com.torbenor.droneinterface.testhelpers.MutableObservable
import com.torbenor.libautopilot.AutoPilot.Companion.PauseState
import com.torbenor.libphysics.Attitude
import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libphysics.GeodesicCoordinates
import com.torbenor.libphysics.Position
import com.torbenor.libphysics.rad2deg
import com.torbenor.libtrajectoryparser.FlightOptions
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryStep
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Runs the autopilot on the simulated drone and remote, in real time. */
class AutoPilotTest {
    private val start = Position(GeodesicCoordinates.fromDegrees(41.0, 1.0, 10.0))
    /**
     * Starts with no obstacle; brakesWhileAnObstacleIsCloserThanTheDangerRadius sets readings
     * while the pilot runs.
     */
    private val obstacles = MutableObservable<SensorDistances?>(SensorDistances.none)
    private val base = MockedDrone().apply { attitude.set(Attitude.fromAngles(start, 90.0, 0.0)) }
    private val camera = RecordingCamera()
    /**
     * Delegates everything to base except the camera and obstacle manager, so attitude and virtual
     * sticks still live in base and the tests read them there.
     */
    private val drone = object : iDrone by base {
        override val camera: iCamera = this@AutoPilotTest.camera
        override val obstacleManager = MockedObstacleManager(obstacles)
    }
    private val remote = MockedRemote()
    private val pilot = AutoPilot(ConstObservable<iRemote>(remote), ConstObservable<iDrone>(drone))
    /**
     * Synchronized because the listener is called from the autopilot's coroutines while the test
     * thread reads the list.
     */
    private val pictures = Collections.synchronizedList(mutableListOf<Map<String, String>>())
    private val listener = object : AutoPilot.Companion.PictureTakenListener {
        override fun pictureTaken(description: PictureEvent.PictureDescription, metadata: Map<String, String>) {
            pictures += metadata
        }
    }

    class RecordingCamera(private val inner: MockedCamera = MockedCamera()) : iCamera by inner {
        val parameters = Collections.synchronizedList(mutableListOf<ExposureParameters>())
        /**
         * Records each parameter set without passing it to the inner camera.
         */
        override suspend fun setParameters(parameters: ExposureParameters) { this.parameters += parameters }
        /** With hang set, a shot never completes, as when the drone drops the picture. */
        var hang = false
        val shots = AtomicInteger()
        /**
         * Counts the attempt before a hanging shot suspends, so a shot that never completes is
         * still counted.
         */
        override suspend fun takePicture() { shots.incrementAndGet(); if (hang) awaitCancellation() else inner.takePicture() }
    }

    /** The mock reports a gimbal yaw of 1 rad, so the body yaw the autopilot targets is 90° - 1 rad. */
    private fun at(eastMeters: Double) = AttitudeWithDistance.fromAngles(
        start.translate(start.east() * eastMeters), 90.0 - rad2deg(1.0), 0.0, 10.0)

    /**
     * The metadata tags each step with "A" plus its end, so step(0.0, 0.6) gives "A0.6"; a picture
     * parameter of 0.8 is added only when picture is true.
     */
    private fun step(from: Double, to: Double, picture: Boolean = false, focus: Double? = null) =
        TrajectoryStep(at(from), at(to), mapOf("blade" to "A$to"), if (picture) PictureParameter(0.8) else null,
            FlightOptions(focusDistance = focus))

    private fun position() = drone.attitude.flow.value!!

    /**
     * Polls every 20 ms and fails with the condition's name once timeoutMs has passed.
     */
    private fun await(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Holds the button down until the click has shown its effect, as a pilot's thumb does. */
    private fun click(button: iRemote.Button, effect: () -> Boolean) {
        (button as MutableButton).clicked.set(true)
        await("click effect", condition = effect)
        // Releasing only after the effect keeps a short click from being missed by the pilot's
        // polling.
        button.clicked.set(false)
    }

    @Test
    fun fliesATrajectoryWithFocusAndPicturesToTheEnd() = runBlocking {
        // A single step of 0.6 m with a focus distance and pictures exercises the focus pause and
        // the shots together.
        pilot.start(Trajectory(listOf(step(0.0, 0.6, picture = true, focus = 5.0))), listener)
        await("virtual sticks") { base.virtualSticks }
        // The focus step pauses the run and hands a task to the UI.
        val task = withTimeout(10_000) { pilot.focusTaskChannel.receive() }
        await("focus step") { pilot.progress.value?.stepIndex == 0 }
        assertEquals(PauseState.PAUSED, pilot.pausedState)
        // The UI's answer to the focus task must be sent before resume lets the run continue.
        task.resultChannel.send(true)
        pilot.resume()
        // A finished run clears progress and releases virtual sticks.
        await("end of the run") { pilot.progress.value == null && !base.virtualSticks }
        assertTrue(position().dist(at(0.6)) < AutoPilot.POSITION_PRECISION)
        await("pictures") { pictures.size >= 2 }
        // Every picture carries the step's metadata and a GPS latitude added by the autopilot.
        assertTrue(pictures.all { it["blade"] == "A0.6" && it.containsKey("GPS_latitude") })
    }

    @Test
    fun pauseButtonTogglesSkipMovesOnAndStopEnds() = runBlocking {
        pilot.start(Trajectory(listOf(step(0.0, 0.5), step(0.5, 1.0))), listener)
        await("first step") { pilot.pausedState == PauseState.RUNNING && pilot.progress.value?.stepIndex == 0 }

        click(remote.pauseButton) { pilot.pausedState == PauseState.PAUSED && !base.virtualSticks }
        Thread.sleep(100) // lets a control iteration already under way land
        val pausedAt = position()
        // Skipping while paused advances the step index without moving the drone.
        pilot.skipCurrentStep()
        await("skip") { pilot.progress.value?.stepIndex == 1 }
        Thread.sleep(300)
        // 300 ms still paused with no position change shows no command was sent during the skip.
        assertEquals(0.0, position().dist(pausedAt), 1e-9)

        click(remote.pauseButton) { pilot.pausedState == PauseState.RUNNING && base.virtualSticks }
        // Moving more than 0.05 m shows that resuming sent new commands.
        await("moving") { position().dist(pausedAt) > 0.05 }
        pilot.stop()
        await("stop") { pilot.progress.value == null && !base.virtualSticks }
        Thread.sleep(100)
        val stoppedAt = position()
        Thread.sleep(300)
        // After stop the drone must hold position, as while paused.
        assertEquals(0.0, position().dist(stoppedAt), 1e-9)
    }

    @Test
    fun remoteButtonsStepTheExposureTable() = runBlocking {
        val exposure = pilot.exposureManager
        // The simulator camera uses the 15-row Mavic 3 table and starts in its middle.
        await("middle exposure set") { camera.parameters.lastOrNull() == Mavic3ExposureSettings[7] }
        // c2 raises the index by one and c1 lowers it.
        click(remote.c2) { exposure.exposureIndexFlow.value == 8 }
        assertEquals(Mavic3ExposureSettings[8], camera.parameters.last())
        click(remote.c1) { exposure.exposureIndexFlow.value == 7 }
        assertEquals(Mavic3ExposureSettings[7], camera.parameters.last())
        // Ten increases from 7 would reach 17, but the index stops at the last row, 14.
        repeat(10) { exposure.increaseExposure() }
        assertEquals(Mavic3ExposureSettings.lastIndex, exposure.exposureIndexFlow.value)
    }

    @Test
    fun brakesWhileAnObstacleIsCloserThanTheDangerRadius() = runBlocking {
        val settings = object : AutoPilot.Companion.SettingsProvider {
            override fun maxFlightSpeed() = 2.0
            override fun shouldBrakeOnObstacles() = true
        }
        pilot.setSettingsProvider(settings)
        // A reading of 2.5 m stops the approach; 3.5 m later lets it continue.
        obstacles.set(SensorDistances(listOf(2.5), null, null))
        pilot.start(Trajectory(listOf(step(0.3, 0.6))), listener)
        await("running") { pilot.pausedState == PauseState.RUNNING }
        Thread.sleep(500)
        assertEquals(0.0, position().dist(start), 1e-9)
        // Still -1 because the drone has not reached the trajectory's first step while it brakes.
        assertEquals(-1, pilot.progress.value?.stepIndex)

        obstacles.set(SensorDistances(listOf(3.5), null, null))
        await("end of the run") { pilot.progress.value == null }
        assertTrue(position().dist(at(0.6)) < AutoPilot.POSITION_PRECISION)
        await("sticks released") { !base.virtualSticks }
    }

    @Test
    fun scanWaitsForAMissingPictureInsteadOfShootingAgain() = runBlocking {
        camera.hang = true
        val autoPhoto = AutoPhoto(ConstObservable<iDrone>(drone))
        val errors = Collections.synchronizedList(mutableListOf<Throwable>())
        // Collected on Default so errors are gathered while the test thread polls.
        val collector = launch(Dispatchers.Default) { autoPhoto.errorFlow.collect { errors += it } }
        autoPhoto.startScan(0.1, 1.0)
        await("first shot") { camera.shots.get() == 1 }
        // Moving the drone 1 m should bring the next shot, which cannot start while the first
        // picture is missing.
        base.attitude.set(at(1.0))
        await("missing picture error") { errors.any { it is PreviousPictureNotReceived } }
        Thread.sleep(300)
        // Only the first shot was attempted: the scan reports the missing picture instead of
        // shooting again.
        assertEquals(1, camera.shots.get())
        autoPhoto.reset()
        // Reset and cancellation stop the scan and the collector so runBlocking can return.
        collector.cancelAndJoin()
    }
}
