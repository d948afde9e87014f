/*
 * Defines the full right-blade inspection: a calculator that takes the HubLeft, HubRight and
 * TipRight keypoints plus string parameters, and returns a trajectory over the right blade's LE,
 * PS, TE and SS faces in that order. The trajectory lambda first resolves the three keypoints'
 * camera attitudes and converts the parameter strings to numbers. It then derives one waypoint
 * attitude per named position from the hub and tip attitudes (the left hub is used only for
 * rUnderBladeL) and strings those waypoints into fifteen steps. Parameters are parsed inside the
 * lambda, so a missing or non-numeric value fails the trajectory computation, not the creation of
 * the calculator.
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
 * Each call builds a new calculator whose defaults are kept as strings, the same type the parser
 * receives; for example superpositionPct "40" becomes 40.0 and then the fraction 0.4 used by the
 * picture parameters.
 */
fun rightBladeFullCalculator(): TrajectoryCalculator {
    // In the trajectory below, every step starts at the exact attitude the previous step ended at,
    // so the path is continuous; when you change one endpoint, change the matching endpoint of the
    // neighbouring step too. The sequence is three LE steps, three PS steps, four TE steps and
    // five SS steps. The under-side steps hold a pitch of 30.0 through withPitch, and the moves
    // into and out of them pass through withZeroPitch attitudes. Several endpoints are rebuilt
    // with CalculationLibrary.lookAt from one waypoint's position and another waypoint's pointed
    // position, for example standing at rHubTopSafe while aiming where rHubTopBase points.
    return TrajectoryCalculator(
        id = "rightBladeFull",
        name = "Right - Full",
        inspectionKinds = listOf("blades"),
        requiredKeypoints = listOf("HubLeft", "HubRight", "TipRight"),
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
            "superpositionPct" to "40"
        ),
        scans = listOf(
            Scan("Right", "LE"),
            Scan("Right", "PS"),
            Scan("Right", "TE"),
            Scan("Right", "SS")
        ),
        computeTrajectory = { keypoints, parametersMap ->
            val hL = getKeypoint("HubLeft", keypoints)
            val hR = getKeypoint("HubRight", keypoints)
            val tR = getKeypoint("TipRight", keypoints)

            val params = getRightBladeFullParameters(parametersMap)
            val superposition = params.getValue("superpositionPct") / 100
            val sharedPictureParam = PictureParameter(superposition)

            val rUnderBladeL = rightUnderBladeLeft(hR, hL, params)
            val rHubUnderBase = rightHubUnderBase(hR, tR, params)
            val rHubUnderSafe = rightHubUnderSafe(hR, tR, params)
            val rBoutUnder = rightBoutUnder(hR, tR, params)
            val rBoutBack = rightBoutBack(hR, tR, params)
            val rHubBackBase = rightHubBackBase(hR, tR, params)
            val rHubBackTopSafe = rightHubBackTopSafe(hR, tR, params)
            val rHubTopBase = rightHubTopBase(hR, tR, params)
            val rBoutTop = rightBoutTop(hR, tR, params)
            val rBoutLE = rightBoutLE(hR, tR, params)
            val rHubLE = rightHubLE(hR, tR, params)
            val rBoutLETop = rightBoutLETop(hR, tR, params)
            val rHubTopSafe = rightHubTopSafe(hR, tR, params)
            val rHubBackSafe = rightHubBackSafe(hR, tR, params)
            val rBoutBackUnder = rightBoutBackUnder(hR, tR, params)
            val rHubUnderLESafe = rightHubUnderLESafe(hR, tR, params)
            val rHubLESafe = rightHubLESafe(hR, tR, params)

            Trajectory(
                listOf(
                    TrajectoryStep(
                        rHubLE,
                        rBoutLE,
                        Scan("Right", "LE").toMap(),
                        sharedPictureParam,
                        FlightOptions(focusDistance = params.getValue("flightDistance"))
                    ),
                    TrajectoryStep(
                        rBoutLE,
                        rBoutLETop,
                        Scan("Right", "LE").toMap(),
                        null
                    ),
                    TrajectoryStep(
                        rBoutLETop,
                        CalculationLibrary.lookAt(rBoutTop.absolutePosition, rBoutTop.pointedPosition()),
                        Scan("Right", "LE").toMap(),
                        null
                    ),
                    TrajectoryStep(
                        CalculationLibrary.lookAt(rBoutTop.absolutePosition, rBoutTop.pointedPosition()),
                        CalculationLibrary.lookAt(rHubTopSafe.absolutePosition, rHubTopSafe.pointedPosition()),
                        Scan("Right", "PS").toMap(),
                        PictureParameter(superposition)
                    ),
                    TrajectoryStep(
                        CalculationLibrary.lookAt(rHubTopSafe.absolutePosition, rHubTopSafe.pointedPosition()),
                        CalculationLibrary.lookAt(rHubTopSafe.absolutePosition, rHubTopBase.pointedPosition()),
                        Scan("Right", "PS").toMap(),
                        sharedPictureParam
                    ),
                    TrajectoryStep(
                        CalculationLibrary.lookAt(rHubTopSafe.absolutePosition, rHubTopBase.pointedPosition()),
                        rHubBackTopSafe,
                        Scan("Right", "PS").toMap(),
                        null
                    ),
                    TrajectoryStep(
                        rHubBackTopSafe,
                        CalculationLibrary.lookAt(rHubBackSafe.absolutePosition, rHubBackBase.pointedPosition()),
                        Scan("Right", "TE").toMap(),
                        null
                    ),
                    TrajectoryStep(
                        CalculationLibrary.lookAt(rHubBackSafe.absolutePosition, rHubBackBase.pointedPosition()),
                        rHubBackSafe,
                        Scan("Right", "TE").toMap(),
                        sharedPictureParam
                    ),
                    TrajectoryStep(
                        rHubBackSafe,
                        rBoutBack,
                        Scan("Right", "TE").toMap(),
                        sharedPictureParam
                    ),
                    TrajectoryStep(
                        rBoutBack,
                        withZeroPitch(rBoutBackUnder),
                        Scan("Right", "TE").toMap(),
                        null
                    ),
                    // Go to the Under Side
                    TrajectoryStep(
                        withZeroPitch(rBoutBackUnder),
                        withPitch(rBoutUnder, 30.0),
                        Scan("Right", "SS").toMap(),
                        null
                    ),
                    TrajectoryStep(
                        withPitch(rBoutUnder, 30.0),
                        withPitch(rHubUnderSafe, 30.0),
                        Scan("Right", "SS").toMap(),
                        sharedPictureParam,
                        FlightOptions(true)
                    ),
                    TrajectoryStep(
                        withPitch(rHubUnderSafe, 30.0),
                        withPitch(CalculationLibrary.lookAt(rUnderBladeL.absolutePosition, rHubUnderBase.pointedPosition()), 30.0),
                        Scan("Right", "SS").toMap(),
                        sharedPictureParam,
                        FlightOptions(true)
                    ),
                    TrajectoryStep(
                        withPitch(CalculationLibrary.lookAt(rUnderBladeL.absolutePosition, rHubUnderBase.pointedPosition()), 30.0),
                        withZeroPitch(rHubUnderLESafe),
                        Scan("Right", "SS").toMap(),
                        null
                    ),
                    TrajectoryStep(
                        withZeroPitch(rHubUnderLESafe),
                        rHubLESafe,
                        Scan("Right", "SS").toMap(),
                        null
                    )
                )
            )
        }
    )
}

