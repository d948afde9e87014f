/*
 * Builds the full left-blade inspection calculator. Its metadata declares three required
 * keypoints, twelve default string parameters and four scans. Its lambda turns keypoints and a
 * parameter map into a Trajectory. It resolves the keypoints to camera attitudes, parses every
 * parameter to a Double, and derives the key poses through the left* pose helpers. It then chains
 * fifteen steps tagged LE, SS, TE and PS in that order, and each step starts at the exact pose
 * where the previous one ended.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libphysics.withZeroPitch
import com.torbenor.libtrajectoryparser.CalculationLibrary
import com.torbenor.libtrajectoryparser.FlightOptions
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Scan
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libtrajectoryparser.TrajectoryStep

/**
 * Inside the lambda, an absent keypoint raises MissingKeypointError, and absent or blank
 * parameters raise MissingParameterError.
 */
fun leftBladeFullCalculator(): TrajectoryCalculator {
    // The default parameter keys are exactly the twelve names getLeftBladeFullParameters requires,
    // so the defaults alone pass its check.
    return TrajectoryCalculator(
        id = "leftBladeFull",
        name = "Left - Full",
        inspectionKinds = listOf("blades"),
        requiredKeypoints = listOf("HubRight", "HubLeft", "TipLeft"),
        defaultParameters = mapOf(
            "flightDistance" to "7",
            "structureSizeInMSide" to "1.5",
            "structureSizeInMFront" to "2",
            "structureSizeInM-TE-HUB" to "3",
            "structureSizeInM-TE-BOUT" to "1",
            "underDist" to "6",
            "startSides" to "5",
            "hubMargin" to "1",
            "UnderStartSideBoutMargin" to "2",
            "paramUnderD" to "10",
            "paramUnderDp" to "4",
            "superpositionPct" to "40",
        ),
        scans = listOf(
            Scan("Left", "LE"),
            Scan("Left", "SS"),
            Scan("Left", "TE"),
            Scan("Left", "PS"),
        )
    ) { keypoints, parametersMap ->
        // Extract the keypoints to pass
        val hubLeft = getKeypoint("HubLeft", keypoints)
        // HubRight feeds only leftHubUnderBladeRight; every other pose helper takes HubLeft and
        // TipLeft.
        val hubRight = getKeypoint("HubRight", keypoints)
        val tipLeft = getKeypoint("TipLeft", keypoints)

        // Extract the arguments
        val parameters = getLeftBladeFullParameters(parametersMap)
        // Converts the percentage to a fraction, so the default "40" becomes 0.4.
        val superpositionAmount = parameters.getValue("superpositionPct") / 100
        // This PictureParameter is shared by the scanning steps, while the transition steps are
        // built without a picture parameter.
        val turbineScanParameter = PictureParameter(superpositionAmount)

        // Compute the key positions
        val hubBackSafe = leftHubBackSafe(hubLeft, tipLeft, parameters)
        val hubBackBase = leftHubBackBase(hubLeft, tipLeft, parameters)
        val boutBack = leftBoutBack(hubLeft, tipLeft, parameters)
        val boutTop = leftBoutTop(hubLeft, tipLeft, parameters)
        val hubTopBase = leftHubTopBase(hubLeft, tipLeft, parameters)
        val hubLE = leftHubLE(hubLeft, tipLeft, parameters)
        val boutLE = leftBoutLE(hubLeft, tipLeft, parameters)
        val boutUnder = leftBoutUnder(hubLeft, tipLeft, parameters)
        val hubUnderSafe = leftHubUnderSafe(hubLeft, tipLeft, parameters)
        val hubUnderBase = leftHubUnderBase(hubLeft, tipLeft, parameters)
        val hubTopSafe = leftHubTopSafe(hubLeft, tipLeft, parameters)
        val boutLETop = leftBoutLETop(hubLeft, tipLeft, parameters)
        val hubBackTopSafe = leftHubBackTopSafe(hubLeft, tipLeft, parameters)
        val boutBackUnder = leftBoutBackUnder(hubLeft, tipLeft, parameters)
        val hubUnderBladeRight = leftHubUnderBladeRight(hubLeft, hubRight, parameters)
        val hubUnderLESafe = leftHubUnderLESafe(hubLeft, tipLeft, parameters)
        val hubLESafe = leftHubLESafe(hubLeft, tipLeft, parameters)

        // Steps are appended in flight order, and each starts at the previous step's end pose;
        // keep that chain intact when inserting or reordering steps.
        val steps = mutableListOf<TrajectoryStep>()
        // First LE pass from hubLE to boutLE, with overlap and the focus distance set to
        // flightDistance (default 7.0).
        steps.add(
            TrajectoryStep(
                hubLE,
                boutLE,
                toMap(Scan("Left", "LE")),
                turbineScanParameter,
                flightOptions = FlightOptions(focusDistance = parameters.getValue("flightDistance")),
            )
        )
        // Transition from boutLE to boutLETop with no picture parameter, still tagged LE.
        steps.add(TrajectoryStep(boutLE, boutLETop, toMap(Scan("Left", "LE"))))
        steps.add(
            TrajectoryStep(
                boutLETop,
                CalculationLibrary.lookAt(boutTop.absolutePosition, boutTop.pointedPosition()),
                toMap(Scan("Left", "LE"))
            )
        )
        // SS pass back toward the hub, with both ends built by lookAt from one pose's position and
        // a pointed position.
        steps.add(
            TrajectoryStep(
                CalculationLibrary.lookAt(boutTop.absolutePosition, boutTop.pointedPosition()),
                CalculationLibrary.lookAt(hubTopSafe.absolutePosition, hubTopSafe.pointedPosition()),
                toMap(Scan("Left", "SS")),
                turbineScanParameter
            )
        )
        // Keeps hubTopSafe's position while the aim moves from its own pointed position to
        // hubTopBase's.
        steps.add(
            TrajectoryStep(
                CalculationLibrary.lookAt(hubTopSafe.absolutePosition, hubTopSafe.pointedPosition()),
                CalculationLibrary.lookAt(hubTopSafe.absolutePosition, hubTopBase.pointedPosition()),
                toMap(Scan("Left", "SS")),
                turbineScanParameter
            )
        )
        // Moves to hubBackTopSafe without a picture parameter.
        steps.add(
            TrajectoryStep(
                CalculationLibrary.lookAt(hubTopSafe.absolutePosition, hubTopBase.pointedPosition()),
                hubBackTopSafe,
                toMap(Scan("Left", "SS"))
            )
        )
        // Transition tagged TE, ending at hubBackSafe's position aimed at hubBackBase's pointed
        // position.
        steps.add(
            TrajectoryStep(
                hubBackTopSafe,
                CalculationLibrary.lookAt(hubBackSafe.absolutePosition, hubBackBase.pointedPosition()),
                toMap(Scan("Left", "TE"))
            )
        )
        // Keeps the position but returns the aim to hubBackSafe's own attitude, with overlap.
        steps.add(
            TrajectoryStep(
                CalculationLibrary.lookAt(hubBackSafe.absolutePosition, hubBackBase.pointedPosition()),
                hubBackSafe,
                toMap(Scan("Left", "TE")),
                turbineScanParameter
            )
        )
        // TE pass from hubBackSafe out to boutBack, with overlap.
        steps.add(
            TrajectoryStep(
                hubBackSafe,
                boutBack,
                toMap(Scan("Left", "TE")),
                turbineScanParameter
            )
        )
        // Ends at boutBackUnder with pitch zeroed; the next step starts from the identical call.
        steps.add(
            TrajectoryStep(
                boutBack,
                boutBackUnder.withZeroPitch(),
                toMap(Scan("Left", "TE"))
            )
        )
        // Enters the PS scan and ends at boutUnder with pitch set to 30.0.
        steps.add(
            TrajectoryStep(
                boutBackUnder.withZeroPitch(),
                withPitch(boutUnder, 30.0),
                toMap(Scan("Left", "PS"))
            )
        )
        // PS pass toward the hub; both ends are set to pitch 30.0, and maintainPitch keeps that
        // pitch during the move.
        steps.add(
            TrajectoryStep(
                withPitch(boutUnder, 30.0),
                withPitch(hubUnderSafe, 30.0),
                toMap(Scan("Left", "PS")),
                turbineScanParameter,
                flightOptions = FlightOptions(maintainPitch = true)
            )
        )
        // Continues to the pose built from hubUnderBladeRight's position and hubUnderBase's
        // pointed position, still at pitch 30.0. Its own PictureParameter holds the same fraction
        // as the shared one.
        steps.add(
            TrajectoryStep(
                withPitch(hubUnderSafe, 30.0),
                withPitch(CalculationLibrary.lookAt(hubUnderBladeRight.absolutePosition, hubUnderBase.pointedPosition()), 30.0),
                toMap(Scan("Left", "PS")),
                flightOptions = FlightOptions(maintainPitch = true),
                pictureParameter =  PictureParameter(superpositionAmount)
            )
        )
        // Returns pitch to zero at hubUnderLESafe before the last move.
        steps.add(
            TrajectoryStep(
                withPitch(CalculationLibrary.lookAt(hubUnderBladeRight.absolutePosition, hubUnderBase.pointedPosition()), 30.0),
                hubUnderLESafe.withZeroPitch(),
                toMap(Scan("Left", "PS"))
            )
        )
        // Last step; the trajectory finishes at hubLESafe.
        steps.add(
            TrajectoryStep(
                hubUnderLESafe.withZeroPitch(),
                hubLESafe,
                toMap(Scan("Left", "PS"))
            )
        )

        // As the lambda's last expression, this Trajectory is its result.
        Trajectory(steps)
    }
}

