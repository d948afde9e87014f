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
 * Returns the camera attitude of the first keypoint with this exact, case-sensitive name, and
 * later duplicates are ignored. An absent name throws MissingKeypointError instead of yielding
 * null.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    return keypoints
        .find { it.name == name }
        ?.cameraAttitude()
        ?: throw MissingKeypointError(name)
}

private fun getThreeBladesParameters(parameters: Map<String, String>): Map<String, Double> {
    val requiredKeys = listOf(
        "flightDistance",
        "structureSizeInMSide",
        "structureSizeInMFront",
        "structureSizeInM-TE-HUB",
        "structureSizeInM-TE-BOUT",
        "startBehindHub",
        "underDist",
        "startSides",
        "hubMargin",
        "UnderStartSideBoutMargin",
        "paramUnderD",
        "paramUnderDp",
        "superpositionPct"
    )

    // A key counts as missing when it is absent or its value is null or blank. All such keys are
    // collected and reported in one MissingParameterError before any value is parsed, so a single
    // failure lists every gap. Keys outside requiredKeys are ignored.
    val missing = requiredKeys.filterNot { parameters.containsKey(it) && !parameters[it].isNullOrBlank() }

    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }

    // Parsing runs only once every key is present. A value that is not a number, such as "7m",
    // throws IllegalArgumentException naming the first bad key in requiredKeys order. The result
    // holds exactly these thirteen keys, so getValue on any of them cannot fail.
    return requiredKeys.associateWith { key ->
        parameters[key]?.toDoubleOrNull()
            ?: throw IllegalArgumentException("Invalid value for $key")
    }
}

/**
 * Rebuilds the attitude from angles with the same position, yaw and front obstacle distance, and
 * replaces only the pitch.
 */
fun AttitudeWithDistance.withPitch(pitchInDegrees: Double): AttitudeWithDistance {
    return AttitudeWithDistance.fromAngles(
        position,
        yawInDegrees,
        pitchInDegrees,
        frontObstacleDistance,
    )
}

/**
 * Step picture metadata uses the keys "blade" and "sideName". Each step builds its map from a Scan
 * that also appears in the calculator's scans list.
 */
fun Scan.toMap(): Map<String, String> {
    return mapOf("blade" to blade, "sideName" to sideName)
}

/**
 * Its default parameters cover exactly the thirteen keys that getThreeBladesParameters requires,
 * so keeping the defaults passes validation. Adding a required key means adding a default here
 * too. The six keypoint names are the ones read by getKeypoint in the calculator body.
 */