/** Returns the camera attitude of the keypoint with the given name. */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance =
    (keypoints.firstOrNull { it.name == name } ?: throw MissingKeypointError(name)).cameraAttitude()

/**
 * Converts the raw parameter map into numbers for exactly the twelve keys below and ignores any
 * other entries in the input. The result always holds all twelve keys, so params.getValue calls on
 * these keys in computeTrajectory cannot miss.
 */
private fun getRightBladeFullParameters(parameters: Map<String, String>): Map<String, Double> {
    // This list must match the keys that are later read through getValue; a key read there but
    // absent here throws NoSuchElementException when the trajectory is computed.
    val keys = listOf(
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
        "superpositionPct"
    )

    // Null and blank (empty or whitespace-only) values both count as missing. All of them are
    // collected first, so one error names every absent key, for example "Missing parameter(s):
    // underDist, hubMargin".
    val missing = keys.filter { k -> parameters[k].isNullOrBlank() }
    if (missing.isNotEmpty()) {
        throw MissingParameterError("Missing parameter(s): ${missing.joinToString()}")
    }

    // Parsing starts only after the missing check passes, so no value here is null or blank. A
    // non-numeric value such as "7m" stops at the first bad key in list order with
    // IllegalArgumentException rather than MissingParameterError.
    return buildMap {
        for (k in keys) {
            val value = parameters[k]?.toDoubleOrNull()
                ?: throw IllegalArgumentException("Invalid value for $k")
            put(k, value)
        }
    }
}
