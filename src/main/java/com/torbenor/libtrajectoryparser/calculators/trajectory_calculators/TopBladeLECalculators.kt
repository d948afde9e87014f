/*
 * Builds the calculator for the Scan("Top", "LE") pass by giving a keypoint list, string defaults
 * and buildTopBladeLERequest as the compute callback. The callback turns both keypoints into
 * camera attitudes and converts the user parameters to doubles. From these, topHubLE and topBoutLE
 * give a camera pose and a target pose, and the trajectory is one photographed step between them.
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

fun topBladeLECalculator(): TrajectoryCalculator {
    return TrajectoryCalculator(
        id = "topBladeLE",
        name = "Top - LE",
        inspectionKinds = listOf("blades"),
        requiredKeypoints = listOf("HubTop", "TipTop"),
        defaultParameters = mapOf(
            "flightDistance" to "7",
            "structureSizeInMSide" to "1.5",
            "structureSizeInMFront" to "2",
            "superpositionPct" to "30"
        ),
        scans = listOf(Scan("Top", "LE")),
        computeTrajectory = ::buildTopBladeLERequest
    )
}

private fun buildTopBladeLERequest(
    keypoints: List<Keypoint>,
    userParameters: Map<String, String>
): Trajectory {
    // Retrieve required keypoints
    val hubTop = getKeypoint("HubTop", keypoints)
    val bladeTip = getKeypoint("TipTop", keypoints)
    // Validate and parse parameters
    val params = getTopBladeLEParameters(userParameters)
    // The percentage becomes a fraction, so the default "30" gives 30.0 / 100 = 0.3.
    val pictureParams = PictureParameter(params.getValue("superpositionPct").div(100))

    val flightCamera = topHubLE(hubTop, bladeTip, params)
    val flightTarget = topBoutLE(hubTop, bladeTip, params)
    // --- Build trajectory steps ---
    val steps = listOf(
        TrajectoryStep(
            start = flightCamera,
            end = flightTarget,
            metadata = Scan("Top", "LE").toMap(),
            pictureParameter = pictureParams,
            flightOptions = FlightOptions(focusDistance = params.getValue("flightDistance"))
        )
    )
    return Trajectory(steps)

}

/**
 * The first keypoint whose name matches wins, so any later duplicates are ignored, and a name that
 * is absent throws MissingKeypointError. Being private to this file, it does not clash with the
 * same-named copies in the sibling calculator files.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    return keypoints.firstOrNull { it.name == name }?.cameraAttitude()
        ?: throw MissingKeypointError(name)
}

private fun getTopBladeLEParameters(parameters: Map<String, String>): Map<String, Double> {
    val requiredParams = listOf("flightDistance", "structureSizeInMSide", "structureSizeInMFront", "superpositionPct")
    // Null and blank values both count as missing, and every missing name goes into one error
    // before any value is parsed.
    val missing = requiredParams.filter { parameters[it].isNullOrBlank() }
    if (missing.isNotEmpty()) throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    // A value that is present but not numeric throws IllegalArgumentException. Keys outside
    // requiredParams are dropped, and defaultParameters is not used here as a fallback.
    return requiredParams.associateWith { key ->
        parameters[key]?.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid value for $key")
    }
}
