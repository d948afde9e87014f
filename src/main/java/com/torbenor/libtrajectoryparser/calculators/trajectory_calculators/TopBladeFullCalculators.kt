/*
 * Builds the full inspection flight around the top blade from the "HubTop" and "TipTop" keypoints
 * and its parameters. The flight covers the leading edge, the suction side, the trailing edge and
 * the pressure side in that order. computeTrajectory resolves both keypoints to camera attitudes,
 * parses all required parameters to Doubles, and derives every reference pose once through the
 * topXxx helpers. It then joins the poses into one continuous Trajectory in which each step begins
 * at the previous step's end pose. The scan tag on each step switches from LE to SS to TE to PS as
 * the loop passes around the blade.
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
 * The trajectory has fifteen steps. The three LE steps run hubLE→boutLE→boutLERight→boutRight, and
 * only the first of them sets FlightOptions with focusDistance equal to flightDistance. The SS
 * steps fly boutRight→hubRight and then reorient at hubRight's own position toward hubRightBase's
 * pointed position. The TE steps pass hubRightBackSafe, turn at hubBackSafe toward hubBackBase,
 * and run out to boutBack and boutBackLeft. The PS steps mirror the SS steps on the left and
 * finish at hubLESafe. Steps that carry pictureParameter (overlap superpositionPct/100, for
 * example 40 → 0.4) are the imaging legs; the rest pass null. Each lookAt pose is rebuilt with the
 * same arguments so that adjacent steps meet exactly.
 */
