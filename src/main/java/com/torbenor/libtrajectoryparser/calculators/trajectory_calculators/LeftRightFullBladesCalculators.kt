/*
 * Builds the "Left & Right" blade inspection as a TrajectoryCalculator. Its lambda reads the four
 * hub and tip keypoints as camera attitudes and turns the string parameters into doubles. It then
 * derives named attitudes around each blade side and chains them into 27 TrajectorySteps wrapped
 * in a Trajectory. Each step starts from the same attitude expression the previous step ended on,
 * so the steps form one continuous path. On the left side the path runs hub to bout on the leading
 * edge, bout to hub along the top, hub to bout along the back and bout to hub underneath. After a
 * crossing between the two hub-under points, the right side is covered in the reverse order,
 * ending at the hub on the leading edge.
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
 * Returns the "Left & Right" calculator.
 */
fun leftRightFullBladesCalculator(): TrajectoryCalculator = TrajectoryCalculator(
    id = "leftRightFull",
    name = "Left & Right",
    inspectionKinds = listOf("blades"),
    requiredKeypoints = listOf("HubRight", "HubLeft", "TipLeft", "TipRight"),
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
        Scan("Left", "LE"),
        Scan("Left", "SS"),
        Scan("Left", "TE"),
        Scan("Left", "PS"),
        Scan("Right", "SS"),
        Scan("Right", "TE"),
        Scan("Right", "PS"),
        Scan("Right", "LE"),
    )
) { keypoints: List<Keypoint>, parametersMap: Map<String, String> ->

    // Get the keypoints.
    val hubLeft = getKeypoint("HubLeft", keypoints)
    // Each lookup scans keypoints again and takes the first match by name, so a duplicated name
    // resolves to its earliest entry. Any of the four names missing throws MissingKeypointError
    // before the parameters are read.
    val hubRight = getKeypoint("HubRight", keypoints)
    val tipLeft = getKeypoint("TipLeft", keypoints)
    val tipRight = getKeypoint("TipRight", keypoints)

    // Get the parameters.
    val param = getLeftRightFullBladesParameters(parametersMap)
    // param holds only the twelve required keys as doubles. The percentage is scaled to a fraction
    // here: the default "40" gives 40.0 / 100 = 0.4, which is the value passed as
    // superpositionPercent.
    val superpositionPct = param.getValue("superpositionPct") / 100
    // This one PictureParameter instance is reused by every step below that passes a non-null
    // pictureParameter.
    val pictureParams = PictureParameter(
        superpositionPercent = superpositionPct,
    )

    // Calculate the "functional" attitudes
    val leftHubBackSafe = leftHubBackSafe(hubLeft, tipLeft, param)

    // Every derived attitude is computed once, before any step is built, from a hub keypoint, the
    // tip keypoint of the same side and param. The left ones take hubLeft and tipLeft, the right
    // ones hubRight and tipRight, except the two crossing attitudes further down.
    val leftHubBackBase = leftHubBackBase(hubLeft, tipLeft, param)

    val leftBoutBack = leftBoutBack(hubLeft, tipLeft, param)
    val leftBoutTop = leftBoutTop(hubLeft, tipLeft, param)

    // leftHubTopBase is used only as an aim target, through its pointedPosition, with the camera
    // placed at leftHubTopSafe's position.
    val leftHubTopBase = leftHubTopBase(hubLeft, tipLeft, param)

    // leftHubLE and leftBoutLE bound the first picture pass. That is the only step given a
    // focusDistance, taken from flightDistance (7 by default).
    val leftHubLE = leftHubLE(hubLeft, tipLeft, param)
    val leftBoutLE = leftBoutLE(hubLeft, tipLeft, param)
    val leftBoutUnder = leftBoutUnder(hubLeft, tipLeft, param)

    // leftHubUnderSafe is only used through withPitch(30.0), and leftHubUnderBase only through its
    // pointedPosition as an aim target.
    val leftHubUnderSafe = leftHubUnderSafe(hubLeft, tipLeft, param)
    val leftHubUnderBase = leftHubUnderBase(hubLeft, tipLeft, param)
    val leftHubTopSafe = leftHubTopSafe(hubLeft, tipLeft, param)

    // leftBoutLETop is the first transit target after the leading-edge pass, and leftBoutBackUnder
    // is used only through withZeroPitch.
    val leftBoutLETop = leftBoutLETop(hubLeft, tipLeft, param)
    val leftHubBackTopSafe = leftHubBackTopSafe(hubLeft, tipLeft, param)
    val leftBoutBackUnder = leftBoutBackUnder(hubLeft, tipLeft, param)

    // These two use both hubs instead of a hub and tip, the left one with hubLeft first and the
    // right one with hubRight first. Their positions are the two ends of the crossing under the
    // hubs from the left side to the right.
    val leftHubUnderBladeRight = leftHubUnderBladeRight(hubLeft, hubRight, param)
    val rightUnderBladeLeft = rightUnderBladeLeft(hubRight, hubLeft, param)

    // The right-side attitudes are computed in about the order they are flown, from under to the
    // leading edge.
    val rightHubUnderBase = rightHubUnderBase(hubRight, tipRight, param)
    val rightHubUnderSafe = rightHubUnderSafe(hubRight, tipRight, param)

    val rightBoutUnder = rightBoutUnder(hubRight, tipRight, param)
    val rightBoutBack = rightBoutBack(hubRight, tipRight, param)

    // rightHubBackBase is used only through its pointedPosition, as the aim while the camera sits
    // at rightHubBackSafe's position.
    val rightHubBackBase = rightHubBackBase(hubRight, tipRight, param)
    val rightHubBackTopSafe = rightHubBackTopSafe(hubRight, tipRight, param)

    val rightHubTopBase = rightHubTopBase(hubRight, tipRight, param)
    val rightBoutTop = rightBoutTop(hubRight, tipRight, param)

    val rightBoutLE = rightBoutLE(hubRight, tipRight, param)
    val rightHubLE = rightHubLE(hubRight, tipRight, param)

    val rightBoutLETop = rightBoutLETop(hubRight, tipRight, param)
    val rightHubTopSafe = rightHubTopSafe(hubRight, tipRight, param)

    val rightHubBackSafe = rightHubBackSafe(hubRight, tipRight, param)
    val rightBoutBackUnder = rightBoutBackUnder(hubRight, tipRight, param)
    rightHubLESafe(hubRight, tipRight, param)

    // Calculate the trajectory.
    val trajectory = buildList {

        // -- Left

        // As a first shot: on the hub (Left), looking the right way (Left)
        add(
            TrajectoryStep(
                start = leftHubLE,
                end = leftBoutLE,
                metadata = Scan("Left", "LE").toMap(),
                pictureParameter = pictureParams,
                flightOptions = FlightOptions(
                    focusDistance = param.getValue("flightDistance")
                )
            )
        )

        // Flight: Towards the bout, looking left.
        add(
            TrajectoryStep(
                start = leftBoutLE,
                end = leftBoutLETop,
                metadata = Scan("Left", "LE").toMap(),
                pictureParameter = null,
            )
        )

        // Check the bout look-at
        add(
            TrajectoryStep(
                start = leftBoutLETop,
                // Look at the bout
                end = CalculationLibrary.lookAt(leftBoutTop.absolutePosition, leftBoutTop.pointedPosition()),
                metadata = Scan("Left", "LE").toMap(),
                pictureParameter = null,
            )
        )

        // Go to the top.
        add(
            TrajectoryStep(
                start = CalculationLibrary.lookAt(leftBoutTop.absolutePosition, leftBoutTop.pointedPosition()),
                // Look along the bout to the hub.
                end = CalculationLibrary.lookAt(leftHubTopSafe.absolutePosition, leftHubTopSafe.pointedPosition()),
                metadata = Scan("Left", "SS").toMap(),
                pictureParameter = pictureParams,
            )
        )

        // Check the hub look-at
        add(
            TrajectoryStep(
                start = CalculationLibrary.lookAt(leftHubTopSafe.absolutePosition, leftHubTopSafe.pointedPosition()),
                end = CalculationLibrary.lookAt(leftHubTopSafe.absolutePosition, leftHubTopBase.pointedPosition()),
                metadata = Scan("Left", "SS").toMap(),
                pictureParameter = pictureParams,
            )
        )

        // Go to the back.
        add(
            TrajectoryStep(
                start = CalculationLibrary.lookAt(leftHubTopSafe.absolutePosition, leftHubTopBase.pointedPosition()),
                end = leftHubBackTopSafe,
                metadata = Scan("Left", "SS").toMap(),
                pictureParameter = null,
            )
        )

        // Check the base point look-at
        add(
            TrajectoryStep(
                start = leftHubBackTopSafe,
                end = CalculationLibrary.lookAt(leftHubBackSafe.absolutePosition, leftHubBackBase.pointedPosition()),
                metadata = Scan("Left", "TE").toMap(),
                pictureParameter = null,
            )
        )

        // Go to the hub back.
        add(
            TrajectoryStep(
                start = CalculationLibrary.lookAt(leftHubBackSafe.absolutePosition, leftHubBackBase.pointedPosition()),
                end = leftHubBackSafe,
                metadata = Scan("Left", "TE").toMap(),
                pictureParameter = pictureParams,
            )
        )

        // Picture pass from leftHubBackSafe to leftBoutBack, still tagged Left TE.
        add(
            TrajectoryStep(
                start = leftHubBackSafe,
                end = leftBoutBack,
                metadata = Scan("Left", "TE").toMap(),
                pictureParameter = pictureParams,
            )
        )

        // Go to the bout.
        add(
            TrajectoryStep(
                start = leftBoutBack,
                end = leftBoutBackUnder.withZeroPitch(),
                metadata = Scan("Left", "TE").toMap(),
                pictureParameter = null,
            )
        )

        // Change the scan side.
        add(
            TrajectoryStep(
                start = leftBoutBackUnder.withZeroPitch(),
                end = leftBoutUnder.withPitch(30.0),
                metadata = Scan("Left", "PS").toMap(),
                pictureParameter = null,
            )
        )

        // The pressure-side pass under the blade keeps a pitch of 30.0 at both ends and flies with
        // maintainPitch, unlike the steps above it.
        add(
            TrajectoryStep(
                start = leftBoutUnder.withPitch(30.0),
                end = leftHubUnderSafe.withPitch(30.0),
                metadata = Scan("Left", "PS").toMap(),
                pictureParameter = pictureParams,
                flightOptions = FlightOptions(
                    maintainPitch = true,
                ),
            )
        )

        // Moves to the position of leftHubUnderBladeRight aimed at leftHubUnderBase.
        // withPitch(30.0) is applied to the lookAt result so this end carries the same 30.0 pitch
        // as the rest of the maintainPitch pass.
        add(
            TrajectoryStep(
                start = leftHubUnderSafe.withPitch(30.0),
                // Look at the base point under the hub
                end = CalculationLibrary.lookAt(
                    leftHubUnderBladeRight.absolutePosition,
                    leftHubUnderBase.pointedPosition()
                ).withPitch(30.0),
                metadata = Scan("Left", "PS").toMap(),
                pictureParameter = pictureParams,
                flightOptions = FlightOptions(
                    maintainPitch = true,
                ),
            )
        )

        // Crossing from the left hub-under point to the right one, aimed at rightHubUnderBase. It
        // takes no pictures and is still tagged Left PS even though it arrives on the right side.
        add(
            TrajectoryStep(
                start = CalculationLibrary.lookAt(
                    leftHubUnderBladeRight.absolutePosition,
                    leftHubUnderBase.pointedPosition()
                ).withPitch(30.0),
                // Look at the base point under the hub
                end = CalculationLibrary.lookAt(
                    rightUnderBladeLeft.absolutePosition,
                    rightHubUnderBase.pointedPosition()
                ).withPitch(30.0),
                metadata = Scan("Left", "PS").toMap(),
                pictureParameter = null,
                flightOptions = FlightOptions(
                    maintainPitch = true,
                ),
            )
        )

        // First step tagged Right SS: at the same 30.0 pitch it moves from the crossing end to
        // rightHubUnderSafe, so the right suction side is started from underneath directly after
        // the left pressure side.
        add(
            TrajectoryStep(
                start = CalculationLibrary.lookAt(
                    rightUnderBladeLeft.absolutePosition,
                    rightHubUnderBase.pointedPosition()
                ).withPitch(30.0),
                end = rightHubUnderSafe.withPitch(30.0),
                metadata = Scan("Right", "SS").toMap(),
                pictureParameter = pictureParams,
                flightOptions = FlightOptions(
                    maintainPitch = true,
                ),
            )
        )

        // Last maintainPitch step: the right underside pass from hub to bout, where the left
        // underside pass ran from bout to hub.
        add(
            TrajectoryStep(
                start = rightHubUnderSafe.withPitch(30.0),
                end = rightBoutUnder.withPitch(30.0),
                metadata = Scan("Right", "SS").toMap(),
                pictureParameter = pictureParams,
                flightOptions = FlightOptions(
                    maintainPitch = true,
                ),
            )
        )

        // The end uses withZeroPitch, which ends the 30.0 pitch. It is the counterpart of the left
        // side's transit through leftBoutBackUnder and has no pictures and no flightOptions.
        add(
            TrajectoryStep(
                start = rightBoutUnder.withPitch(30.0),
                end = rightBoutBackUnder.withZeroPitch(),
                metadata = Scan("Right", "SS").toMap(),
                pictureParameter = null,
            )
        )

        // Transit to rightBoutBack without pictures, now tagged Right TE.
        add(
            TrajectoryStep(
                start = rightBoutBackUnder.withZeroPitch(),
                end = rightBoutBack,
                metadata = Scan("Right", "TE").toMap(),
                pictureParameter = null,
            )
        )

        // Picture pass along the back from bout to hub, the reverse direction of the left back
        // pass from leftHubBackSafe to leftBoutBack.
        add(
            TrajectoryStep(
                start = rightBoutBack,
                end = rightHubBackSafe,
                metadata = Scan("Right", "TE").toMap(),
                pictureParameter = pictureParams,
            )
        )

        // Stays at rightHubBackSafe's position and only changes the aim to rightHubBackBase,
        // taking pictures.
        add(
            TrajectoryStep(
                start = rightHubBackSafe,
                end = CalculationLibrary.lookAt(rightHubBackSafe.absolutePosition, rightHubBackBase.pointedPosition()),
                metadata = Scan("Right", "TE").toMap(),
                pictureParameter = pictureParams,
            )
        )

        // Moves to rightHubBackTopSafe without pictures; the next step switches the tag to Right
        // PS.
        add(
            TrajectoryStep(
                start = CalculationLibrary.lookAt(rightHubBackSafe.absolutePosition, rightHubBackBase.pointedPosition()),
                end = rightHubBackTopSafe,
                metadata = Scan("Right", "TE").toMap(),
                pictureParameter = null,
            )
        )

        // Ends at rightHubTopSafe's position aimed at rightHubTopBase, the same attitude the left
        // side reached at its hub look-at check.
        add(
            TrajectoryStep(
                start = rightHubBackTopSafe,
                end = CalculationLibrary.lookAt(rightHubTopSafe.absolutePosition, rightHubTopBase.pointedPosition()),
                metadata = Scan("Right", "PS").toMap(),
                pictureParameter = null,
            )
        )

        // Same position, with the aim moved from rightHubTopBase to rightHubTopSafe's own pointed
        // position while taking pictures. The left side turned between these two aims in the
        // opposite order.
        add(
            TrajectoryStep(
                start = CalculationLibrary.lookAt(rightHubTopSafe.absolutePosition, rightHubTopBase.pointedPosition()),
                end = CalculationLibrary.lookAt(rightHubTopSafe.absolutePosition, rightHubTopSafe.pointedPosition()),
                metadata = Scan("Right", "PS").toMap(),
                pictureParameter = pictureParams,
            )
        )

        // Going to the bout top
        add(
            TrajectoryStep(
                start = CalculationLibrary.lookAt(rightHubTopSafe.absolutePosition, rightHubTopSafe.pointedPosition()),
                end = CalculationLibrary.lookAt(rightBoutTop.absolutePosition, rightBoutTop.pointedPosition()),
                metadata = Scan("Right", "PS").toMap(),
                pictureParameter = pictureParams,
            )
        )

        // Transit from the bout top to rightBoutLETop without pictures, still tagged Right PS.
        add(
            TrajectoryStep(
                start = CalculationLibrary.lookAt(rightBoutTop.absolutePosition, rightBoutTop.pointedPosition()),
                end = rightBoutLETop,
                metadata = Scan("Right", "PS").toMap(),
                pictureParameter = null,
            )
        )

        // To leading edge
        add(
            TrajectoryStep(
                start = rightBoutLETop,
                end = rightBoutLE,
                metadata = Scan("Right", "LE").toMap(),
                pictureParameter = null,
            )
        )

        // Final step and only picture pass of Right LE: from the bout to the hub, ending at
        // rightHubLE, while the trajectory started at leftHubLE.
        add(
            TrajectoryStep(
                start = rightBoutLE,
                end = rightHubLE,
                metadata = Scan("Right", "LE").toMap(),
                pictureParameter = pictureParams,
            )
        )
    }

    // The steps cover the scans in the same order as scans: left LE, SS, TE, PS, then right
    // SS, TE, PS, LE. Steps with null pictureParams are transits that take no pictures.
    Trajectory(trajectory)
}

