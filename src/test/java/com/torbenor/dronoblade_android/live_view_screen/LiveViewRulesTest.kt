package com.torbenor.dronoblade_android.live_view_screen

import android.content.Intent
import android.media.SoundPool
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.torbenor.core.AppSoundPlayer
import com.torbenor.core.database.AppDatabase
import com.torbenor.core.database.MissionEntity
import com.torbenor.core.database.MissionQuality
import com.torbenor.core.database.MissionStatus
import com.torbenor.core.models.Campaign
import com.torbenor.core.models.Turbine
import com.torbenor.core.models.addUser
import com.torbenor.core.repository.CameraInfo
import com.torbenor.dronoblade_android.R
import com.torbenor.dronoblade_android.droneManager
import com.torbenor.dronoblade_android.registerAircraftFromTest
import com.torbenor.dronoblade_android.theme.warningColorDark
import com.torbenor.libcnsservers.CampaignRepr
import com.torbenor.libcnsservers.Session
import com.torbenor.libcnsservers.TurbineRepr
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.RemoteControllerKey
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.sdk.keyvalue.value.common.LocationCoordinate2D
import dji.sdk.keyvalue.value.flightcontroller.VirtualStickFlightControlParam
import dji.v5.manager.KeyManager
import dji.v5.manager.StandInAircraft
import dji.v5.manager.aircraft.perception.PerceptionManager
import dji.v5.manager.aircraft.perception.data.ObstacleData
import java.time.Duration
import java.util.Date
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The rules the live view's jobs rest on, through LiveViewVM as its factory builds it, on the DJI
 * stand-in's aircraft (registered from test code) with a two-point calculator.
 */
