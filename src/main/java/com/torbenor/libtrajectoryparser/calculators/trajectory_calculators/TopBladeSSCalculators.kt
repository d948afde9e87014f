/*
 * Builds the calculator for the Scan("Top", "SS") pass, registered under the id "topBladeRight".
 * The callback resolves the HubTop and TipTop attitudes, checks seven parameters and parses them
 * to doubles, and derives seven poses. From these it chains six steps that start at the same
 * topBoutLE pose used by the other top calculators. Unlike the PS pass, the survey runs forward
 * through surveyStart, surveyMid and surveyEnd. Pictures are taken only on the
 * surveyMid-to-surveyEnd leg and on the turn toward hubRightBase.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libtrajectoryparser.CalculationLibrary
import com.torbenor.libtrajectoryparser.FlightOptions
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Scan
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libtrajectoryparser.TrajectoryStep

fun topBladeSSCalculator(): TrajectoryCalculator {
    return TrajectoryCalculator(
        id = "topBladeRight",
        name = "Top - SS",
        inspectionKinds = listOf("blades"),
        requiredKeypoints = listOf("HubTop", "TipTop"),
        defaultParameters = mapOf(
            "flightDistance" to "7",
            "structureSizeInMSide" to "1.5",
            "structureSizeInMFront" to "2",
            "structureSizeInM-TE-HUB" to "3",
            "startBehindHub" to "7",
            "hubMargin" to "1",
            "superpositionPct" to "40"
        ),
        scans = listOf(Scan("Top", "SS")),
        computeTrajectory = ::buildTopBladeSSRequest
    )
}

private fun buildTopBladeSSRequest(
    keypoints: List<Keypoint>,
    userParameters: Map<String, String>
): Trajectory {
    // Retrieve required keypoints
    val hubTop = getKeypoint("HubTop", keypoints)
    val bladeTip = getKeypoint("TipTop", keypoints)
    // Validate and parse parameters
    val params = getTopBladeSSParameters(userParameters)
    // The superposition percentage becomes a fraction, so the default "40" gives 0.4.
    val pictureParams = PictureParameter(params.getValue("superpositionPct").div(100))

    // Each helper gets the same attitudes and parameter map. hubRightBase is used only as the
    // point aimed at by lookAt, never as a waypoint.
    val flightTarget = topBoutLE(hubTop, bladeTip, params)
    val surveyStart = topBoutLERight(hubTop, bladeTip, params)
    val surveyMid = topBoutRight(hubTop, bladeTip, params)
    val surveyEnd = topHubRightSafe(hubTop, bladeTip, params)
    val hubRightBase = topHubRightBase(hubTop, bladeTip, params)
    val hubLESafe = topHubLESafe(hubTop, bladeTip, params)
    val hubRightLESafe = topHubRightLESafe(hubTop, bladeTip, params)
    // --- Build trajectory steps ---
    val steps = listOf(
        TrajectoryStep(
            start = flightTarget,
            end = surveyStart,
            metadata = Scan("Top", "SS").toMap(),
            pictureParameter = null
        ),
        TrajectoryStep(
            start = surveyStart,
            end = surveyMid,
            metadata = Scan("Top", "SS").toMap(),
            pictureParameter = null
        ),
        TrajectoryStep(
            start = surveyMid,
            end = surveyEnd,
            metadata = Scan("Top", "SS").toMap(),
            pictureParameter = pictureParams,
            flightOptions = FlightOptions(focusDistance = params.getValue("flightDistance"))
        ),
        TrajectoryStep(
            start = surveyEnd,
            end = CalculationLibrary.lookAt(surveyEnd.absolutePosition, hubRightBase.pointedPosition()),
            metadata = Scan("Top", "SS").toMap(),
            pictureParameter = pictureParams
        ),
        TrajectoryStep(
            start = CalculationLibrary.lookAt(surveyEnd.absolutePosition, hubRightBase.pointedPosition()),
            end = hubRightLESafe,
            metadata = Scan("Top", "SS").toMap(),
            pictureParameter = null
        ),
        TrajectoryStep(
            start = hubRightLESafe,
            end = hubLESafe,
            metadata = Scan("Top", "SS").toMap(),
            pictureParameter = null,
        ),
    )
    // Each step's end is the next step's start. The first two legs carry no pictures, and the
    // third photographs from surveyMid to surveyEnd with focusDistance set to flightDistance. The
    // fourth photographs while turning to a pose built at surveyEnd's position and aimed at
    // hubRightBase, and the last two move through hubRightLESafe to hubLESafe. The lookAt pose is
    // computed twice with the same arguments, so steps four and five meet.
    return Trajectory(steps)

}

/**
 * The first matching keypoint is used, and a name that is absent throws MissingKeypointError.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    return keypoints.firstOrNull { it.name == name }?.cameraAttitude()
        ?: throw MissingKeypointError(name)
}

private fun getTopBladeSSParameters(parameters: Map<String, String>): Map<String, Double> {
    val requiredParams = listOf(
        "flightDistance", "structureSizeInMSide", "structureSizeInMFront",
        "structureSizeInM-TE-HUB", "startBehindHub", "hubMargin", "superpositionPct"
    )
    // Null or blank entries are all counted as missing and reported in one error before parsing
    // begins.
    val missing = requiredParams.filter { parameters[it].isNullOrBlank() }
    if (missing.isNotEmpty()) throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    // The key "structureSizeInM-TE-HUB" is required only by this calculator. Each value must parse
    // as a double or IllegalArgumentException is thrown, and keys outside this list are left out
    // of the result.
    return requiredParams.associateWith { key ->
        parameters[key]?.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid value for $key")
    }
}