/**
 * Get the keypoint for the given [name] in [keypoints] or throw a [MissingKeypointError]
 * if not found.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    // find compares names with ==, so a name that differs only in case or whitespace counts as
    // missing.
    val keypoint =
        keypoints.find { it.name == name } ?: throw MissingKeypointError(name)
    // Callers receive the keypoint's camera attitude, not the Keypoint itself, and every derived
    // attitude is built from these values.
    return keypoint.cameraAttitude()
}

/**
 * Turns the raw string map into doubles for exactly the twelve keys the calculator reads, in two
 * passes. First all missing or blank keys are collected and reported together, then each value is
 * parsed and the first one that cannot be parsed stops the loop. Other keys are dropped, so
 * param.getValue on any name outside the list throws NoSuchElementException.
 */
private fun getLeftRightFullBladesParameters(
    parameters: Map<String, String>
): Map<String, Double> {
    // These twelve names match the keys of defaultParameters in leftRightFullBladesCalculator, and
    // only keys named here reach the returned map.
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

    // Check if any parameters are missing.
    val missingParameters = requiredParameters.filter { name ->
        !parameters.containsKey(name) || parameters[name].isNullOrBlank()
    }
    // Example: a map lacking "underDist" and with "hubMargin" set to "  " fails with "Missing
    // parameter(s): underDist, hubMargin", listed in the order of requiredParameters.
    if (missingParameters.isNotEmpty()) {
        throw MissingParameterError(
            "Missing parameter(s): ${missingParameters.joinToString()}"
        )
    }

    // Validate and parse parameters.
    return buildMap {
        requiredParameters.forEach { key ->
            val stringValue = parameters[key]
            val doubleValue = stringValue?.toDoubleOrNull()
            // requireNotNull throws IllegalArgumentException naming the key, so a bad value
            // surfaces as a different exception type from a missing one.
            requireNotNull(doubleValue) { "Invalid value for $key" }

            // Values are stored as parsed, without clamping: a superpositionPct of 150 becomes 1.5
            // after the division in the calculator.
            put(key, doubleValue)
        }
    }
}