@RunWith(RobolectricTestRunner::class)
class LiveViewRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db get() = AppDatabase.get(app)
    private lateinit var host: ActivityController<ComponentActivity>
    private lateinit var vm: LiveViewVM

    @Before fun open() {
        registerAircraftFromTest()
        // The front sensor sees the blade 7 m ahead, as when the pilot aims at a keypoint.
        PerceptionManager.getInstance().setObstacleData(ObstacleData(List(360) { if (it == 0) 7000 else 60_000 }, 60_000, 60_000))
        val missionId = io {
            val user = db.userDao().addUser("pilot@torbenor.example", Session("auth", "csrf", "refresh"))
            val repr = CampaignRepr("remote-1", "Spring", "pales", "2024-05-01", listOf(TurbineRepr("E01", "Farm", 41.0, 0.0, listOf("A", "B", "C"))))
            val campaignId = db.campaignDao().insert(Campaign.fromRepr(repr, user)).toInt()
            db.turbineDao().insertAll(repr.wind_turbines.map { Turbine.fromRepr(it, campaignId) })
            val turbineId = db.campaignDao().getTurbines(campaignId).single().uid
            db.missionDao().insert(MissionEntity(0, "pilot@torbenor.example", Date(), "twoPts", mapOf("superpositionPct" to "30"),
                MissionStatus.NOT_STARTED, "A", "B", "C", CameraInfo.P1_35, MissionQuality.STD_QUALITY, turbineId))
            db.missionDao().getAll().last().uid
        }
        host = Robolectric.buildActivity(ComponentActivity::class.java,
            Intent().putExtra("missionId", missionId).putExtra("calculatorId", "twoPts")).setup()
        vm = ViewModelProvider(host.get(), LiveViewVM.Factory)[LiveViewVM::class.java]
        // The screen observes the keypoints; so does the test.
        vm.keypoints.observeForever { }
        // The aircraft's camera, attitude and front sensor have reported once, as before a pilot's first tap.
        await("sensors") { vm.drone?.attitude?.flow?.value != null && vm.cachedDistances.value.front.value != null }
        // The stand-in aircraft outlives each test: it starts again at rest on the ground.
        StandInAircraft.placeAt(LocationCoordinate2D(41.0, 0.0), 20)
    }

    @After fun close() {
        host.destroy()
        idle()
    }

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun status() = io { db.missionDao().findById(vm.missionId).status }

    private fun await(what: String, timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The main looper's clock moves with the real one, so delays on the main thread end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Lets time pass on the main looper too. */
    private fun pass(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun played(sound: Int): Boolean {
        val pool = AppSoundPlayer::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(vm.soundPlayer)
        return shadowOf(pool as SoundPool).wasResourcePlayed(sound)
    }

    private fun pressRemotePause() {
        val key = KeyTools.createKey(RemoteControllerKey.KeyPauseButtonDown)
        val done = object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {}
            override fun onFailure(error: IDJIError) = throw AssertionError(error.toString())
        }
        KeyManager.getInstance().setValue(key, true, done)
        // Released as soon as the app has seen it: the autopilot, once started, takes a held
        // button as its own pause click.
        await("button seen") { droneManager.remote.flow.value?.pauseButton?.isClicked?.flow?.value == true }
        repeat(3) { idle() }
        KeyManager.getInstance().setValue(key, false, done)
    }

    /** The pilot stores pt1, moves the aircraft 3 m and stores pt2. */
    private fun storeBothKeypoints() {
        vm.storeKeypoint("pt1")
        await("first keypoint") { vm.keypoints.value?.size == 1 }
        moveEast()
        vm.storeKeypoint("pt2")
        await("second keypoint") { vm.keypoints.value?.size == 2 }
        assertEquals(7.0, vm.keypoints.value!!.first().frontDistanceToObstacle, 1e-6)
    }

    /** Moves the aircraft 3 m east or west, whichever leaves it near the turbine. */
    private fun moveEast() {
        val longitude = { vm.drone?.attitude?.flow?.value?.longitudeInDegrees ?: 0.0 }
        val target = if (longitude() < 0.00002) 0.00004 else 0.0
        StandInAircraft.placeAt(LocationCoordinate2D(41.0, target), 20)
        await("moved") { abs(longitude() - target) < 0.00001 }
    }

    /** Answers the autopilot's focus request with a double-tap and resumes, as the pilot does. */
    private fun focusAndResume() {
        await("focus request") { vm.notification == LiveViewVM.TEXT_WAITING_FOCUS }
        vm.setFocus(0.5 to 0.5)
        await("focus answered") { vm.notification == null }
        vm.togglePlayPause()
    }

    @Test
    fun missionStartsOnceEveryKeypointIsStoredAndFinishesWithItsPhotos() {
        assertEquals(listOf("pt1", "pt2"), vm.requiredKeypoints)
        vm.storeKeypoint("pt1")
        await("first keypoint") { vm.keypoints.value?.size == 1 }
        vm.startMission()
        await("missing keypoint error") { vm.viewModelErrorFlow.value != null }
        assertEquals(InspectionStage.Calibration, vm.stage)

        moveEast()
        vm.storeKeypoint("pt2")
        await("second keypoint") { vm.keypoints.value?.size == 2 }
        vm.startMission()
        await("inspection") { vm.stage == InspectionStage.Inspection && status() == MissionStatus.STARTED }
        focusAndResume()
        await("end of the mission", 60_000) { vm.stage == InspectionStage.Finished && status() == MissionStatus.FINISHED }
        assertTrue(played(R.raw.success_fanfare))

        // Every picture of the run is stored with the drone's and camera's serial numbers and its
        // metadata, and plays the shutter sound.
        await("photos") { io { db.missionDao().findPhotos(vm.missionId) }.isNotEmpty() }
        val photo = io { db.missionDao().findPhotos(vm.missionId) }.first()
        assertEquals(listOf("STANDIN-AIRCRAFT-1", "STANDIN-CAMERA-1"), listOf(photo.droneSerialNumber, photo.cameraSerialNumber))
        assertNotNull(photo.metadata!!.getString("acquisition_time"))
        assertTrue(photo.metadata!!.has("GPS_latitude"))
        assertTrue(played(R.raw.camera_shutter))

        // A second double-tap, with no request pending, returns at once.
        val tap = vm.setFocus(0.2 to 0.2)
        await("second double-tap", 10_000) { tap.isCompleted }
    }

    @Test
    fun remotePauseButtonStartsTheMissionInTheCalibrationStageOnly() {
        storeBothKeypoints()
        pressRemotePause()
        await("inspection") { vm.stage == InspectionStage.Inspection && status() == MissionStatus.STARTED }

        // Once the mission has left calibration, the button starts nothing again.
        vm.abortMission()
        await("aborted") { status() == MissionStatus.ABORTED }
        pressRemotePause()
        pass(1_500)
        assertEquals(InspectionStage.Inspection, vm.stage)
        assertEquals(MissionStatus.ABORTED, status())
    }

    @Test
    fun obstacleWithinFiveMetresBeepsOnlyAboveTenMetres() {
        PerceptionManager.getInstance().setObstacleData(ObstacleData(List(360) { if (it == 0) 4000 else 60_000 }, 60_000, 60_000))
        // The border warns at any altitude.
        io { withTimeout(20_000) { vm.borderColor.first { it == warningColorDark } } }
        pass(1_000)
        assertFalse(played(R.raw.stop_beep))
        // Up at 10 m/s until above 10 m.
        StandInAircraft.fly(VirtualStickFlightControlParam(0.0, 0.0, 10.0, 0.0, null, null, null, null))
        await("above 10 m") { (vm.drone?.attitude?.flow?.value?.altitude ?: 0.0) > 11 }
        await("beep") { played(R.raw.stop_beep) }
    }

    @Test
    fun abortingIsNotFinishing() {
        storeBothKeypoints()
        vm.startMission()
        await("inspection") { vm.stage == InspectionStage.Inspection && status() == MissionStatus.STARTED }
        await("focus request") { vm.notification == LiveViewVM.TEXT_WAITING_FOCUS }
        vm.abortMission()
        await("aborted") { status() == MissionStatus.ABORTED }
        pass(1_500)
        assertEquals(MissionStatus.ABORTED, status())
        assertEquals(InspectionStage.Inspection, vm.stage)
        assertFalse(played(R.raw.success_fanfare))
    }
}
