/*
 * Defines a leading-edge-only right-blade calculator that needs just HubRight and TipRight and
 * returns a one-step trajectory from the hub-side LE waypoint to the blade-out LE waypoint. It
 * follows the same pattern as the full right-blade calculator: resolve the keypoint attitudes,
 * parse the four string parameters, derive the two waypoints and wrap them in a Trajectory. Its
 * single step matches the full calculator's first step, except that the default superposition
 * differs.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libtrajectoryparser.FlightOptions
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Scan
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libtrajectoryparser.TrajectoryStep

/**
 * superpositionPct defaults to 30 here, so the step's picture overlap fraction is 0.3, and the
 * default flightDistance "7" becomes a focus distance of 7.0.
 */
fun rightBladeLECalculator(): TrajectoryCalculator {
    return TrajectoryCalculator(
        id = "rightBladeLE",
        name = "Right - LE",
        inspectionKinds = listOf("blades"),
        requiredKeypoints = listOf("HubRight", "TipRight"),
        defaultParameters = mapOf(
            "flightDistance" to "7",
            "structureSizeInMSide" to "1.5",
            "structureSizeInMFront" to "2",
            "superpositionPct" to "30"
        ),
        scans = listOf(Scan("Right", "LE")),
        computeTrajectory = { keypoints, parametersMap ->
            val hR = getKeypoint("HubRight", keypoints)
            val tR = getKeypoint("TipRight", keypoints)

            val params = getRightBladeLEParameters(parametersMap)
            val superposition = params.getValue("superpositionPct") / 100
            val sharedPictureParam = PictureParameter(superposition)

            val rHubLE = rightHubLE(hR, tR, params)
            val rBoutLE = rightBoutLE(hR, tR, params)

            Trajectory(
                listOf(
                    TrajectoryStep(
                        start = rHubLE,
                        end = rBoutLE,
                        metadata = Scan("Right", "LE").toMap(),
                        pictureParameter = sharedPictureParam,
                        flightOptions = FlightOptions(focusDistance = params.getValue("flightDistance"))
                    )
                )
            )
        }
    )
}

/** Returns the camera attitude of the keypoint with the given name. */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance =
    (keypoints.firstOrNull { it.name == name } ?: throw MissingKeypointError(name)).cameraAttitude()

/**
 * Uses the same validation as the full calculator's parser, but over four keys. Blank or absent
 * values are reported together as a MissingParameterError, and then each present value must parse
 * as a Double, or an IllegalArgumentException names the key.
 */
private fun getRightBladeLEParameters(parameters: Map<String, String>): Map<String, Double> {
    val keys = listOf(
        "flightDistance",
        "structureSizeInMSide",
        "structureSizeInMFront",
        "superpositionPct"
    )

    val missing = keys.filter { k -> parameters[k].isNullOrBlank() }
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }

    return buildMap {
        for (k in keys) {
            val value = parameters[k]?.toDoubleOrNull()
                ?: throw IllegalArgumentException("Invalid value for $k")
            put(k, value)
        }
    }
}
