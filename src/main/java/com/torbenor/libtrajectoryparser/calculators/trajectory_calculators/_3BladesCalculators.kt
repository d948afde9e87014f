/*
 * Builds the "3blades" trajectory calculator, which turns six named keypoints and thirteen numeric
 * parameters into one ordered chain of flight steps around a three-bladed structure. When the
 * calculation lambda runs, it resolves the keypoints into camera attitudes and checks and parses
 * the parameters into doubles. It then derives about fifty waypoint attitudes for the top, left
 * and right blades. Finally it links them into TrajectorySteps, each tagged with a blade/side
 * metadata map, and returns them as a Trajectory. The small top-level wrappers with JvmName give
 * Java callers static forms of the Kotlin extensions used here.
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
 * Returns the camera attitude of the first keypoint whose name matches exactly, so with duplicate
 * names the first one in the list wins. If no keypoint matches, it throws MissingKeypointError
 * carrying the name that was asked for.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    return keypoints
        .find { it.name == name }
        ?.cameraAttitude()
        ?: throw MissingKeypointError(name)
}

/**
 * Checks and converts in two passes, so one call reports every absent or blank key together rather
 * than failing on the first. The result holds only the thirteen required keys; any extra entries
 * in parameters are dropped. Values must parse as doubles, so "1.5" or "40" pass but "7m" throws
 * IllegalArgumentException "Invalid value for flightDistance".
 */
private fun getThreeBladesParameters(parameters: Map<String, String>): Map<String, Double> {
    // Keys are matched case-sensitively, including the capital U in UnderStartSideBoutMargin. The
    // same thirteen keys appear in defaultParameters below, so keep both lists in step when adding
    // or renaming one.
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

    // A key counts as missing both when it is absent and when it maps to an empty or
    // whitespace-only string.
    val missing = requiredKeys.filterNot { parameters.containsKey(it) && !parameters[it].isNullOrBlank() }

    if (missing.isNotEmpty()) {
        // Names come out in requiredKeys order with joinToString's ", " separator. For example, a
        // blank underDist and an absent hubMargin give "Missing parameter(s): underDist,
        // hubMargin".
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }

    // associateWith keeps requiredKeys order in the returned map. Because the blank check has
    // already run, reaching the throw here means the text is present but not numeric.
    return requiredKeys.associateWith { key ->
        parameters[key]?.toDoubleOrNull()
            ?: throw IllegalArgumentException("Invalid value for $key")
    }
}

/**
 * Rebuilds the attitude from angles and keeps position, yaw and frontObstacleDistance, so only the
 * pitch changes. For example, yaw 90 and pitch 0 becomes yaw 90 and pitch 30 when called with
 * 30.0. Any pitch the source attitude had, including one that lookAt computed, is replaced.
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
 * The extension and this plain function would both compile to a static
 * withPitch(AttitudeWithDistance, double) in the same file class, so the JvmName is required to
 * avoid a JVM signature clash. Java callers use withPitchOf.
 */
@JvmName("withPitchOf") fun withPitch(attitude: AttitudeWithDistance, pitchInDegrees: Double) = attitude.withPitch(pitchInDegrees)

/**
 * Produces the metadata attached to each step, a two-entry map keyed "blade" and "sideName" taken
 * from the Scan's properties.
 */
fun Scan.toMap(): Map<String, String> {
    return mapOf("blade" to blade, "sideName" to sideName)
}

/**
 * Renamed for the same reason as withPitchOf: the extension and this wrapper would otherwise share
 * one JVM signature.
 */
@JvmName("toMapOf") fun toMap(scan: Scan) = scan.toMap()

/**
 * Gives Java callers a static getAbsolutePositionOf(attitude) for the absolutePosition property.
 */
@JvmName("getAbsolutePositionOf") fun AttitudeWithDistance.getAbsolutePosition() = absolutePosition

