/*
 * Builds a TrajectoryCalculator whose lambda turns the HubTop and TipTop keypoints and a string
 * parameter map into an eleven-step Trajectory, with every step tagged with the Top/TE scan. The
 * lambda first resolves both keypoints to camera attitudes through getKeypoint. It then parses all
 * seven numeric parameters through getTopBladeTEParameters. Only after that does it compute
 * waypoints, so an exception from either helper stops the build before any position is calculated.
 * Every waypoint helper gets the same hubTop, tipTop and parsed map, and the steps chain those
 * waypoints into one continuous route.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libtrajectoryparser.CalculationLibrary
import com.torbenor.libtrajectoryparser.FlightOptions
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Scan
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libtrajectoryparser.TrajectoryStep

fun topBladeTECalculator() = TrajectoryCalculator(
    "topBladeBack",
    "Top - TE",
    listOf("blades"),
    listOf("HubTop", "TipTop"),
    mapOf(
        "flightDistance" to "7",
        "structureSizeInMSide" to "1.5",
        "structureSizeInMFront" to "2",
        "structureSizeInM-TE-HUB" to "3",
        "structureSizeInM-TE-BOUT" to "1",
        "startBehindHub" to "7",
        "superpositionPct" to "40",
    ),
    listOf(Scan("Top", "TE"))
) { keypoints, parameters ->

    val hubTop = getKeypoint("HubTop", keypoints)
    val tipTop = getKeypoint("TipTop", keypoints)
    // Keypoints are resolved before parameters, so when a keypoint and a parameter are both absent
    // the caller sees MissingKeypointError rather than MissingParameterError.
    val params = getTopBladeTEParameters(parameters)

    // The percentage becomes a fraction for superpositionPercent, e.g. the default 40 gives 0.4.
    val superpositionPct = params.getValue("superpositionPct")
    val pictureParameters = PictureParameter(
        superpositionPercent = superpositionPct /100
    )

    // Each waypoint helper takes the same three inputs and none receives another helper's result,
    // so the order of these calls does not feed one waypoint into the next.
    val topBoutLE = topBoutLE(hubTop,tipTop,params)
    val topBoutLERight = topBoutLERight(hubTop,tipTop,params)
    val topBoutRight = topBoutRight(hubTop,tipTop,params)

    val topHubRightBackSafe = topHubRightBackSafe(hubTop,tipTop,params)
    val topHubBackSafe = topHubBackSafe(hubTop,tipTop,params)
    val topHubBackBase = topHubBackBase(hubTop,tipTop,params)
    val topBoutBack = topBoutBack(hubTop,tipTop,params)
    val topHubLESafe = topHubLESafe(hubTop,tipTop,params)

    val topBoutRightBack = topBoutRightBack(hubTop,tipTop,params)

    val topHubRightSafe = topHubRightSafe(hubTop,tipTop,params)
    val topHubRightLESafe = topHubRightLESafe(hubTop,tipTop,params)

    // Each step starts where the previous one ends, so the list order is the path order. Steps 00
    // to 2 and 5 to 9 carry a null pictureParameter; only step3 and step4 carry pictureParameters.
    val step00 = TrajectoryStep(
        start = topBoutLE,
        end = topBoutLERight,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = null
    )

    val step0 = TrajectoryStep(
        start = topBoutLERight,
        end = topBoutRight,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = null)

    val step1 = TrajectoryStep(
        start = topBoutRight,
        end = topBoutRightBack,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = null)

    val step2 = TrajectoryStep(
        start = topBoutRightBack,
        end = topBoutBack,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = null)

    // Segment: bout back -> hub back
    val step3 = TrajectoryStep(
        start = topBoutBack,
        end = topHubBackSafe,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = pictureParameters,
        flightOptions = FlightOptions(focusDistance = params.getValue("flightDistance"))
    )

    // Uses the absolute position of topHubBackSafe as the eye and the point topHubBackBase is
    // aimed at as the target, so step4 changes where the camera looks at that position.
    val backhubPosition = CalculationLibrary.lookAt(topHubBackSafe.absolutePosition,topHubBackBase.pointedPosition())

    // Segment: turn to hub
    val step4 = TrajectoryStep(
        start = topHubBackSafe,
        end = backhubPosition,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = pictureParameters
    )

    // This is the same lookAt call as backhubPosition, so step5 starts at the attitude where step4
    // ends and turns back to topHubBackSafe before the route moves to the right side.
    val back1 = CalculationLibrary.lookAt(topHubBackSafe.absolutePosition, topHubBackBase.pointedPosition())

    // Segment: back turn to hub
    val step5 = TrajectoryStep(
        start = back1,
        end = topHubBackSafe,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = null
    )

    // Segment: hub back -> hub back Right
    val step6 = TrajectoryStep(
        start = topHubBackSafe,
        end = topHubRightBackSafe,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = null
    )

    // Segment: Right back -> Right
    val step7 = TrajectoryStep(
        start = topHubRightBackSafe,
        end = topHubRightSafe,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = null)

    // Segment: Right -> Right LE
    val step8 = TrajectoryStep(
        start = topHubRightSafe,
        end = topHubRightLESafe,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = null)

    // The route ends at topHubLESafe, having started at topBoutLE.
    val step9 = TrajectoryStep(
        start = topHubRightLESafe,
        end = topHubLESafe,
        metadata = Scan("Top", "TE").toMap(),
        pictureParameter = null)

    // ===== Build the list of route points =====
    val steps = listOf(step00, step0, step1, step2, step3, step4, step5, step6, step7, step8,step9)
    // ===== Build Trajectory =====
    Trajectory(steps)
}

/**
 * Picks the first keypoint whose name matches, so later duplicates are ignored, and converts it
 * with cameraAttitude(). An absent name throws MissingKeypointError carrying that name.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>) = keypoints.firstOrNull{it.name == name}
    ?.cameraAttitude()
    ?: throw MissingKeypointError(name)

private fun getTopBladeTEParameters(parameters: Map<String, String>): Map<String, Double> {
    val requiredKeys = listOf(
        "flightDistance",
        "structureSizeInMSide",
        "structureSizeInMFront",
        "structureSizeInM-TE-HUB",
        "structureSizeInM-TE-BOUT",
        "startBehindHub",
        "superpositionPct",
    )

    // A key counts as missing when it is absent or maps to null, empty or whitespace-only text.
    // All missing keys are collected so that one error names them all, e.g. "Missing parameter(s):
    // flightDistance, startBehindHub".
    val missing = requiredKeys.filter { !parameters.containsKey(it) || parameters[it].isNullOrBlank() }
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }

    // Only the required keys are returned, so extra entries in parameters are dropped. A present
    // but non-numeric value such as "abc" throws IllegalArgumentException naming the key.
    return requiredKeys.associateWith { key ->
        parameters[key]?.toDoubleOrNull()
            ?: throw IllegalArgumentException("Invalid value for $key")
    }
}