internal fun topBladeFullCalculator(): TrajectoryCalculator = TrajectoryCalculator(
    id = "topBladeFull",
    name = "Top - Full",
    inspectionKinds = listOf("blades"),
    requiredKeypoints = listOf(
        "HubTop",
        "TipTop"
    ),
    defaultParameters = mapOf(
        "flightDistance" to "7",
        "structureSizeInMSide" to "1.5",
        "structureSizeInMFront" to "2",
        "structureSizeInM-TE-HUB" to "3",
        "structureSizeInM-TE-BOUT" to "1",
        "startBehindHub" to "7",
        "hubMargin" to "1",
        "superpositionPct" to "40"
    ),
    scans = listOf(
        Scan("Top", "LE"),
        Scan("Top", "SS"),
        Scan("Top", "TE"),
        Scan("Top", "PS"),
    ),
    computeTrajectory = { keypoints, parameters ->
        val hubTop = getKeypoint("HubTop", keypoints)
        val tipTop = getKeypoint("TipTop", keypoints)
        val param = getTopBladeFullParameters(parameters)
        val pictureParameter = PictureParameter(param.getValue("superpositionPct") / 100.0)
        // Reference points around the blade, each computed once
        val hubLE = topHubLE(hubTop, tipTop, param)
        val boutLE = topBoutLE(hubTop, tipTop, param)
        val boutLERight = topBoutLERight(hubTop, tipTop, param)
        val boutRight = topBoutRight(hubTop, tipTop, param)
        val hubRight = topHubRight(hubTop, tipTop, param)
        val hubRightBase = topHubRightBase(hubTop, tipTop, param)
        val hubRightBackSafe = topHubRightBackSafe(hubTop, tipTop, param)
        val hubBackSafe = topHubBackSafe(hubTop, tipTop, param)
        val hubBackBase = topHubBackBase(hubTop, tipTop, param)
        val boutBack = topBoutBack(hubTop, tipTop, param)
        val boutBackLeft = topBoutBackLeft(hubTop, tipTop, param)
        val boutLeft = topBoutLeft(hubTop, tipTop, param)
        val hubLeft = topHubLeft(hubTop, tipTop, param)
        val hubLeftBase = topHubLeftBase(hubTop, tipTop, param)
        val hubLeftLESafe = topHubLeftLESafe(hubTop, tipTop, param)
        val hubLESafe = topHubLESafe(hubTop, tipTop, param)
        Trajectory(
            listOf(
                TrajectoryStep(
                    hubLE,
                    boutLE,
                    Scan("Top", "LE").toMap(),
                    pictureParameter = pictureParameter,
                    flightOptions = FlightOptions(
                        focusDistance = param.getValue("flightDistance")
                    )
                ),
                TrajectoryStep(
                    boutLE,
                    boutLERight,
                    Scan("Top", "LE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    boutLERight,
                    boutRight,
                    Scan("Top", "LE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    boutRight,
                    hubRight,
                    Scan("Top", "SS").toMap(),
                    pictureParameter = pictureParameter,
                ),
                TrajectoryStep(
                    hubRight,
                    CalculationLibrary.lookAt(
                        hubRight.absolutePosition,
                        hubRightBase.pointedPosition()
                    ),
                    Scan("Top", "SS").toMap(),
                    pictureParameter = pictureParameter,
                ),
                TrajectoryStep(
                    CalculationLibrary.lookAt(
                        hubRight.absolutePosition,
                        hubRightBase.pointedPosition()
                    ),
                    hubRightBackSafe,
                    Scan("Top", "TE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    hubRightBackSafe,
                    CalculationLibrary.lookAt(
                        hubBackSafe.absolutePosition,
                        hubBackBase.pointedPosition()
                    ),
                    Scan("Top", "TE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    CalculationLibrary.lookAt(
                        hubBackSafe.absolutePosition,
                        hubBackBase.pointedPosition()
                    ),
                    hubBackSafe,
                    Scan("Top", "TE").toMap(),
                    pictureParameter = pictureParameter,
                ),
                TrajectoryStep(
                    hubBackSafe,
                    boutBack,
                    Scan("Top", "TE").toMap(),
                    pictureParameter = pictureParameter,
                ),
                TrajectoryStep(
                    boutBack,
                    boutBackLeft,
                    Scan("Top", "TE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    boutBackLeft,
                    boutLeft,
                    Scan("Top", "PS").toMap(),
                    null,
                ),
                TrajectoryStep(
                    boutLeft,
                    hubLeft,
                    Scan("Top", "PS").toMap(),
                    pictureParameter = pictureParameter,
                ),
                TrajectoryStep(
                    hubLeft,
                    CalculationLibrary.lookAt(
                        hubLeft.absolutePosition,
                        hubLeftBase.pointedPosition()
                    ),
                    Scan("Top", "PS").toMap(),
                    pictureParameter = pictureParameter,
                ),
                TrajectoryStep(
                    CalculationLibrary.lookAt(
                        hubLeft.absolutePosition,
                        hubLeftBase.pointedPosition()
                    ),
                    hubLeftLESafe,
                    Scan("Top", "PS").toMap(),
                    null,
                ),
                TrajectoryStep(
                    hubLeftLESafe,
                    hubLESafe,
                    Scan("Top", "PS").toMap(),
                    null,
                ),
            )
        )
    }
)

/**
 * Resolves a keypoint to its camera attitude; when names repeat, the first match is used. An
 * unmatched name throws MissingKeypointError before any pose is computed, so a partial trajectory
 * is never returned.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    return keypoints.find { it.name == name }?.cameraAttitude()
        ?: throw MissingKeypointError(name)
}

/**
 * The result contains only the keys in required, even when parameters holds more entries. This
 * list includes startBehindHub, which the right-TE calculator does not require, so it must match
 * this calculator's defaultParameters.
 */
private fun getTopBladeFullParameters(parameters: Map<String, String>): Map<String, Double> {
    val required = listOf(
        "flightDistance",
        "structureSizeInMSide",
        "structureSizeInMFront",
        "structureSizeInM-TE-HUB",
        "structureSizeInM-TE-BOUT",
        "startBehindHub",
        "hubMargin",
        "superpositionPct",
    )
    // A key that is absent or whose value is blank, such as "" or "  ", counts as missing. Every
    // such key is collected first, so a single MissingParameterError reports all of them together
    // rather than stopping at the first one.
    val missing = required.filter { key -> parameters[key].isNullOrBlank() }
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }
    return required.associateWith { key ->
        parameters[key]?.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid value for $key")
    }
}
