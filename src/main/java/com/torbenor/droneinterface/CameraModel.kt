/*
 * Lists the four camera model values, one of which is NOT_SUPPORTED.
 */
package com.torbenor.droneinterface

enum class CameraModel {
    NOT_SUPPORTED, ZENMUSE_P1, ZENMUSE_H30T, ONBOARD
}
