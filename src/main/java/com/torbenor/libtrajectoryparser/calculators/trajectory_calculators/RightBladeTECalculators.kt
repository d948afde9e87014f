/*
 * Builds the flight plan that inspects the trailing edge of the right blade from the "HubRight"
 * and "TipRight" keypoints and the calculator's string parameters. computeTrajectory first
 * resolves both keypoints into camera attitudes and parses every required parameter to a Double,
 * failing before any geometry is computed. It then derives the reference poses once through the
 * rightXxx helpers and chains them into a single ordered Trajectory. In that chain each step
 * starts where the previous one ended, and every step is tagged with the Right/TE scan.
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
 * The trajectory has nine steps. Only the two steps from the reoriented hubBackSafe pose to
 * boutBack carry pictureParameter, and the first of these also sets FlightOptions with
 * focusDistance equal to flightDistance. Every other step passes null as its fourth argument. The
 * lookAt poses are built twice with identical arguments so that one step ends exactly where the
 * next begins, for example at hubBackSafe's position aimed at hubBackBase's pointed position. The
 * overlap fraction is superpositionPct divided by 100, so the default "40" becomes 0.4.
 */
internal fun rightBladeTECalculator(): TrajectoryCalculator = TrajectoryCalculator(
    id = "rightBladeBack",
    name = "Right - TE",
    inspectionKinds = listOf("blades"),
    requiredKeypoints = listOf(
        "HubRight",
        "TipRight"
    ),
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
    scans = listOf(
        Scan("Right", "TE"),
    ),
    computeTrajectory = { keypoints, parameters ->
        val hubRight = getKeypoint("HubRight", keypoints)
        val tipRight = getKeypoint("TipRight", keypoints)
        val param = getRightBladeTEParameters(parameters)
        val pictureParameter = PictureParameter(param.getValue("superpositionPct") / 100.0)
        // Reference points around the blade, each computed once
        val boutBack = rightBoutBack(hubRight, tipRight, param)
        val hubBackBase = rightHubBackBase(hubRight, tipRight, param)
        val boutTop = rightBoutTop(hubRight, tipRight, param)
        val boutLE = rightBoutLE(hubRight, tipRight, param)
        val hubLE = rightHubLE(hubRight, tipRight, param)
        val boutLETop = rightBoutLETop(hubRight, tipRight, param)
        val hubTopSafe = rightHubTopSafe(hubRight, tipRight, param)
        val hubBackSafe = rightHubBackSafe(hubRight, tipRight, param)
        val hubLETopSafe = rightHubLETopSafe(hubRight, tipRight, param)
        val boutBackTop = rightBoutBackTop(hubRight, tipRight, param)
        Trajectory(
            listOf(
                TrajectoryStep(
                    hubLE,
                    hubLETopSafe,
                    Scan("Right", "TE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    hubLETopSafe,
                    hubTopSafe,
                    Scan("Right", "TE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    hubTopSafe,
                    CalculationLibrary.lookAt(
                        hubBackSafe.absolutePosition,
                        hubBackBase.pointedPosition()
                    ),
                    Scan("Right", "TE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    CalculationLibrary.lookAt(
                        hubBackSafe.absolutePosition,
                        hubBackBase.pointedPosition()
                    ),
                    hubBackSafe,
                    Scan("Right", "TE").toMap(),
                    pictureParameter = pictureParameter,
                    flightOptions = FlightOptions(
                        focusDistance = param.getValue("flightDistance")
                    )
                ),
                TrajectoryStep(
                    hubBackSafe,
                    boutBack,
                    Scan("Right", "TE").toMap(),
                    pictureParameter = pictureParameter,
                ),
                TrajectoryStep(
                    boutBack,
                    boutBackTop,
                    Scan("Right", "TE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    boutBackTop,
                    CalculationLibrary.lookAt(
                        boutTop.absolutePosition,
                        boutTop.pointedPosition()
                    ),
                    Scan("Right", "TE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    CalculationLibrary.lookAt(
                        boutTop.absolutePosition,
                        boutTop.pointedPosition()
                    ),
                    boutLETop,
                    Scan("Right", "TE").toMap(),
                    null,
                ),
                TrajectoryStep(
                    boutLETop,
                    boutLE,
                    Scan("Right", "TE").toMap(),
                    null,
                ),
            )
        )
    }
)

/**
 * Takes the first keypoint whose name matches exactly, so a duplicate name resolves to the earlier
 * entry. A name with no match throws MissingKeypointError, which aborts the whole trajectory
 * computation.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    return keypoints.find { it.name == name }?.cameraAttitude()
        ?: throw MissingKeypointError(name)
}

/**
 * Returns a map holding exactly the keys in required, so extra entries in parameters are dropped.
 * This list must stay in step with defaultParameters and with the getValue calls.
 */
private fun getRightBladeTEParameters(parameters: Map<String, String>): Map<String, Double> {
    val required = listOf(
        "flightDistance",
        "structureSizeInMSide",
        "structureSizeInMFront",
        "structureSizeInM-TE-HUB",
        "structureSizeInM-TE-BOUT",
        "startSides",
        "hubMargin",
        "superpositionPct",
    )
    // Null and blank values are both treated as missing. Gathering them before any parsing lets
    // one error name every absent key, for example "Missing parameter(s): hubMargin, startSides".
    val missing = required.filter { key -> parameters[key].isNullOrBlank() }
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }
    // This runs only once every key is known to be present and non-blank, so the error thrown here
    // means the value is not numeric. For example "7" becomes 7.0, while "seven" throws
    // IllegalArgumentException("Invalid value for flightDistance").
    return required.associateWith { key ->
        parameters[key]?.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid value for $key")
    }
}
