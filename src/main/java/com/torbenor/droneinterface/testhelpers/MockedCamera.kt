/*
 * Stands in for a photo camera that reports fixed settings and storage, and simulates a capture.
 * Every value it reports is constant, and prepareForPhoto and setParameters do nothing.
 * takePicture is the only code that produces events, and it sends them through pictureFlow, so a
 * caller has to collect pictureFlow() to see a capture happen.
 */
package com.torbenor.droneinterface.testhelpers

import com.torbenor.droneinterface.CameraMode
import com.torbenor.droneinterface.CameraModel
import com.torbenor.droneinterface.ExposureParameters
import com.torbenor.droneinterface.Observable
import com.torbenor.droneinterface.PictureEvent
import com.torbenor.droneinterface.iCamera
import com.torbenor.droneinterface.iVideoStream
import java.util.Date
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.yield

class MockedCamera : iCamera {
    override val name = "SimulatorCamera"
    override val cameraModel = CameraModel.ZENMUSE_P1
    override val eqFocalLength = 50

    /**
     * Uses the interface's default focal calculation, which can draw on the sensor size and
     * resolution reported below.
     */
    override val focal: Double
        get() = super.focal

    override val cameraMode: Observable<CameraMode> = ConstObservable(CameraMode.PHOTO)
    override val isSDCardLoaded: Observable<Boolean> = ConstObservable(true)
    override val storageLeftCapacity: Observable<Int> = ConstObservable(100)
    override val serialNumber = ""
    override val stream: iVideoStream = MockedStream()

    override val focusManager = MockedFocusManager()

    /**
     * With replay = 1, a collector that subscribes late still gets the latest event, but only that
     * one.
     */
    private val pictureFlow = MutableSharedFlow<PictureEvent>(replay = 1)

    override suspend fun prepareForPhoto() {
    }

    /**
     * Emits PictureRequested, waits about 100 ms, and then emits a description. After each emit it
     * yields so that collectors get a chance to handle the event before the next step runs.
     */
    override suspend fun takePicture() {
        println("Emitting photo request")
        pictureFlow.emit(PictureEvent.PictureRequested)
        yield()
        delay(100)
        val desc = PictureEvent.PictureDescription(12,"", Date(), 10)
        println("Emitting description")
        pictureFlow.emit(desc)
        yield()
    }

    override fun pictureFlow(): SharedFlow<PictureEvent> {
        return pictureFlow
    }

    override val exposureParameters: Observable<ExposureParameters> = ConstObservable(ExposureParameters(1.0/1000, 5.6, 400))

    override suspend fun setParameters(parameters: ExposureParameters) {}

    override val sensorSizeInMM: Pair<Double, Double>
        get() = Pair(12.0, 24.0)
    override val resolution: Pair<Int, Int>
        get() = Pair(1080, 720)
    override val minPhotoInterval: Duration
        get() = 1.4.toDuration(DurationUnit.SECONDS)

}
