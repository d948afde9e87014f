package com.torbenor.droneinterface

import kotlinx.coroutines.flow.SharedFlow
import kotlin.time.Duration

interface iCamera {
    val name: String
    val serialNumber: String
    val focusManager: iFocusManager
    val stream: iVideoStream
    val exposureParameters: Observable<ExposureParameters>
    val storageLeftCapacity: Observable<Int>
    val cameraMode: Observable<CameraMode>
    val isSDCardLoaded: Observable<Boolean>
    val cameraModel: CameraModel

    suspend fun setParameters(parameters: ExposureParameters)

    suspend fun prepareForPhoto()

    // возможность подписки на события, связанные с фотографиями,
    // зависит от поколения и этот солярис сейчас
    // для старых моделей пока не требуется
    fun pictureFlow(): SharedFlow<PictureEvent>?

    suspend fun takePicture()

    // sensor parameters

    // focal length equivalent
    val eqFocalLength: Int
    val resolution: Pair<Int, Int>
    /**
     * Divides by the crop factor, and dividing by 10 turns millimetres into centimetres. For
     * example, 24 mm equivalent on 13.2x8.8 mm gives 24 / 10 / (43.18 / 15.86) ≈ 0.88.
     */
    val focal: Double
        get() = eqFocalLength / 10.0 / getDiagonalRatio(sensorSizeInMM)

    val minPhotoInterval: Duration

    val sensorSizeInMM: Pair<Double, Double>

    /**
     * Full-frame 35.9x24 mm diagonal over the sensor diagonal. A zero-sized sensor gives infinity,
     * so focal comes out as 0.
     */
    private fun getDiagonalRatio(sensorSizeInMM: Pair<Double, Double>): Double {
        val sensorDiagonal = Math.hypot(sensorSizeInMM.first, sensorSizeInMM.second)
        return Math.hypot(35.9, 24.0) / sensorDiagonal
    }
}
