/*
 * Describes one directed move between two attitudes, with optional metadata, picture settings and
 * flight options that decide whether a picture or focus is done.
 */
package com.torbenor.libtrajectoryparser

import com.torbenor.libphysics.AttitudeWithDistance

// Single directed trajectory step

data class TrajectoryStep(
        val start: AttitudeWithDistance,
        val end: AttitudeWithDistance,
        val metadata: Map<String, String>?,
        val pictureParameter: PictureParameter? = null, // also acts as takePicture boolean
        val flightOptions: FlightOptions = FlightOptions()
){
    fun shouldTakePicture() = pictureParameter != null

    fun shouldDoFocus() = flightOptions.focusDistance != null
}
