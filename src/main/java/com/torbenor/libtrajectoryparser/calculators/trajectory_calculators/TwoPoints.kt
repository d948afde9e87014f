/*
 * Builds a TrajectoryCalculator that turns the pt1 and pt2 keypoints and one superpositionPct
 * parameter into a one-step Trajectory from the first point to the second. Keypoints are resolved
 * first, then the parameter is checked and parsed, and only then are the picture settings and the
 * step built.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libtrajectoryparser.FlightOptions
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libtrajectoryparser.TrajectoryStep

fun twoPointsCalculator() = TrajectoryCalculator(
    "twoPts",
    "Two points",
    listOf("blades"),
    listOf("pt1", "pt2"),
    mapOf(
        "superpositionPct" to "30",
    ),
    emptyList()
) { keypoints, parameters ->

    val point1 = getKeypoint("pt1", keypoints)
    val point2 = getKeypoint("pt2", keypoints)
    val params = getTwoPointsParameters(parameters)

    val superpositionPct = params.getValue("superpositionPct")
    // The default "30" gives a superpositionPercent of 0.3.
    val pictureParameters = PictureParameter(
        superpositionPercent = superpositionPct /100
    )

    // This step carries no scan metadata and a fixed focus distance of 7.0, because this
    // calculator takes no distance parameter.
    val step0 = TrajectoryStep(
        start = point1,
        end = point2,
        metadata = null,
        pictureParameter = pictureParameters,
        flightOptions = FlightOptions(focusDistance = 7.0)
    )

    // ===== Build the list of route points =====
    val steps = listOf(step0)
    // ===== Build Trajectory =====
    Trajectory(steps)
}

/**
 * This is the same lookup as in the top-blade calculator: the first name match wins and an absent
 * name throws MissingKeypointError.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>) = keypoints.firstOrNull{it.name == name}
    ?.cameraAttitude()
    ?: throw MissingKeypointError(name)

private fun getTwoPointsParameters(parameters: Map<String, String>): Map<String, Double> {
    val requiredKeys = listOf(
        "superpositionPct",
    )

    // Empty or whitespace-only values count as missing, and the error message names the key.
    val missing = requiredKeys.filter { !parameters.containsKey(it) || parameters[it].isNullOrBlank() }
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }

    return requiredKeys.associateWith { key ->
        parameters[key]?.toDoubleOrNull()
            ?: throw IllegalArgumentException("Invalid value for $key")
    }
}
