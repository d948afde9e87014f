/*
 * Defines the calculator for the right blade's "Right - PS" scan: defaults for six numeric
 * parameters, the HubRight and TipRight keypoints it needs, and a lambda that builds the flight.
 * The lambda looks up both keypoints, converts the string parameters to doubles, derives waypoints
 * from the right-blade helper functions, and links them into six ordered TrajectoryStep entries.
 * Keypoint and parameter checks run first, so bad input throws before any waypoint is computed.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libtrajectoryparser.CalculationLibrary.lookAt
import com.torbenor.libtrajectoryparser.FlightOptions
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Scan
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libtrajectoryparser.TrajectoryStep

fun rightBladePSCalculator() = TrajectoryCalculator(
    "rightBladeTop",
    "Right - PS",
    listOf("blades"),
    listOf("HubRight", "TipRight"),
    mapOf(
        "flightDistance" to "7",
        "structureSizeInMSide" to "1.5",
        "structureSizeInMFront" to "2",
        "startSides" to "5",
        "hubMargin" to "1",
        "superpositionPct" to "40"
    ),
    listOf(
        Scan("Right", "PS")
    )
) { keypoints: List<Keypoint>, parameters: Map<String, String> ->
    val hubPosition = getKeypoint("HubRight", keypoints)
    val tipPosition = getKeypoint("TipRight", keypoints)
    // The parsed map holds every required key, so the getValue calls below cannot miss.
    val requestedRightBladePS = getRightBladePSParameters(parameters)
    // With the default superpositionPct of 40, this gives 40 / 100 = 0.4.
    val parameter = PictureParameter(
        requestedRightBladePS.getValue("superpositionPct") / 100
    )
    val hubTopBase = rightHubTopBase(hubPosition, tipPosition, requestedRightBladePS)
    val boutTop = rightBoutTop(hubPosition, tipPosition, requestedRightBladePS)
    val boutLE = rightBoutLE(hubPosition, tipPosition, requestedRightBladePS)
    val hubLE = rightHubLE(hubPosition, tipPosition, requestedRightBladePS)
    val boutLETop = rightBoutLETop(hubPosition, tipPosition, requestedRightBladePS)
    val hubTopSafe = rightHubTopSafe(hubPosition, tipPosition, requestedRightBladePS)
    val hubLETopSafe = rightHubLETopSafe(hubPosition, tipPosition, requestedRightBladePS)
    val hubTopPlanned = lookAt(
        hubTopSafe.absolutePosition, hubTopBase.pointedPosition()
    )
    val hubTopBaseConverged = lookAt(
        hubTopSafe.absolutePosition, hubTopBase.pointedPosition()
    )
    // Only the third and fourth steps carry the picture parameter, and the third also sets the
    // focus distance from flightDistance (7 by default). The fourth step's end is rebuilt with the
    // same lookAt arguments as the fifth step's start, so the path stays continuous.
    val trajectory = listOf(
        TrajectoryStep(
            hubLE, hubLETopSafe, Scan("Right", "PS").toMap(), null
        ),
        TrajectoryStep(
            hubLETopSafe, hubTopPlanned, Scan("Right", "PS").toMap(), null
        ),
        TrajectoryStep(
            hubTopBaseConverged, hubTopSafe, Scan("Right", "PS").toMap(), parameter,
            FlightOptions(
                focusDistance = requestedRightBladePS.getValue("flightDistance")
            )
        ),
        TrajectoryStep(
            hubTopSafe, lookAt(
                boutTop.absolutePosition,
                boutTop.pointedPosition()
            ), Scan("Right", "PS").toMap(), parameter
        ),
        TrajectoryStep(
            lookAt(
                boutTop.absolutePosition,
                boutTop.pointedPosition()
            ), boutLETop, Scan("Right", "PS").toMap(), null
        ),
        TrajectoryStep(
            boutLETop, boutLE, Scan("Right", "PS").toMap(), null
        ),
    )
    Trajectory(trajectory)
}

/**
 * Takes the first keypoint with a matching name, so later duplicates are ignored. A missing name
 * or a null camera attitude throws MissingKeypointError.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>) = keypoints
    .firstOrNull { name == it.name }
    ?.cameraAttitude()
    ?: throw MissingKeypointError(name)

private fun getRightBladePSParameters(parameters: Map<String, String>): Map<String, Double> {
    val required = listOf(
        "flightDistance",
        "structureSizeInMSide",
        "structureSizeInMFront",
        "startSides",
        "hubMargin",
        "superpositionPct"
    )
    // Blank values count as missing, and every missing name is reported together in one error.
    val missing = required.filter { parameters[it].isNullOrBlank() }
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }
    // Text that is not a number, such as "abc", throws IllegalArgumentException naming the first
    // bad key in list order. Keys outside the list are left out of the result.
    return required.associateWith { key -> parameters[key]?.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid value for $key") }
}