/**
 * Returns the camera attitude of the first keypoint with a matching name, so later duplicates are
 * ignored; no match raises MissingKeypointError with the name. Being private at top level, it is
 * visible only in this file and does not clash with the same-named function in
 * LeftBladeLECalculators.kt.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    val keypoint = keypoints.firstOrNull { it.name == name } ?: throw MissingKeypointError(name)
    return keypoint.cameraAttitude()
}

/**
 * Validates in two passes: it first collects every absent or blank name into one
 * MissingParameterError, then parses each value.
 */
private fun getLeftBladeFullParameters(parameters: Map<String, String>): Map<String, Double> {
    val requiredParameters = listOf(
        "flightDistance",
        "structureSizeInMSide",
        "structureSizeInMFront",
        "structureSizeInM-TE-HUB",
        "structureSizeInM-TE-BOUT",
        "underDist",
        "startSides",
        "hubMargin",
        "UnderStartSideBoutMargin",
        "paramUnderD",
        "paramUnderDp",
        "superpositionPct",
    )

    // isNullOrBlank treats a key mapped to "" or "  " the same as an absent key.
    val missingParameters = requiredParameters.filter { parameters[it].isNullOrBlank() }
    if (missingParameters.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missingParameters.joinToString()}")
    }

    // Keys outside the required list are dropped. A non-numeric value such as "7m" throws
    // IllegalArgumentException naming that key, while "7" becomes 7.0.
    return requiredParameters.associate { key ->
        key to (parameters[key]?.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid value for $key"))
    }
}