fun threeBladesCalculator(): TrajectoryCalculator {
    return TrajectoryCalculator(
        id = "3blades",
        name = "Full blades",
        subjects = listOf("blades"),
        keypoints = listOf(
            "HubTop",
            "HubRight",
            "HubLeft",
            "TipLeft",
            "TipRight",
            "TipTop"
        ),
        parameters = mapOf(
            "flightDistance" to "7",
            "structureSizeInMSide" to "1.5",
            "structureSizeInMFront" to "2",
            "structureSizeInM-TE-HUB" to "3",
            "structureSizeInM-TE-BOUT" to "1",
            "startBehindHub" to "7",
            "underDist" to "6",
            "startSides" to "5",
            "hubMargin" to "1",
            "UnderStartSideBoutMargin" to "2",
            "paramUnderD" to "10",
            "paramUnderDp" to "4",
            "superpositionPct" to "40",
        ),
        scans = listOf(
            Scan("Top", "LE"),
            Scan("Top", "SS"),
            Scan("Top", "TE"),
            Scan("Top", "PS"),
            Scan("Left", "TE"),
            Scan("Left", "SS"),
            Scan("Left", "LE"),
            Scan("Left", "PS"),
            Scan("Right", "SS"),
            Scan("Right", "TE"),
            Scan("Right", "PS"),
            Scan("Right", "LE"),
        )
    ) calculator@{keypoints, parameters ->
        val hubTop = getKeypoint("HubTop", keypoints)
        // All six keypoints are resolved before the parameters are parsed. A missing keypoint is
        // therefore reported ahead of any missing or invalid parameter.
        val hubLeft = getKeypoint("HubLeft", keypoints)
        val hubRight = getKeypoint("HubRight", keypoints)
        val tipTop = getKeypoint("TipTop", keypoints)
        val tipLeft = getKeypoint("TipLeft", keypoints)
        val tipRight = getKeypoint("TipRight", keypoints)

        // Every value in this map has already been checked as present and numeric, so the lookups
        // that follow need no further checks.
        val threeBladesParameters = getThreeBladesParameters(parameters)

        val superposition  = threeBladesParameters.getValue("superpositionPct")
        // The percentage becomes a fraction, so the default "40" gives 0.4. This one instance is
        // shared by every step that is given picture parameters; the other steps pass null.
        val parameter = PictureParameter(superposition / 100)

        // Top
        val HubTopLE = topHubLE(hubTop, tipTop, threeBladesParameters)
        // Each top attitude is derived from the top hub and top tip only. The Left and Right
        // groups below follow the same pattern with their own hub and tip.
        val BoutTopLE = topBoutLE(hubTop, tipTop, threeBladesParameters)
        val BoutTopLERight = topBoutLERight(hubTop, tipTop, threeBladesParameters)
        val BoutTopLE2 = topBoutRight(hubTop, tipTop, threeBladesParameters)
        val HubTopSS = topHubRight(hubTop, tipTop, threeBladesParameters)
        val HubTopSS_Base = topHubRightBase(hubTop, tipTop, threeBladesParameters)
        val HubTopTE_TangentPointAway = topHubRightBackSafe(hubTop, tipTop, threeBladesParameters)
        val HubTopTE = topHubBackSafe(hubTop, tipTop, threeBladesParameters)
        val HubTopTE_Base = topHubBackBase(hubTop, tipTop, threeBladesParameters)
        val BoutTopTE = topBoutBack(hubTop, tipTop, threeBladesParameters)
        val BoutTopTE2 = topBoutBackLeft(hubTop, tipTop, threeBladesParameters)
        val BoutTopPS = topBoutLeft(hubTop, tipTop, threeBladesParameters)
        val HubTopPS = topHubLeft(hubTop, tipTop, threeBladesParameters)
        val HubTopPS_Base = topHubLeftBase(hubTop, tipTop, threeBladesParameters)

        // Left
        val LeftHubTE = leftHubBackTop(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubTE_TangentPointAway = leftHubBackSafe(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubTE_Base = leftHubBackBase(hubLeft, tipLeft, threeBladesParameters)
        val LeftBoutTE = leftBoutBack(hubLeft, tipLeft, threeBladesParameters)
        val LeftBoutTopTE = leftBoutBackTop(hubLeft, tipLeft, threeBladesParameters)
        val LeftBoutTopSS = leftBoutTop(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubSS = leftHubTop(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubSS_Base = leftHubTopBase(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubSS_TangentPointAway = leftHubTopLESafe(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubLE = leftHubLE(hubLeft, tipLeft, threeBladesParameters)
        val LeftBoutLE = leftBoutLE(hubLeft, tipLeft, threeBladesParameters)
        val LeftBoutLE2 = leftBoutLEUnder(hubLeft, tipLeft, threeBladesParameters)
        val LeftBoutPS = leftBoutUnder(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubPS = leftHubUnderSafe(hubLeft, tipLeft, threeBladesParameters)
        // Unlike its neighbours, this point is derived from both hub keypoints rather than the
        // left hub and left tip. It ends the left PS leg that crosses under the hub towards the
        // right side. RightSS, just below, mirrors it with the two hubs swapped.
        val LeftHubPS2 = leftUnderBladeRight(hubLeft, hubRight, threeBladesParameters)
        val LeftHubPS_Base = leftHubUnderBase(hubLeft, tipLeft, threeBladesParameters)

        // Right
        val RightSS = rightUnderBladeLeft(hubRight, hubLeft, threeBladesParameters)
        val RightSS_Base = rightHubUnderBase(hubRight, tipRight, threeBladesParameters)
        val RightHubPS = rightHubUnderSafe(hubRight, tipRight, threeBladesParameters)
        val RightBoutPS = rightBoutUnder(hubRight, tipRight, threeBladesParameters)
        val RightBoutPS2 = rightBoutUnderBack(hubRight, tipRight, threeBladesParameters)
        val RightBoutTE = rightBoutBack(hubRight, tipRight, threeBladesParameters)
        val RightHubTE = rightHubBack(hubRight, tipRight, threeBladesParameters)
        val RightHubTE_Base = rightHubBackBase(hubRight, tipRight, threeBladesParameters)
        val RightHubTE_TangentPointAway = rightHubBackTopSafe(hubRight, tipRight, threeBladesParameters)
        val RightHubTop = rightHubTop(hubRight, tipRight, threeBladesParameters)
        val RightHubTop_Base = rightHubTopBase(hubRight, tipRight, threeBladesParameters)
        val RightBoutTop = rightBoutTop(hubRight, tipRight, threeBladesParameters)
        val RightBoutTopLE = rightBoutTopLE(hubRight, tipRight, threeBladesParameters)
        val RightBoutLE = rightBoutLE(hubRight, tipRight, threeBladesParameters)
        val RightHubLE = rightHubLE(hubRight, tipRight, threeBladesParameters)

        // Steps are flown in list order, and each step begins at the attitude where the previous
        // one ended. The chain runs over the top blade, around the left blade, and over the right
        // blade. Where a lookAt attitude ends one step and starts the next, both copies are built
        // from the same arguments, so change them together or the chain gets a jump. Only the
        // first step carries maxFlightDistance, taken from flightDistance. The underside steps are
        // held at a 30 degree pitch and set absoluteEndPosition. The legs into and out of that
        // stretch drop the pitch back to zero with withZeroPitch.
        val pictures = listOf(
            TrajectoryStep(
                begin = HubTopLE,
                end = BoutTopLE,
                picture = Scan("Top", "LE").toMap(),
                parameters = parameter,
                options = FlightOptions(
                    maxFlightDistance = threeBladesParameters.getValue("flightDistance")
                )
            ),
            TrajectoryStep(
                begin = BoutTopLE,
                end = BoutTopLERight,
                picture = Scan("Top", "LE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = BoutTopLERight,
                end = BoutTopLE2,
                picture = Scan("Top", "LE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = BoutTopLE2,
                end = HubTopSS,
                picture = Scan("Top", "SS").toMap(),
                parameters = parameter
            ),
            // Stay at the hub position and turn towards its base point
            TrajectoryStep(
                begin = HubTopSS,
                end = CalculationLibrary.lookAt(HubTopSS.absolutePosition, HubTopSS_Base.pointedPosition()),
                picture = Scan("Top", "SS").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = CalculationLibrary.lookAt(HubTopSS.absolutePosition, HubTopSS_Base.pointedPosition()),
                end = HubTopTE_TangentPointAway,
                picture = Scan("Top", "SS").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = HubTopTE_TangentPointAway,
                end = CalculationLibrary.lookAt(HubTopTE.absolutePosition, HubTopTE_Base.pointedPosition()),
                picture = Scan("Top", "TE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = CalculationLibrary.lookAt(HubTopTE.absolutePosition, HubTopTE_Base.pointedPosition()),
                end = HubTopTE,
                picture = Scan("Top", "TE").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = HubTopTE,
                end = BoutTopTE,
                picture = Scan("Top", "TE").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = BoutTopTE,
                end = BoutTopTE2,
                picture = Scan("Top", "TE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = BoutTopTE2,
                end = BoutTopPS,
                picture = Scan("Top", "TE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = BoutTopPS,
                end = HubTopPS,
                picture = Scan("Top", "PS").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = HubTopPS,
                end = CalculationLibrary.lookAt(HubTopPS.absolutePosition, HubTopPS_Base.pointedPosition()),
                picture = Scan("Top", "PS").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = CalculationLibrary.lookAt(HubTopPS.absolutePosition, HubTopPS_Base.pointedPosition()),
                end = LeftHubTE,
                picture = Scan("Top", "PS").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = LeftHubTE,
                end = CalculationLibrary.lookAt(LeftHubTE_TangentPointAway.absolutePosition, LeftHubTE_Base.pointedPosition()),
                picture = Scan("Left", "TE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = CalculationLibrary.lookAt(LeftHubTE_TangentPointAway.absolutePosition, LeftHubTE_Base.pointedPosition()),
                end = LeftHubTE_TangentPointAway,
                picture = Scan("Left", "TE").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = LeftHubTE_TangentPointAway,
                end = LeftBoutTE,
                picture = Scan("Left", "TE").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = LeftBoutTE,
                end = LeftBoutTopTE,
                picture = Scan("Left", "TE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = LeftBoutTopTE,
                end = CalculationLibrary.lookAt(LeftBoutTopSS.absolutePosition, LeftBoutTopSS.pointedPosition()),
                picture = Scan("Left", "SS").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = CalculationLibrary.lookAt(LeftBoutTopSS.absolutePosition, LeftBoutTopSS.pointedPosition()),
                end = LeftHubSS,
                picture = Scan("Left", "SS").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = LeftHubSS,
                end = CalculationLibrary.lookAt(LeftHubSS.absolutePosition, LeftHubSS_Base.pointedPosition()),
                picture = Scan("Left", "SS").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = CalculationLibrary.lookAt(LeftHubSS.absolutePosition, LeftHubSS_Base.pointedPosition()),
                end = LeftHubSS_TangentPointAway,
                picture = Scan("Left", "SS").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = LeftHubSS_TangentPointAway,
                end = LeftHubLE,
                picture = Scan("Left", "LE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = LeftHubLE,
                end = LeftBoutLE,
                picture = Scan("Left", "LE").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = LeftBoutLE,
                end = LeftBoutLE2.withZeroPitch(),
                picture = Scan("Left", "LE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = LeftBoutLE2.withZeroPitch(),
                end = LeftBoutPS.withPitch(30.0),
                picture = Scan("Left", "PS").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = LeftBoutPS.withPitch(30.0),
                end = LeftHubPS.withPitch(30.0),
                picture = Scan("Left", "PS").toMap(),
                parameters = parameter,
                options = FlightOptions(
                    absoluteEndPosition = true
                )
            ),
            TrajectoryStep(
                begin = LeftHubPS.withPitch(30.0),
                end = CalculationLibrary.lookAt(LeftHubPS2.absolutePosition, LeftHubPS_Base.pointedPosition()).withPitch(30.0),
                picture = Scan("Left", "PS").toMap(),
                parameters = parameter,
                options = FlightOptions(
                    absoluteEndPosition = true
                )
            ),
            TrajectoryStep(
                begin = CalculationLibrary.lookAt(LeftHubPS2.absolutePosition, LeftHubPS_Base.pointedPosition()).withPitch(30.0),
                end = CalculationLibrary.lookAt(RightSS.absolutePosition, RightSS_Base.pointedPosition()).withPitch(30.0),
                picture = Scan("Left", "PS").toMap(),
                parameters = null,
                options = FlightOptions(
                    absoluteEndPosition = true
                )
            ),
            TrajectoryStep(
                begin = CalculationLibrary.lookAt(RightSS.absolutePosition, RightSS_Base.pointedPosition()).withPitch(30.0),
                end = RightHubPS.withPitch(30.0),
                picture = Scan("Right", "SS").toMap(),
                parameters = parameter,
                options = FlightOptions(
                    absoluteEndPosition = true
                )
            ),
            TrajectoryStep(
                begin = RightHubPS.withPitch(30.0),
                end = RightBoutPS.withPitch(30.0),
                picture = Scan("Right", "SS").toMap(),
                parameters = parameter,
                options = FlightOptions(
                    absoluteEndPosition = true
                )
            ),
            TrajectoryStep(
                begin = RightBoutPS.withPitch(30.0),
                end = RightBoutPS2.withZeroPitch(),
                picture = Scan("Right", "SS").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = RightBoutPS2.withZeroPitch(),
                end = RightBoutTE,
                picture = Scan("Right", "TE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = RightBoutTE,
                end = RightHubTE,
                picture = Scan("Right", "TE").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = RightHubTE,
                end = CalculationLibrary.lookAt(RightHubTE.absolutePosition, RightHubTE_Base.pointedPosition()),
                picture = Scan("Right", "TE").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = CalculationLibrary.lookAt(RightHubTE.absolutePosition, RightHubTE_Base.pointedPosition()),
                end = RightHubTE_TangentPointAway,
                picture = Scan("Right", "TE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = RightHubTE_TangentPointAway,
                end = CalculationLibrary.lookAt(RightHubTop.absolutePosition, RightHubTop_Base.pointedPosition()),
                picture = Scan("Right", "PS").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = CalculationLibrary.lookAt(RightHubTop.absolutePosition, RightHubTop_Base.pointedPosition()),
                end = RightHubTop,
                picture = Scan("Right", "PS").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = RightHubTop,
                end = RightBoutTop,
                picture = Scan("Right", "PS").toMap(),
                parameters = parameter
            ),
            TrajectoryStep(
                begin = RightBoutTop,
                end = RightBoutTopLE, // parking spot top LE
                picture = Scan("Right", "PS").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = RightBoutTopLE,
                end = RightBoutLE, // follow top LE
                picture = Scan("Right", "LE").toMap(),
                parameters = null
            ),
            TrajectoryStep(
                begin = RightBoutLE,
                end = RightHubLE, // follow LE
                picture = Scan("Right", "LE").toMap(),
                parameters = parameter,
            )
        )

        // The trajectory keeps the steps in the order listed above, which is the order they are
        // flown.
        return@calculator Trajectory(
            pictures
        )
    }
}
