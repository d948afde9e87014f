/*
 * Defines the calculator for the right blade's "Right - SS" scan, which needs the HubLeft keypoint
 * besides HubRight and TipRight and takes ten numeric parameters. The lambda looks up the three
 * keypoints, parses the parameters, derives waypoints from the right-blade helpers, and links them
 * into six TrajectoryStep entries. Pitch is set on each waypoint: zero on the first and last
 * transitions, and 30.0 along the middle stretch from boutUnder to the point aimed from
 * letterBladeLeft.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libphysics.withZeroPitch
import com.torbenor.libtrajectoryparser.CalculationLibrary.lookAt
import com.torbenor.libtrajectoryparser.FlightOptions
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Scan
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libtrajectoryparser.TrajectoryStep

fun rightBladeSSCalculator() = TrajectoryCalculator(
    "rightBladeUnder",
    "Right - SS",
    listOf("blades"),
    listOf("HubLeft", "HubRight", "TipRight"),
    mapOf(
        "flightDistance" to "7",
        "structureSizeInMSide" to "1.5",
        "structureSizeInMFront" to "2",
        "structureSizeInM-TE-BOUT" to "1",
        "underDist" to "6",
        "UnderStartSideBoutMargin" to "2",
        "startSides" to "5",
        "paramUnderD" to "10",
        "paramUnderDp" to "4",
        "superpositionPct" to "40",
    ),
    listOf(
        Scan("Right", "SS")
    )
) { keypoints: List<Keypoint>, parameters: Map<String, String> ->
    val hubLeft = getKeypoint("HubLeft", keypoints)
    val hubRight = getKeypoint("HubRight", keypoints)
    val tipRight = getKeypoint("TipRight", keypoints)
    // All ten parameters are converted here, and superpositionPct 40 becomes a picture parameter
    // of 0.4 on the next line.
    val requestedRightBladeSS = getRightBladeSSParameters(parameters)
    val parameter = PictureParameter(requestedRightBladeSS.getValue("superpositionPct") / 100)
    val boutLE = rightBoutLE(hubRight, tipRight, requestedRightBladeSS)
    val boutUnderBase = rightBoutLEUnder(hubRight, tipRight, requestedRightBladeSS)
    val boutUnder = rightBoutUnder(hubRight, tipRight, requestedRightBladeSS)
    val hubSafeLetter = rightHubUnderSafe(hubRight, tipRight, requestedRightBladeSS)
    // Unlike the other waypoints, this one is derived from both hubs rather than from the right
    // hub and tip.
    val letterBladeLeft = rightUnderBladeLeft(hubRight, hubLeft, requestedRightBladeSS)
    val hubBase = rightHubUnderBase(hubRight, tipRight, requestedRightBladeSS)
    val hubLETopSafe = rightHubUnderLESafe(hubRight, tipRight, requestedRightBladeSS)
    val hubLESafe = rightHubLESafe(hubRight, tipRight, requestedRightBladeSS)
    // Each step starts where the previous one ended, so a shared waypoint is rebuilt with the same
    // pitch at both ends; for example, boutUnder.withPitch(30.0) ends step two and starts step
    // three. Only steps three and four carry the picture parameter. Step three sets focusDistance
    // from flightDistance, and step four passes true to FlightOptions.
    val trajectory = listOf(
        TrajectoryStep(
            boutLE,
            boutUnderBase.withZeroPitch(),
            Scan("Right", "SS").toMap(),
            null
        ),
        TrajectoryStep(
            boutUnderBase.withZeroPitch(),
            boutUnder.withPitch(30.0),
            Scan("Right", "SS").toMap(),
            null
        ),
        TrajectoryStep(
            boutUnder.withPitch(30.0),
            hubSafeLetter.withPitch(30.0),
            Scan("Right", "SS").toMap(),
            parameter,
            FlightOptions(
                focusDistance = requestedRightBladeSS.getValue("flightDistance")
            )
        ),
        TrajectoryStep(
            hubSafeLetter.withPitch(30.0),
            lookAt(letterBladeLeft.absolutePosition, hubBase.pointedPosition()).withPitch(30.0),
            Scan("Right", "SS").toMap(),
            parameter,
            FlightOptions(true)
        ),
        TrajectoryStep(
            lookAt(letterBladeLeft.absolutePosition, hubBase.pointedPosition()).withPitch(30.0),
            hubLETopSafe.withZeroPitch(),
            Scan("Right", "SS").toMap(),
            null,
        ),
        TrajectoryStep(
            hubLETopSafe.withZeroPitch(),
            hubLESafe,
            Scan("Right", "SS").toMap(),
            null
        )
    )
    Trajectory(trajectory)
}

/**
 * This is the same lookup as in the PS calculator. Private top-level functions are visible only
 * within their file, so the two copies do not clash. The first match wins, and a missing keypoint
 * or a null attitude throws MissingKeypointError.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>) = keypoints
    .firstOrNull { name == it.name }
    ?.cameraAttitude()
    ?: throw MissingKeypointError(name)

private fun getRightBladeSSParameters(parameters: Map<String, String>): Map<String, Double> {
    val required = listOf(
        "flightDistance",
        "structureSizeInMSide",
        "structureSizeInMFront",
        "structureSizeInM-TE-BOUT",
        "underDist",
        "UnderStartSideBoutMargin",
        "startSides",
        "paramUnderD",
        "paramUnderDp",
        "superpositionPct"
    )
    // Missing and blank entries are collected and reported in one MissingParameterError before any
    // value is parsed.
    val missing = required.filter { parameters[it].isNullOrBlank() }
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }
    // Hyphenated keys such as structureSizeInM-TE-BOUT are read exactly as written. A value that
    // is not a number throws IllegalArgumentException for the first such key in list order.
    return required.associateWith { key -> parameters[key]?.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid value for $key") }
}