/**
 * Returns a calculator descriptor: its id, display name, the keypoints and parameters it needs,
 * its defaults and the twelve scans it covers. The trailing lambda, labelled calculator, does the
 * actual work each time it receives keypoints and parameter strings.
 */
fun threeBladesCalculator(): TrajectoryCalculator {
    return TrajectoryCalculator(
        id = "3blades",
        name = "Full blades",
        inspectionKinds = listOf("blades"),
        requiredKeypoints = listOf(
            "HubTop",
            "HubRight",
            "HubLeft",
            "TipLeft",
            "TipRight",
            "TipTop"
        ),
        defaultParameters = mapOf(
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
        // Keypoints are resolved one by one in this order, so when several are absent the error
        // names the first missing one: HubTop, then HubLeft, HubRight, TipTop, TipLeft, TipRight.
        val hubLeft = getKeypoint("HubLeft", keypoints)
        val hubRight = getKeypoint("HubRight", keypoints)
        val tipTop = getKeypoint("TipTop", keypoints)
        val tipLeft = getKeypoint("TipLeft", keypoints)
        val tipRight = getKeypoint("TipRight", keypoints)

        // Parameters are parsed after all keypoints are resolved, so a missing keypoint is
        // reported before any missing or invalid parameter.
        val threeBladesParameters = getThreeBladesParameters(parameters)

        // superpositionPct is given as a percentage and turned into a fraction, so the default
        // "40" gives 40.0 and then 0.4.
        val superposition  = threeBladesParameters.getValue("superpositionPct")
        // One PictureParameter instance is shared by every step that takes pictures. Steps that
        // take none pass null instead.
        val parameter = PictureParameter(superposition / 100)

        // Top
        val HubTopLE = topHubLE(hubTop, tipTop, threeBladesParameters)
        // Every top-blade waypoint is derived from hubTop and tipTop plus the shared parameter
        // map.
        val BoutTopLE = topBoutLE(hubTop, tipTop, threeBladesParameters)
        val BoutTopLERight = topBoutLERight(hubTop, tipTop, threeBladesParameters)
        val BoutTopLE2 = topBoutRight(hubTop, tipTop, threeBladesParameters)
        val HubTopSS = topHubRight(hubTop, tipTop, threeBladesParameters)
        // The _Base attitudes are never flown to directly. Only their pointedPosition() is used,
        // as the aim target of a lookAt placed at another waypoint's absolutePosition, so the
        // drone turns in place toward that point.
        val HubTopSS_Base = topHubRightBase(hubTop, tipTop, threeBladesParameters)
        // TangentPointAway waypoints are used as plain step endpoints between a hub waypoint and
        // the next face.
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
        // Every left-blade waypoint comes from hubLeft and tipLeft, except LeftHubPS2 below.
        val LeftHubTE_TangentPointAway = leftHubBackSafe(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubTE_Base = leftHubBackBase(hubLeft, tipLeft, threeBladesParameters)
        val LeftBoutTE = leftBoutBack(hubLeft, tipLeft, threeBladesParameters)
        val LeftBoutTopTE = leftBoutBackTop(hubLeft, tipLeft, threeBladesParameters)
        // LeftBoutTopSS is used only through a lookAt from its own absolutePosition to its own
        // pointedPosition(). That keeps its position and aim point but lets lookAt recompute the
        // orientation.
        val LeftBoutTopSS = leftBoutTop(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubSS = leftHubTop(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubSS_Base = leftHubTopBase(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubSS_TangentPointAway = leftHubTopLESafe(hubLeft, tipLeft, threeBladesParameters)
        val LeftHubLE = leftHubLE(hubLeft, tipLeft, threeBladesParameters)
        val LeftBoutLE = leftBoutLE(hubLeft, tipLeft, threeBladesParameters)
        // LeftBoutLE2 is flown with its pitch zeroed, since it is the leg that leads into the 30
        // degree underside stretch.
        val LeftBoutLE2 = leftBoutLEUnder(hubLeft, tipLeft, threeBladesParameters)
        val LeftBoutPS = leftBoutUnder(hubLeft, tipLeft, threeBladesParameters)
        // LeftBoutPS and LeftHubPS are flown with their pitch forced to 30 degrees. Only position,
        // yaw and obstacle distance carry over from what these calls return.
        val LeftHubPS = leftHubUnderSafe(hubLeft, tipLeft, threeBladesParameters)
        // This waypoint is derived from both hubs, not from a hub and its tip. Only its
        // absolutePosition is used, aimed at LeftHubPS_Base's pointed position, at the start of
        // the crossing under the hub from the left blade to the right.
        val LeftHubPS2 = leftUnderBladeRight(hubLeft, hubRight, threeBladesParameters)
        val LeftHubPS_Base = leftHubUnderBase(hubLeft, tipLeft, threeBladesParameters)

        // Right
        val RightSS = rightUnderBladeLeft(hubRight, hubLeft, threeBladesParameters)
        // RightSS, just above, mirrors LeftHubPS2 by pairing hubRight with hubLeft. The step that
        // crosses under the hub runs from the left-side lookAt to this one's lookAt, both with
        // pitch forced to 30.
        val RightSS_Base = rightHubUnderBase(hubRight, tipRight, threeBladesParameters)
        val RightHubPS = rightHubUnderSafe(hubRight, tipRight, threeBladesParameters)
        // RightBoutPS ends the 30 degree stretch. The following RightBoutPS2 is flown with zero
        // pitch, which levels the camera before the trailing-edge passes.
        val RightBoutPS = rightBoutUnder(hubRight, tipRight, threeBladesParameters)
        val RightBoutPS2 = rightBoutUnderBack(hubRight, tipRight, threeBladesParameters)
        val RightBoutTE = rightBoutBack(hubRight, tipRight, threeBladesParameters)
        val RightHubTE = rightHubBack(hubRight, tipRight, threeBladesParameters)
        val RightHubTE_Base = rightHubBackBase(hubRight, tipRight, threeBladesParameters)
        // This waypoint is the step endpoint after the turn-in-place at RightHubTE. The next step
        // ends on a lookAt from RightHubTop toward RightHubTop_Base.
        val RightHubTE_TangentPointAway = rightHubBackTopSafe(hubRight, tipRight, threeBladesParameters)
        val RightHubTop = rightHubTop(hubRight, tipRight, threeBladesParameters)
        val RightHubTop_Base = rightHubTopBase(hubRight, tipRight, threeBladesParameters)
        val RightBoutTop = rightBoutTop(hubRight, tipRight, threeBladesParameters)
        // After RightBoutTop the remaining right-blade waypoints lead along the leading edge back
        // toward the hub.
        val RightBoutTopLE = rightBoutTopLE(hubRight, tipRight, threeBladesParameters)
        val RightBoutLE = rightBoutLE(hubRight, tipRight, threeBladesParameters)
        // RightHubLE is the last waypoint of the chain, and the final step, which takes pictures,
        // ends there.
        val RightHubLE = rightHubLE(hubRight, tipRight, threeBladesParameters)

        // Steps are flown in list order, and each step begins at the attitude where the previous
        // one ended. The chain runs over the top blade, around the left blade, and over the right
        // blade. Where a lookAt attitude ends one step and starts the next, both copies are built
        // from the same arguments, so change them together or the chain gets a jump. Only the
        // first step carries focusDistance, taken from flightDistance. The underside steps are
        // held at a 30 degree pitch and set maintainPitch. The legs into and out of that
        // stretch drop the pitch back to zero with withZeroPitch.
        val pictures = listOf(
            TrajectoryStep(
                start = HubTopLE,
                end = BoutTopLE,
                metadata = Scan("Top", "LE").toMap(),
                pictureParameter = parameter,
                flightOptions = FlightOptions(
                    focusDistance = threeBladesParameters.getValue("flightDistance")
                )
            ),
            TrajectoryStep(
                start = BoutTopLE,
                end = BoutTopLERight,
                metadata = Scan("Top", "LE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = BoutTopLERight,
                end = BoutTopLE2,
                metadata = Scan("Top", "LE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = BoutTopLE2,
                end = HubTopSS,
                metadata = Scan("Top", "SS").toMap(),
                pictureParameter = parameter
            ),
            // Stay at the hub position and turn towards its base point
            TrajectoryStep(
                start = HubTopSS,
                end = CalculationLibrary.lookAt(HubTopSS.absolutePosition, HubTopSS_Base.pointedPosition()),
                metadata = Scan("Top", "SS").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = CalculationLibrary.lookAt(HubTopSS.absolutePosition, HubTopSS_Base.pointedPosition()),
                end = HubTopTE_TangentPointAway,
                metadata = Scan("Top", "SS").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = HubTopTE_TangentPointAway,
                end = CalculationLibrary.lookAt(HubTopTE.absolutePosition, HubTopTE_Base.pointedPosition()),
                metadata = Scan("Top", "TE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = CalculationLibrary.lookAt(HubTopTE.absolutePosition, HubTopTE_Base.pointedPosition()),
                end = HubTopTE,
                metadata = Scan("Top", "TE").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = HubTopTE,
                end = BoutTopTE,
                metadata = Scan("Top", "TE").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = BoutTopTE,
                end = BoutTopTE2,
                metadata = Scan("Top", "TE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = BoutTopTE2,
                end = BoutTopPS,
                metadata = Scan("Top", "TE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = BoutTopPS,
                end = HubTopPS,
                metadata = Scan("Top", "PS").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = HubTopPS,
                end = CalculationLibrary.lookAt(HubTopPS.absolutePosition, HubTopPS_Base.pointedPosition()),
                metadata = Scan("Top", "PS").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = CalculationLibrary.lookAt(HubTopPS.absolutePosition, HubTopPS_Base.pointedPosition()),
                end = LeftHubTE,
                metadata = Scan("Top", "PS").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = LeftHubTE,
                end = CalculationLibrary.lookAt(LeftHubTE_TangentPointAway.absolutePosition, LeftHubTE_Base.pointedPosition()),
                metadata = Scan("Left", "TE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = CalculationLibrary.lookAt(LeftHubTE_TangentPointAway.absolutePosition, LeftHubTE_Base.pointedPosition()),
                end = LeftHubTE_TangentPointAway,
                metadata = Scan("Left", "TE").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = LeftHubTE_TangentPointAway,
                end = LeftBoutTE,
                metadata = Scan("Left", "TE").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = LeftBoutTE,
                end = LeftBoutTopTE,
                metadata = Scan("Left", "TE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = LeftBoutTopTE,
                end = CalculationLibrary.lookAt(LeftBoutTopSS.absolutePosition, LeftBoutTopSS.pointedPosition()),
                metadata = Scan("Left", "SS").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = CalculationLibrary.lookAt(LeftBoutTopSS.absolutePosition, LeftBoutTopSS.pointedPosition()),
                end = LeftHubSS,
                metadata = Scan("Left", "SS").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = LeftHubSS,
                end = CalculationLibrary.lookAt(LeftHubSS.absolutePosition, LeftHubSS_Base.pointedPosition()),
                metadata = Scan("Left", "SS").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = CalculationLibrary.lookAt(LeftHubSS.absolutePosition, LeftHubSS_Base.pointedPosition()),
                end = LeftHubSS_TangentPointAway,
                metadata = Scan("Left", "SS").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = LeftHubSS_TangentPointAway,
                end = LeftHubLE,
                metadata = Scan("Left", "LE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = LeftHubLE,
                end = LeftBoutLE,
                metadata = Scan("Left", "LE").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = LeftBoutLE,
                end = LeftBoutLE2.withZeroPitch(),
                metadata = Scan("Left", "LE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = LeftBoutLE2.withZeroPitch(),
                end = LeftBoutPS.withPitch(30.0),
                metadata = Scan("Left", "PS").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = LeftBoutPS.withPitch(30.0),
                end = LeftHubPS.withPitch(30.0),
                metadata = Scan("Left", "PS").toMap(),
                pictureParameter = parameter,
                flightOptions = FlightOptions(
                    maintainPitch = true
                )
            ),
            TrajectoryStep(
                start = LeftHubPS.withPitch(30.0),
                end = CalculationLibrary.lookAt(LeftHubPS2.absolutePosition, LeftHubPS_Base.pointedPosition()).withPitch(30.0),
                metadata = Scan("Left", "PS").toMap(),
                pictureParameter = parameter,
                flightOptions = FlightOptions(
                    maintainPitch = true
                )
            ),
            TrajectoryStep(
                start = CalculationLibrary.lookAt(LeftHubPS2.absolutePosition, LeftHubPS_Base.pointedPosition()).withPitch(30.0),
                end = CalculationLibrary.lookAt(RightSS.absolutePosition, RightSS_Base.pointedPosition()).withPitch(30.0),
                metadata = Scan("Left", "PS").toMap(),
                pictureParameter = null,
                flightOptions = FlightOptions(
                    maintainPitch = true
                )
            ),
            TrajectoryStep(
                start = CalculationLibrary.lookAt(RightSS.absolutePosition, RightSS_Base.pointedPosition()).withPitch(30.0),
                end = RightHubPS.withPitch(30.0),
                metadata = Scan("Right", "SS").toMap(),
                pictureParameter = parameter,
                flightOptions = FlightOptions(
                    maintainPitch = true
                )
            ),
            TrajectoryStep(
                start = RightHubPS.withPitch(30.0),
                end = RightBoutPS.withPitch(30.0),
                metadata = Scan("Right", "SS").toMap(),
                pictureParameter = parameter,
                flightOptions = FlightOptions(
                    maintainPitch = true
                )
            ),
            TrajectoryStep(
                start = RightBoutPS.withPitch(30.0),
                end = RightBoutPS2.withZeroPitch(),
                metadata = Scan("Right", "SS").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = RightBoutPS2.withZeroPitch(),
                end = RightBoutTE,
                metadata = Scan("Right", "TE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = RightBoutTE,
                end = RightHubTE,
                metadata = Scan("Right", "TE").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = RightHubTE,
                end = CalculationLibrary.lookAt(RightHubTE.absolutePosition, RightHubTE_Base.pointedPosition()),
                metadata = Scan("Right", "TE").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = CalculationLibrary.lookAt(RightHubTE.absolutePosition, RightHubTE_Base.pointedPosition()),
                end = RightHubTE_TangentPointAway,
                metadata = Scan("Right", "TE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = RightHubTE_TangentPointAway,
                end = CalculationLibrary.lookAt(RightHubTop.absolutePosition, RightHubTop_Base.pointedPosition()),
                metadata = Scan("Right", "PS").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = CalculationLibrary.lookAt(RightHubTop.absolutePosition, RightHubTop_Base.pointedPosition()),
                end = RightHubTop,
                metadata = Scan("Right", "PS").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = RightHubTop,
                end = RightBoutTop,
                metadata = Scan("Right", "PS").toMap(),
                pictureParameter = parameter
            ),
            TrajectoryStep(
                start = RightBoutTop,
                end = RightBoutTopLE, // parking spot top LE
                metadata = Scan("Right", "PS").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = RightBoutTopLE,
                end = RightBoutLE, // follow top LE
                metadata = Scan("Right", "LE").toMap(),
                pictureParameter = null
            ),
            TrajectoryStep(
                start = RightBoutLE,
                end = RightHubLE, // follow LE
                metadata = Scan("Right", "LE").toMap(),
                pictureParameter = parameter,
            )
        )

        // The steps are wrapped in list order, forty-two in all, with nothing reordered or
        // filtered. The labelled return leaves the calculator lambda, not threeBladesCalculator
        // itself.
        return@calculator Trajectory(
            pictures
        )
    }
}
