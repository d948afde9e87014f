/*
 * Runs the focus calibration end to end on the aircraft registered for tests. A bare activity
 * hosts the view model, and the test writes altitudes and focus ring values through the DJI key
 * manager, waiting on the view model's state flows between writes. It feeds three ring readings at
 * each of four altitudes, then stores the result and checks it through CameraFocusManager. Order
 * matters here: the gimbal is pitched down before the job starts, and each altitude must be
 * reached before its readings count.
 */
package com.torbenor.dronoblade_android.live_view_screen.camera_calibration_panel

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.torbenor.core.CameraFocusManager
import com.torbenor.droneinterface.CameraModel
import com.torbenor.dronoblade_android.FreshAppState
import com.torbenor.dronoblade_android.registerAircraftFromTest
import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.key.KeyTools
import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.key.FlightControllerKey
import dji.sdk.keyvalue.value.common.LocationCoordinate3D
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.KeyManager
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The focus calibration, through CameraCalibrationVM as its factory builds it, on the DJI stand-in's aircraft. */
@RunWith(RobolectricTestRunner::class)
class CameraCalibrationTest {
    @get:Rule val fresh = FreshAppState()

    /**
     * Idles the main looper before each check, so work posted to the main thread runs first. It
     * fails after 20 seconds and names what it was waiting for.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /**
     * Writes a DJI key value; a reported failure throws an AssertionError that carries the error's
     * text.
     */
    private fun <T> set(key: DJIKeyInfo<T>, value: T) = KeyManager.getInstance().setValue(KeyTools.createKey(key), value,
        object : CommonCallbacks.CompletionCallback {
            override fun onSuccess() {}
            override fun onFailure(error: IDJIError) = throw AssertionError(error.toString())
        })

    private fun setRing(value: Int) = set(CameraKey.KeyCameraFocusRingValue, value)

    @Test
    fun ringValuesOfEachAltitudeAreAveragedAndStored() {
        registerAircraftFromTest()
        // The bare activity gives the view model a store to live in, and it is destroyed at the
        // end.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val vm = ViewModelProvider(host.get(), CameraCalibrationVM.Factory)[CameraCalibrationVM::class.java]
        await("drone") { vm.drone?.attitude?.flow?.value != null }
        val drone = vm.drone!!
        // The camera looks straight down.
        runBlocking(Dispatchers.IO) { repeat(10) { drone.setGimbalSpeed(-2.0, 0.0); Thread.sleep(100) } }
        vm.launchCalibrationJob()
        // At each altitude, 5 to 8 m, three focus readings; the farther, the smaller the ring value.
        for ((i, altitude) in listOf(5.0, 6.0, 7.0, 8.0).withIndex()) {
            // Readings while away from the altitude do not count.
            setRing(1)
            set(FlightControllerKey.KeyAircraftLocation3D, LocationCoordinate3D(41.0, 0.0, altitude))
            await("attitude reached") { vm.hasReachedAttitude.value }
            for (reading in 0..2) {
                setRing(900 - 100 * i + reading)
                // The click count wraps every three readings, so it is back at 0 after the third.
                // With i = 1 (6 m) the readings are 800, 801 and 802.
                await("reading") { vm.focusClickCount.value == (reading + 1) % 3 && vm.isFocusing.value == false }
            }
        }
        await("end") { vm.finishedSuccessfully.value != null }
        assertEquals(true, vm.finishedSuccessfully.value)
        vm.finishCalibration()
        // The stored ring values now give the focus distance of this aircraft's camera.
        val focus = CameraFocusManager.get(RuntimeEnvironment.getApplication())
        await("stored") {
            // Ring 801 is the mean of the 6 m readings (800, 801, 802), so the stored values must
            // map it back to 6.0.
            runBlocking { focus.getFocusDistanceFlow(flowOf(801), flowOf(drone.serialNumber), flowOf(CameraModel.ZENMUSE_P1)).first() } == 6.0
        }
        host.destroy()
    }
}
