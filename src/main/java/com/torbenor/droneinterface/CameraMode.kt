/*
 * Lists the three camera modes a value can take: photo, video or other.
 */
package com.torbenor.droneinterface

enum class CameraMode {
    PHOTO, VIDEO, OTHER
}
