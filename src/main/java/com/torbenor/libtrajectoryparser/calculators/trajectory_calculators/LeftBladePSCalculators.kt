/*
 * Builds the left-blade PS trajectory calculator. It declares the required keypoints and string
 * default parameters, and its computeTrajectory lambda turns the HubLeft, HubRight and TipLeft
 * camera attitudes plus the parsed numeric parameters into six chained flight steps. Keypoint
 * lookup and parameter parsing both throw before any geometry is computed, so a missing keypoint
 * or a bad value aborts the whole trajectory. Each waypoint comes from a left-blade helper given
 * two keypoint attitudes and the parsed map. The steps are ordered so each one starts exactly
 * where the previous one ended, with pitch set to zero or 30.0 at every joint.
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
 * Returns a new calculator on each call. The lambda turns the percent into a fraction, so the
 * default superpositionPct of 40 becomes 0.4 for both picture-taking steps. Step four ends on an
 * attitude that lookAt builds from the right-side under-hub point and the under-hub base. Step
 * five starts from that same computed attitude, so the two steps join.
 */
fun leftBladePSCalculator(): TrajectoryCalculator {
    // Only steps three and four have picture parameters, so pictures are taken only from boutUnder
    // through hubUndersafe to the lookAt point. Step four maintains its pitch.
    return TrajectoryCalculator(
        id = "leftBladeUnder",
        name = "Left - PS",
        inspectionKinds = listOf("blades"),
        requiredKeypoints = listOf("HubRight", "HubLeft", "TipLeft"),
        defaultParameters = mapOf(
            "flightDistance" to "7",
            "structureSizeInMSide" to "1.5",
            "structureSizeInMFront" to "2",
            "structureSizeInM-TE-BOUT" to "1",
            "underDist" to "6",
            "UnderStartSideBoutMargin" to "2",
            "startSides" to "5",
            "paramUnderD" to "10",
            "paramUnderDp" to "4",
            "superpositionPct" to "40"
        ),
        scans = listOf(Scan("Left", "PS"),),
        computeTrajectory = { keypoints, params ->
            val hubLeft = getKeypoint("HubLeft", keypoints)
            val hubRight = getKeypoint("HubRight", keypoints)
            val tipLeft = getKeypoint("TipLeft", keypoints)
            val params = getLeftBladePSParameters(params)
            val picParams = PictureParameter(superpositionPercent = params.getValue("superpositionPct") / 100.0)
            //For interesting result points
            val boutLE = leftBoutLE(hubLeft, tipLeft, params)
            val boutUnder = leftBoutUnder(hubLeft, tipLeft, params)

            val hubUndersafe = leftHubUnderSafe(hubLeft, tipLeft, params)
            val hubUnderBase = leftHubUnderBase(hubLeft, tipLeft, params)
            val hubUnderSidebladeR = leftHubUnderBladeRight(hubLeft, hubRight, params)
            val hubUnderbladeLEBottom = leftHubUnderLESafe(hubLeft, tipLeft, params)
            val hubLEBase = leftHubLESafe(hubLeft, tipLeft, params)

            val boutLEBase = leftBoutLEUnder(hubLeft, tipLeft, params)

            val steps: List<TrajectoryStep> = listOf(
                TrajectoryStep(
                    start = boutLE,
                    end = withZeroPitch(boutLEBase),
                    metadata = Scan("Left", "PS").toMap(),
                    pictureParameter = null
                ),

                TrajectoryStep(
                    start = withZeroPitch(boutLEBase),
                    end = withPitch(boutUnder, 30.0),
                    metadata = Scan("Left", "PS").toMap(),
                    pictureParameter = null
                ),

                TrajectoryStep(
                    start = withPitch(boutUnder, 30.0),
                    end = withPitch(hubUndersafe, 30.0),
                    metadata = Scan("Left", "PS").toMap(),
                    pictureParameter = PictureParameter(superpositionPercent = params.getValue("superpositionPct") / 100.0),
                    flightOptions = FlightOptions(focusDistance = params.getValue("flightDistance")),
                ),
                TrajectoryStep(
                    start = withPitch(hubUndersafe, 30.0),
                    end = withPitch(
                        CalculationLibrary.lookAt(
                            hubUnderSidebladeR.getAbsolutePosition(),
                            hubUnderBase.pointedPosition()
                        ), 30.0
                    ),
                    metadata = Scan("Left", "PS").toMap(),
                    pictureParameter = picParams,
                    flightOptions = FlightOptions(maintainPitch = true)
                ),
                TrajectoryStep(
                    start = withPitch(
                        CalculationLibrary.lookAt(
                            hubUnderSidebladeR.getAbsolutePosition(),
                            hubUnderBase.pointedPosition()
                        ), 30.0
                    ),
                    end = withZeroPitch(hubUnderbladeLEBottom),
                    metadata = Scan("Left", "PS").toMap(),
                    pictureParameter = null
                ),
                TrajectoryStep(
                    start = withZeroPitch(hubUnderbladeLEBottom),
                    end = hubLEBase,
                    metadata = Scan("Left", "PS").toMap(),
                    pictureParameter = null
                ),
            )

            Trajectory(steps = steps)
        }
    )
}

/**
 * Resolves a keypoint name to its camera attitude. If names repeat, the first match in the list
 * wins; an absent name throws MissingKeypointError instead of returning null.
 */
private fun getKeypoint(id: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    val keypoint = keypoints.find { it.name == id }
        ?: throw MissingKeypointError(id)
    return keypoint.cameraAttitude()
}

/**
 * Validates and converts the raw string parameters in two passes. First every required key is
 * checked for absence or blankness, then each value is parsed to Double. Keys outside the required
 * list are dropped from the result, which keeps the list order.
 */
private fun getLeftBladePSParameters(parameters: Map<String, String>): Map<String, Double> {
    val requiredKeys = listOf(
        "flightDistance", "structureSizeInMSide",
        "structureSizeInMFront", "structureSizeInM-TE-BOUT",
        "underDist", "UnderStartSideBoutMargin", "startSides", "paramUnderD", "paramUnderDp",
        "superpositionPct"
    )

    // Collecting all gaps before throwing reports them together. For example, with underDist and
    // startSides absent the message is "Missing parameter(s): underDist, startSides". A value made
    // only of spaces counts as missing.
    val missing = requiredKeys.filter { parameters[it].isNullOrBlank() }
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }

    // Only non-numeric text reaches this throw, because null and blank values were rejected above.
    // For example, "7" becomes 7.0, while "7m" fails with an IllegalArgumentException naming the
    // key.
    return requiredKeys.associateWith { key ->
        parameters[key]?.toDoubleOrNull()
            ?: throw IllegalArgumentException("Invalid value for $key")
    }
}
