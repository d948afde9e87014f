/*
 * Builds the left-blade leading-edge calculator, which needs only HubLeft and TipLeft plus four
 * parameters. Its lambda resolves both keypoints and parses the parameters. It then returns a
 * one-step Trajectory that scans LE from the hubLE pose to the boutLE pose. Both poses come from
 * the same pose helpers the full left-blade route uses.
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
 * The default overlap here is "30", lower than the full route's "40".
 */
fun leftBladeLECalculator(): TrajectoryCalculator {
    return TrajectoryCalculator(
        id = "leftBladeLE",
        name = "Left - LE",
        inspectionKinds = listOf("blades"),
        requiredKeypoints = listOf("HubLeft", "TipLeft"),
        defaultParameters = mapOf(
            "flightDistance" to "7",
            "structureSizeInMSide" to "1.5",
            "structureSizeInMFront" to "2",
            "superpositionPct" to "30",
        ),
        scans = listOf(Scan("Left", "LE"))
    ) { keypoints, parametersMap ->
        // Extract the keypoints to pass
        val hubLeft = getKeypoint("HubLeft", keypoints)
        val tipLeft = getKeypoint("TipLeft", keypoints)

        // Extract the arguments
        val parameters = getLeftBladeLEParameters(parametersMap)
        // Converts the percentage to a fraction, so the default "30" becomes 0.3.
        val superpositionAmount = parameters.getValue("superpositionPct") / 100
        val turbineScanParameter = PictureParameter(superpositionAmount)

        // Compute the key positions
        val hubLE = leftHubLE(hubLeft, tipLeft, parameters)
        val boutLE = leftBoutLE(hubLeft, tipLeft, parameters)

        // The single step carries the overlap and sets the focus distance to flightDistance
        // (default 7.0).
        Trajectory(
            listOf(
                TrajectoryStep(
                    hubLE,
                    boutLE,
                    toMap(Scan("Left", "LE")),
                    turbineScanParameter,
                    FlightOptions(focusDistance = parameters.getValue("flightDistance"))
                ),
            )
        )
    }
}

/**
 * Uses the same lookup as the full calculator: the first name match wins, and absence raises
 * MissingKeypointError.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    val keypoint = keypoints.firstOrNull { it.name == name } ?: throw MissingKeypointError(name)
    return keypoint.cameraAttitude()
}

/**
 * Requires exactly the four keys in the defaults and reports absent or blank ones together. It
 * then parses each value to Double or rejects it with IllegalArgumentException.
 */
private fun getLeftBladeLEParameters(parameters: Map<String, String>): Map<String, Double> {
    val requiredParameters = listOf(
        "flightDistance",
        "structureSizeInMSide",
        "structureSizeInMFront",
        "superpositionPct",
    )

    val missingParameters = requiredParameters.filter { parameters[it].isNullOrBlank() }
    if (missingParameters.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missingParameters.joinToString()}")
    }

    return requiredParameters.associate { key ->
        key to (parameters[key]?.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid value for $key"))
    }
}
