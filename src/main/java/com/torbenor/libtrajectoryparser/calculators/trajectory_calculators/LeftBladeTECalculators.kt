/*
 * Builds the trajectory calculator that flies a drone along the trailing edge of the left blade,
 * starting from the "HubLeft" and "TipLeft" keypoints. The calculator's lambda first resolves both
 * keypoints, then turns the string parameters into numbers, then derives every waypoint from the
 * same hub, tip and parameter values. It then joins those waypoints into nine consecutive legs.
 * Keypoint and parameter checks run before any geometry, so a missing or malformed input throws
 * before a waypoint is computed.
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

/**
 * Returns a new calculator on each call; its default parameters are strings, parsed by
 * getLeftBladeTEParameters in the same way as caller-supplied values.
 */
fun leftBladeTECalculator(): TrajectoryCalculator {

    return TrajectoryCalculator(
        id = "leftBladeBack",
        name = "Left - TE",
        inspectionKinds = listOf("blades"),
        requiredKeypoints = listOf("HubLeft", "TipLeft"),
        defaultParameters = mapOf(
            "flightDistance" to "7",
            "structureSizeInMSide" to "1.5",
            "structureSizeInMFront" to "2",
            "structureSizeInM-TE-HUB" to "3",
            "structureSizeInM-TE-BOUT" to "1",
            "startSides" to "5",
            "hubMargin" to "1",
            "superpositionPct" to "40"
        ),
        scans = listOf(Scan("Left", "TE"))
    ) { keypoints, parameters ->
        // --- Keypoints ---
        val hub = getKeypoint("HubLeft", keypoints)
        // If either keypoint is absent, getKeypoint throws here and no parameter is read.
        val bout = getKeypoint("TipLeft", keypoints)

        // --- Parameters (with manual validation) ---
        val params = getLeftBladeTEParameters(parameters)

        // Converts the percentage into a fraction, so the default "40" becomes 0.4.
        val superpositionPct = params.getValue("superpositionPct") / 100

        // One PictureParameter instance is shared by the first imaging leg; the second imaging leg
        // builds its own with the same fraction.
        val picDefault = PictureParameter(superpositionPct)

        // --- Waypoints (BladeReferencesPoints helpers) ---
        val hubBackSafe = leftHubBackSafe(hub, bout, params)
        // Each helper receives the same hub, tip and parameter map.
        val hubBackBase = leftHubBackBase(hub, bout, params)
        val boutBack = leftBoutBack(hub, bout, params)
        val boutTop = leftBoutTop(hub, bout, params)
        val hubLE = leftHubLE(hub, bout, params)
        val boutLE = leftBoutLE(hub, bout, params)
        val hubTopSafe = leftHubTopSafe(hub, bout, params)
        val boutLETop = leftBoutLETop(hub, bout, params)
        leftHubBackTopSafe(hub, bout, params)
        val hubLETopSafe = leftHubLETopSafe(hub, bout, params)
        val boutBackTop = leftBoutBackTop(hub, bout, params)

        // Look from the hub back safe position toward the hub back base target
        val pointing2 = CalculationLibrary.lookAt(hubBackSafe.absolutePosition, hubBackBase.pointedPosition())

        // This is computed by the same call as pointing2, so the next leg starts exactly where the
        // previous leg ended, with the camera already aimed at the hub back base target.
        val pointing2d = CalculationLibrary.lookAt(hubBackSafe.absolutePosition, hubBackBase.pointedPosition())

        // Look from the bout top position toward its own target
        val finalTipBottomPose = CalculationLibrary.lookAt(boutTop.absolutePosition, boutTop.pointedPosition())
        // The same applies here: the leg after boutBackTop ends at this pose, and the leg toward
        // boutLETop starts from an identical pose.
        val finalTipBottomPose2 = CalculationLibrary.lookAt(boutTop.absolutePosition, boutTop.pointedPosition())

        // --- Path Assembly ---
        val trajectory = listOf(
            TrajectoryStep(
                start = hubLE,
                end = hubLETopSafe,
                metadata = toMap(Scan("Left", "TE")),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = hubLETopSafe,
                end = hubTopSafe,
                metadata = toMap(Scan("Left", "TE")),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = hubTopSafe,
                end = pointing2,
                metadata = toMap(Scan("Left", "TE")),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = pointing2d,
                end = hubBackSafe,
                metadata = toMap(Scan("Left", "TE")),
                pictureParameter = picDefault,
                flightOptions = FlightOptions(focusDistance = params.getValue("flightDistance"))
            ),
            TrajectoryStep(
                start = hubBackSafe,
                end = boutBack,
                metadata = toMap(Scan("Left", "TE")),
                pictureParameter = PictureParameter(superpositionPct)
            ),
            TrajectoryStep(
                start = boutBack,
                end = boutBackTop,
                metadata = toMap(Scan("Left", "TE")),
                pictureParameter = null,
            ),
            TrajectoryStep(
                start = boutBackTop,
                end = finalTipBottomPose,
                metadata = toMap(Scan("Left", "TE")),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = finalTipBottomPose2,
                end = boutLETop,
                metadata = toMap(Scan("Left", "TE")),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = boutLETop,
                end = boutLE,
                metadata = toMap(Scan("Left", "TE")),
                pictureParameter = null
            )
        )

        // Legs run in list order. The drone rises from the hub leading-edge side over the top to
        // the hub back, images the back from hub to tip, then goes over the tip top to the tip
        // leading edge. Only the two legs ending at hubBackSafe and boutBack carry picture
        // parameters. The first of them also sets the focus distance to flightDistance.
        return@TrajectoryCalculator Trajectory(trajectory)
    }
}

private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    // The first keypoint with a matching name is used; any later duplicates are ignored.
    return keypoints.find { it.name == name }?.cameraAttitude() ?: throw MissingKeypointError(name)
}

/**
 * All eight keys are required, and an empty or whitespace-only value counts as missing.
 */
private fun getLeftBladeTEParameters(parameters: Map<String, String>): Map<String, Double> {
    val requiredParams = listOf(
        "flightDistance",
        "structureSizeInMSide",
        "structureSizeInMFront",
        "structureSizeInM-TE-HUB",
        "structureSizeInM-TE-BOUT",
        "startSides",
        "hubMargin",
        "superpositionPct"
    )

    // Check for missing or blank parameters
    val missing = requiredParams.filter { parameters[it].isNullOrBlank() }
    // Every missing key is reported in one error, for example "Missing parameter(s): startSides,
    // hubMargin".
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }

    // The keys keep the order of requiredParams. A value that is not a number, such as "7m",
    // throws IllegalArgumentException naming its key.
    return requiredParams.associateWith { key ->
        parameters[key]?.toDoubleOrNull()
            ?: throw IllegalArgumentException("Invalid value for $key")
    }
}
