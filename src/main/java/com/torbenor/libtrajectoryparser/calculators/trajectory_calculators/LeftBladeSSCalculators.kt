/*
 * Builds the left-blade SS trajectory calculator, which needs only the HubLeft and TipLeft
 * keypoints and a smaller parameter set that includes hubMargin. Its computeTrajectory lambda
 * resolves both camera attitudes, parses the parameters to numbers and derives seven waypoints
 * through left-blade helpers. It then joins them into six steps, each beginning at the previous
 * step's end. Unlike the PS calculator, no step wraps its points in a pitch override, so each
 * waypoint keeps the attitude its helper or lookAt returns.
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
 * Pictures are taken only on steps three and four. They run from the lookAt attitude built from
 * hubTopSafe's position and hubTopBase's pointed position, through hubTopSafe, to the lookAt
 * attitude built on boutTop. superpositionPct is already a Double, so 40 / 100 gives 0.4 for both
 * steps. Only step three also sets a focus distance from flightDistance. The steps are built as an
 * array and copied to a list for Trajectory.
 */
fun leftBladeSSCalculator(): TrajectoryCalculator {
    return TrajectoryCalculator(
        id = "leftBladeTop",
        name = "Left - SS",
        inspectionKinds = listOf("blades"),
        requiredKeypoints = listOf("HubLeft", "TipLeft"),
        defaultParameters = mapOf(
            "flightDistance" to "7",
            "structureSizeInMSide" to "1.5",
            "structureSizeInMFront" to "2",
            "startSides" to "5",
            "hubMargin" to "1",
            "superpositionPct" to "40"
        ),
        scans = listOf(Scan("Left", "SS"),),
        computeTrajectory = { keypoints, params ->
            val hubLeft = getKeypoint("HubLeft", keypoints)
            val tipLeft = getKeypoint("TipLeft", keypoints)
            val params = getLeftBladeSSParameters(params)
            val picParams = PictureParameter(superpositionPercent = params.getValue("superpositionPct") / 100)
            //For interesting result points
            val hubLE = leftHubLE(hubLeft, tipLeft, params)
            val hubLETop = leftHubLETopSafe(hubLeft, tipLeft, params)
            val hubTopSafe = leftHubTopSafe(hubLeft, tipLeft, params)
            val hubTopBase = leftHubTopBase(hubLeft, tipLeft, params)
            val boutTop = leftBoutTop(hubLeft, tipLeft, params)
            val boutLETop = leftBoutLETop(hubLeft, tipLeft, params)
            val boutLE = leftBoutLE(hubLeft, tipLeft, params)


            val steps = arrayOf(
                TrajectoryStep(
                    start = hubLE,
                    end = hubLETop,
                    metadata = Scan("Left", "SS").toMap(),
                    pictureParameter = null
                ),
                TrajectoryStep(
                    start = hubLETop,
                    end =
                        CalculationLibrary.lookAt(hubTopSafe.getAbsolutePosition(),
                            hubTopBase.pointedPosition()),
                    metadata = Scan("Left", "SS").toMap(),
                    pictureParameter = null
                ),
                TrajectoryStep(
                    start = CalculationLibrary.lookAt(hubTopSafe.getAbsolutePosition(),
                        hubTopBase.pointedPosition()),
                    end = hubTopSafe,
                    metadata = Scan("Left", "SS").toMap(),
                    pictureParameter = PictureParameter(superpositionPercent = params.getValue("superpositionPct") / 100),
                    flightOptions = FlightOptions(focusDistance = params.getValue("flightDistance"))
                ),

                TrajectoryStep(
                    start = hubTopSafe,
                    end =
                        CalculationLibrary.lookAt(boutTop.getAbsolutePosition(),
                            boutTop.pointedPosition()),
                    metadata = Scan("Left", "SS").toMap(),
                    pictureParameter = picParams
                ),
                TrajectoryStep(
                    start =
                        CalculationLibrary.lookAt(boutTop.getAbsolutePosition(),
                            boutTop.pointedPosition()),
                    end = boutLETop,
                    metadata = Scan("Left", "SS").toMap(),
                    pictureParameter = null
                ),
                TrajectoryStep(
                    start = boutLETop,
                    end = boutLE,
                    metadata = Scan("Left", "SS").toMap(),
                    pictureParameter = null
                ),
            )

            Trajectory(steps = steps.toList())
        }
    )
}

/**
 * This is the same lookup as in the PS file: the first keypoint with the exact name wins, and a
 * missing name throws MissingKeypointError. Being private at top level keeps it visible only
 * inside this file, so the identical helper there does not clash.
 */
private fun getKeypoint(id: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    val keypoint = keypoints.find { it.name == id }
        ?: throw MissingKeypointError(id)
    return keypoint.cameraAttitude()
}

/**
 * Returns a map holding only the six listed keys, in list order, so extra entries in the input are
 * ignored. Unlike the PS parser, this one requires hubMargin.
 */
private fun getLeftBladeSSParameters(parameters: Map<String, String>): Map<String, Double> {
    // Liste aller benötigten Parameter
    val requiredKeys = listOf(
        "flightDistance", "structureSizeInMSide",
        "structureSizeInMFront", "startSides", "hubMargin", "superpositionPct"
    )

    // Prüfen auf fehlende Parameter
    val missing = requiredKeys.filter { parameters[it].isNullOrBlank() }
    // Every missing or blank key is reported in one error before any parsing, for example "Missing
    // parameter(s): hubMargin". A non-numeric value passes this check and fails later with
    // IllegalArgumentException.
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }

    // Werte extrahieren und parsen
    return requiredKeys.associateWith { key ->
        parameters[key]?.toDoubleOrNull()
            ?: throw IllegalArgumentException("Invalid value for $key")
    }
}
