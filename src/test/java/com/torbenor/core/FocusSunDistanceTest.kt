package com.torbenor.core

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.torbenor.core.distance_filter.CachedDistance
import com.torbenor.core.distance_filter.CachedDistanceObservable
import com.torbenor.core.distance_filter.Distances
import com.torbenor.core.distance_filter.DistanceFilter
import com.torbenor.droneinterface.CameraModel
import com.torbenor.droneinterface.SensorDistances
import com.torbenor.libphysics.Attitude
import com.torbenor.libphysics.GeodesicCoordinates
import com.torbenor.libphysics.Position
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FocusSunDistanceTest {
    @Test
    fun focusDistanceFromCalibratedRingValues() = runBlocking {
        val manager = CameraFocusManager(ApplicationProvider.getApplicationContext<Application>())
        val identity = CameraIdentity("SN1", CameraModel.ZENMUSE_P1, 24.0)
        assertEquals(CameraCalibrationState.NOT_CALIBRATED, manager.cameraCalibrationStateFlow(flowOf(identity)).first())
        // Rings fall as the distance rises, as the calibration panel requires.
        manager.storeCalibrationData(CalibrationData("SN1", 24.0, mapOf(5.0 to 900, 6.0 to 750, 7.0 to 600, 8.0 to 450)))
        assertEquals(CameraCalibrationState.ALREADY_CALIBRATED, manager.cameraCalibrationStateFlow(flowOf(identity)).first())
        assertEquals(CameraCalibrationState.NOT_NEEDED,
            manager.cameraCalibrationStateFlow(flowOf(identity.copy(cameraModel = CameraModel.ZENMUSE_H30T))).first())

        fun distance(ring: Int, serial: String = "SN1", model: CameraModel = CameraModel.ZENMUSE_P1) =
            runBlocking { manager.getFocusDistanceFlow(flowOf(ring), flowOf(serial), flowOf(model)).first() }
        assertEquals(5.5, distance(825)!!, 1e-9)
        assertEquals(7.0, distance(600)!!, 1e-9)
        // Nearer than 5 m follows the first pair (here distance = 4500 / ring), farther than 8 m the last.
        assertEquals(4.5, distance(1000)!!, 1e-9)
        assertEquals(7.0 * 0.5.pow(ln(8.0 / 7) / ln(450.0 / 600)), distance(300)!!, 1e-9)
        // Another camera falls back to the fixed curve; cameras that need no calibration get none.
        assertEquals(970725416835746.0 * 825.0.pow(-4.998), distance(825, serial = "SN2")!!, 1e-6)
        assertNull(distance(825, model = CameraModel.ONBOARD))
    }

    @Test
    fun sunPositionForKnownPlace() = runBlocking {
        // Lyon, at the present time (the flow reads the clock); checked against the textbook
        // declination, equation of time and hour angle formulas, good to about half a degree.
        val lat = 45.76
        val lon = 4.84
        val attitude = Attitude.fromAngles(Position(GeodesicCoordinates.fromDegrees(lat, lon, 200.0)), 0.0, 0.0)
        val sun = flowOf(attitude, null).sunPositionFlow().toList()
        assertNull(sun[1])

        val now = ZonedDateTime.now(ZoneOffset.UTC)
        val b = 2 * PI * (now.dayOfYear - 81) / 364
        val equationOfTime = 9.87 * sin(2 * b) - 7.53 * cos(b) - 1.5 * sin(b)
        val solarMinutes = now.hour * 60 + now.minute + now.second / 60.0 + 4 * lon + equationOfTime
        val hourAngle = Math.toRadians((solarMinutes / 4) - 180)
        val declination = Math.toRadians(23.44) * sin(2 * PI * (284 + now.dayOfYear) / 365)
        val phi = Math.toRadians(lat)
        val elevation = asin(sin(phi) * sin(declination) + cos(phi) * cos(declination) * cos(hourAngle))
        assertEquals(elevation, sun[0]!!.pitch, Math.toRadians(0.8))
    }

    private fun sample(front: List<Double?>, up: Double?, right: Double? = null) = SensorDistances(
        List(360) { i -> if (i == 90) right else front.getOrNull(i) }, upward = up, downward = null
    )

    @Test
    fun distanceFilterTakesMediansThenSmoothes() = runBlocking {
        val out = DistanceFilter(
            flowOf(
                sample(listOf(10.0, 12.0, 30.0), 5.0, right = 3.0),
                sample(listOf(20.0, 20.0), 7.0),
                sample(emptyList(), 7.0),
            )
        ).toList()
        // The two smallest readings of the front cone are averaged; the lone right reading stands alone.
        assertEquals(Distances(11.0, null, 3.0, null, 5.0, null), out[0])
        // The median of two samples is the upper one (20), smoothed at 40% against 11.
        assertEquals(0.4 * 20 + 0.6 * 11, out[1].front!!, 1e-9)
        assertEquals(0.4 * 7 + 0.6 * 5, out[1].up!!, 1e-9)
        assertNull(out[1].right)
        // The newest sample has no front reading, so front is empty again.
        assertNull(out[2].front)
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun cachedDistancesExpire() = runTest {
        val source = MutableSharedFlow<Distances>()
        val cached = CachedDistanceObservable(source, backgroundScope)
        runCurrent()
        source.emit(Distances(4.0, null, null, null, 2.0, null))
        runCurrent()
        assertEquals(CachedDistance.Value(4.0), cached.value.front)
        advanceTimeBy(5000)
        source.emit(Distances(null, null, null, null, 2.5, null))
        runCurrent()
        assertEquals(CachedDistance.CachedValue(4.0), cached.value.front)
        assertEquals(CachedDistance.Value(2.5), cached.value.up)
        // The front timer started at the first reading; up was refreshed at 5 s.
        advanceTimeBy(2600)
        assertEquals(CachedDistance.None, cached.value.front)
        assertEquals(CachedDistance.Value(2.5), cached.value.up)
        advanceTimeBy(5000)
        assertEquals(CachedDistance.None, cached.value.up)
    }
}
