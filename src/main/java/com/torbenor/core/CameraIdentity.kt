/*
 * Holds a camera's serial number, model and focal length together.
 */
package com.torbenor.core

import com.torbenor.droneinterface.CameraModel

data class CameraIdentity(
    val serialNumber: String,
    val cameraModel: CameraModel,
    val focalLength: Double,
)
