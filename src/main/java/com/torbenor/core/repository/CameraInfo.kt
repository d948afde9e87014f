/*
 * Lists four camera identifiers as plain enum constants with no extra data.
 */
package com.torbenor.core.repository

enum class CameraInfo {
    ONBOARD, P1_35, P1_50, H30T
}
