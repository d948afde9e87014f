/*
 * Builds a 42-step trajectory for a full scan of a three-bladed structure from four camera
 * keypoints, covering the top blade, then the left blade, then the right blade. The calculator's
 * lambda looks up the keypoints with getKeypoint and derives the two hub-side attitudes with
 * computeHubLeftRight. It parses the string parameters into numbers with getThreeBladesParameters,
 * then computes the waypoints for each blade. Each step ends exactly where the next one starts, so
 * every waypoint, including each lookAt attitude, is passed twice. A missing keypoint or
 * parameter, or a non-numeric value, throws before any step is built.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libphysics.VectorInECEF
import com.torbenor.libphysics.Position
import com.torbenor.libphysics.Rotation
import com.torbenor.libphysics.cross
import com.torbenor.libphysics.normalized
import com.torbenor.libphysics.withZeroPitch
import com.torbenor.libtrajectoryparser.CalculationLibrary
import com.torbenor.libtrajectoryparser.FlightOptions
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Scan
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libtrajectoryparser.TrajectoryStep
import kotlin.math.PI

/**
 * The sixteen default values are strings with the same keys that getThreeBladesParameters
 * requires, so the defaults alone parse cleanly. The twelve scans are listed in the order the
 * steps visit them: Top LE, SS, TE, PS, then Left TE, SS, LE, PS, then Right SS, TE, PS, LE.
 */
fun threeBladesCalculator4pts(): TrajectoryCalculator = TrajectoryCalculator(
    "3blades4pts",
    "Full scan 4pts",
    listOf("blades"),
    listOf("HubTop", "TipLeft", "TipRight", "TipTop"),
    mapOf(
        "flightDistance" to "7",
        "structureSizeInMSide" to "1.5",
        "structureSizeInMFront" to "2",
        "structureSizeInM-TE-HUB" to "4",
        "structureSizeInM-TE-BOUT" to "1",
        "startBehindHub" to "7",
        "underDist" to "6",
        "startSides" to "5",
        "hubMargin" to "1",
        "UnderStartSideBoutMargin" to "2",
        "paramUnderD" to "10",
        "paramUnderDp" to "4",
        "superpositionPct" to "40",
        "superpositionUnderPct" to "50",
        "pauseDuration" to "0",
        "focusPauseDuration" to "5",
    ),
    listOf(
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
    ),
){
    // All four keypoint lookups run first, so an absent name throws MissingKeypointError before
    // any geometry or parameter parsing is done.
    keypoints, parametersMap ->
    val htO: AttitudeWithDistance = getKeypoint("HubTop", keypoints)
    val ttO: AttitudeWithDistance = getKeypoint("TipTop", keypoints)
    val tlO: AttitudeWithDistance = getKeypoint("TipLeft", keypoints)
    val trO: AttitudeWithDistance = getKeypoint("TipRight", keypoints)


    // Hub left and hub right are computed, not measured. Left-blade waypoints pair hlO with tlO,
    // and right-blade waypoints pair hrO with trO.
    val (hlO, hrO) = computeHubLeftRight(htO, ttO, tlO, trO)

    val params = getThreeBladesParameters(parametersMap)
    // Percent values become fractions, so the default 40 gives 0.4 and the default
    // superpositionUnderPct of 50 gives 0.5.
    val superpositionParam = params.getValue("superpositionPct").div(100)
    val camParams = PictureParameter(superpositionParam)
    // underCamParams is used only by steps 26 to 30, the passes flown with pitch 30. Every other
    // step with picture parameters uses camParams.
    val underCamParams = PictureParameter(params.getValue("superpositionUnderPct").div(100))

    // Every top-blade waypoint is derived from the hub-top and tip-top attitudes alone.
    val topHubLE = topHubLE(htO, ttO, params)
    val topBoutLE = topBoutLE(htO, ttO, params)

    val topBoutLERight = topBoutLERight(htO, ttO, params)
    val topBoutRight = topBoutRight(htO, ttO, params)

    val topHubRight = topHubRight(htO, ttO, params)
    val topHubRightBase = topHubRightBase(htO, ttO, params)

    val topHubRightBackSafe = topHubRightBackSafe(htO, ttO, params)

    val topHubBackSafe = topHubBackSafe(htO, ttO, params)
    val topHubBackBase = topHubBackBase(htO, ttO, params)

    val topBoutBack = topBoutBack(htO, ttO, params)
    val topBoutBackLeft = topBoutBackLeft(htO, ttO, params)
    val topBoutLeft = topBoutLeft(htO, ttO, params)

    val topHubLeft = topHubLeft(htO, ttO, params)
    val topHubLeftBase = topHubLeftBase(htO, ttO, params)

    val leftHubBackTop = leftHubBackTop(hlO, tlO, params)

    val leftHubBackSafe = leftHubBackSafe(hlO, tlO, params)
    val leftHubBackBase = leftHubBackBase(hlO, tlO, params)

    val leftBoutBack = leftBoutBack(hlO, tlO, params)

    val leftBoutBackTop = leftBoutBackTop(hlO, tlO, params)
    val leftBoutTop = leftBoutTop(hlO, tlO, params)

    val leftHubTop = leftHubTop(hlO, tlO, params)
    val leftHubTopBase = leftHubTopBase(hlO, tlO, params)
    val leftHubTopLESafe = leftHubTopLESafe(hlO, tlO, params)

    val leftHubLE = leftHubLE(hlO, tlO, params)
    val leftBoutLE = leftBoutLE(hlO, tlO, params)

    val leftBoutLEUnder = leftBoutLEUnder(hlO, tlO, params)
    val leftBoutUnder = leftBoutUnder(hlO, tlO, params)
    val leftHubUnderSafe = leftHubUnderSafe(hlO, tlO, params)
    // This waypoint takes both hub attitudes and marks the crossing under the hub from the left
    // blade. rightUnderBladeLeft is its counterpart from the right side.
    val leftUnderBladeRight = leftUnderBladeRight(hlO, hrO, params)
    val leftHubUnderBase = leftHubUnderBase(hlO, tlO, params)

    val rightUnderBladeLeft = rightUnderBladeLeft(hrO, hlO, params)
    val rightHubUnderBase = rightHubUnderBase(hrO, trO, params)
    val rightHubUnderSafe = rightHubUnderSafe(hrO, trO, params)
    val rightBoutUnder = rightBoutUnder(hrO, trO, params)
    val rightBoutUnderBack = rightBoutUnderBack(hrO, trO, params)
    val rightBoutBack = rightBoutBack(hrO, trO, params)
    val rightHubBack = rightHubBack(hrO, trO, params)
    val rightHubBackBase = rightHubBackBase(hrO, trO, params)
    val rightHubBackTopSafe = rightHubBackTopSafe(hrO, trO, params)
    val rightHubTop = rightHubTop(hrO, trO, params)
    val rightHubTopBase = rightHubTopBase(hrO, trO, params)
    val rightBoutTop = rightBoutTop(hrO, trO, params)
    val rightBoutTopLE = rightBoutTopLE(hrO, trO, params)
    val rightBoutLE = rightBoutLE(hrO, trO, params)
    val rightHubLE = rightHubLE(hrO, trO, params)


    // The array size must equal the number of assignments below (indices 0 to 41). Any slot left
    // unset makes requireNoNulls throw when the trajectory is built.
    var steps = arrayOfNulls<TrajectoryStep>(42)

    // Only the first step carries a flight distance, and it passes false where the under-blade
    // steps pass true. Steps given null instead of picture parameters join one scanned segment to
    // the next.
    steps[0]  = TrajectoryStep(topHubLE, topBoutLE, Scan("Top", "LE").toMap(), camParams, FlightOptions(false, params.getValue("flightDistance")))
    steps[1]  = TrajectoryStep(topBoutLE, topBoutLERight, Scan("Top", "LE").toMap(), null)
    steps[2]  = TrajectoryStep(topBoutLERight, topBoutRight, Scan("Top", "LE").toMap(), null)
    steps[3]  = TrajectoryStep(topBoutRight, topHubRight, Scan("Top", "SS").toMap(), camParams)
    // lookAt keeps topHubRight's position and re-aims at the point that topHubRightBase points to.
    // The same expression is rebuilt as the start of step 5 to keep the chain continuous.
    steps[4]  = TrajectoryStep(topHubRight, CalculationLibrary.lookAt(topHubRight.absolutePosition, topHubRightBase.pointedPosition()), Scan("Top", "SS").toMap(), camParams)
    steps[5]  = TrajectoryStep(CalculationLibrary.lookAt(topHubRight.absolutePosition, topHubRightBase.pointedPosition()), topHubRightBackSafe, Scan("Top", "SS").toMap(), null)
    steps[6]  = TrajectoryStep(topHubRightBackSafe, CalculationLibrary.lookAt(topHubBackSafe.absolutePosition, topHubBackBase.pointedPosition()), Scan("Top", "TE").toMap(), null)
    steps[7]  = TrajectoryStep(CalculationLibrary.lookAt(topHubBackSafe.absolutePosition, topHubBackBase.pointedPosition()), topHubBackSafe, Scan("Top", "TE").toMap(), camParams)
    steps[8]  = TrajectoryStep(topHubBackSafe, topBoutBack, Scan("Top", "TE").toMap(), camParams)
    steps[9]  = TrajectoryStep(topBoutBack, topBoutBackLeft, Scan("Top", "TE").toMap(), null)
    steps[10] = TrajectoryStep(topBoutBackLeft, topBoutLeft, Scan("Top", "TE").toMap(), null)
    steps[11] = TrajectoryStep(topBoutLeft, topHubLeft, Scan("Top", "PS").toMap(), camParams)
    steps[12] = TrajectoryStep(topHubLeft, CalculationLibrary.lookAt(topHubLeft.absolutePosition, topHubLeftBase.pointedPosition()), Scan("Top", "PS").toMap(), camParams)
    steps[13] = TrajectoryStep(CalculationLibrary.lookAt(topHubLeft.absolutePosition, topHubLeftBase.pointedPosition()), leftHubBackTop, Scan("Top", "PS").toMap(), null)
    steps[14] = TrajectoryStep(leftHubBackTop, CalculationLibrary.lookAt(leftHubBackSafe.absolutePosition, leftHubBackBase.pointedPosition()), Scan("Left", "TE").toMap(), null)
    steps[15] = TrajectoryStep(CalculationLibrary.lookAt(leftHubBackSafe.absolutePosition, leftHubBackBase.pointedPosition()), leftHubBackSafe, Scan("Left", "TE").toMap(), camParams)
    steps[16] = TrajectoryStep(leftHubBackSafe, leftBoutBack, Scan("Left", "TE").toMap(), camParams)
    steps[17] = TrajectoryStep(leftBoutBack, leftBoutBackTop, Scan("Left", "TE").toMap(), null)
    steps[18] = TrajectoryStep(leftBoutBackTop, CalculationLibrary.lookAt(leftBoutTop.absolutePosition, leftBoutTop.pointedPosition()), Scan("Left", "SS").toMap(), null)
    steps[19] = TrajectoryStep(CalculationLibrary.lookAt(leftBoutTop.absolutePosition, leftBoutTop.pointedPosition()), leftHubTop, Scan("Left", "SS").toMap(), camParams)
    steps[20] = TrajectoryStep(leftHubTop, CalculationLibrary.lookAt(leftHubTop.absolutePosition, leftHubTopBase.pointedPosition()), Scan("Left", "SS").toMap(), camParams)
    steps[21] = TrajectoryStep(CalculationLibrary.lookAt(leftHubTop.absolutePosition, leftHubTopBase.pointedPosition()), leftHubTopLESafe, Scan("Left", "SS").toMap(), null)
    steps[22] = TrajectoryStep(leftHubTopLESafe, leftHubLE, Scan("Left", "LE").toMap(), null)
    steps[23] = TrajectoryStep(leftHubLE, leftBoutLE, Scan("Left", "LE").toMap(), camParams)
    // Pitch is set to zero before the under-blade passes and then to 30 degrees. Steps 26 to 30
    // use FlightOptions(true), and step 31 levels the pitch back to zero.
    steps[24] = TrajectoryStep(leftBoutLE, leftBoutLEUnder.withZeroPitch(), Scan("Left", "LE").toMap(), null)
    steps[25] = TrajectoryStep(leftBoutLEUnder.withZeroPitch(), leftBoutUnder.withPitch(30.0), Scan("Left", "PS").toMap(), null)
    steps[26] = TrajectoryStep(leftBoutUnder.withPitch(30.0), leftHubUnderSafe.withPitch(30.0), Scan("Left", "PS").toMap(), underCamParams, FlightOptions(true))
    steps[27] = TrajectoryStep(leftHubUnderSafe.withPitch(30.0), CalculationLibrary.lookAt(leftUnderBladeRight.absolutePosition, leftHubUnderBase.pointedPosition()).withPitch(30.0), Scan("Left", "PS").toMap(), underCamParams, FlightOptions(true))
    // This step crosses from under the left blade to under the right blade. It is still tagged
    // Left PS and has null picture parameters.
    steps[28] = TrajectoryStep(CalculationLibrary.lookAt(leftUnderBladeRight.absolutePosition, leftHubUnderBase.pointedPosition()).withPitch(30.0), CalculationLibrary.lookAt(rightUnderBladeLeft.absolutePosition, rightHubUnderBase.pointedPosition()).withPitch(30.0), Scan("Left", "PS").toMap(), null, FlightOptions(true))
    steps[29] = TrajectoryStep(CalculationLibrary.lookAt(rightUnderBladeLeft.absolutePosition, rightHubUnderBase.pointedPosition()).withPitch(30.0), rightHubUnderSafe.withPitch(30.0), Scan("Right", "SS").toMap(), underCamParams, FlightOptions(true))
    steps[30] = TrajectoryStep(rightHubUnderSafe.withPitch(30.0), rightBoutUnder.withPitch(30.0), Scan("Right", "SS").toMap(), underCamParams, FlightOptions(true))
    steps[31] = TrajectoryStep(rightBoutUnder.withPitch(30.0), rightBoutUnderBack.withZeroPitch(), Scan("Right", "SS").toMap(), null)
    steps[32] = TrajectoryStep(rightBoutUnderBack.withZeroPitch(), rightBoutBack, Scan("Right", "TE").toMap(), null)
    steps[33] = TrajectoryStep(rightBoutBack, rightHubBack, Scan("Right", "TE").toMap(), camParams)
    steps[34] = TrajectoryStep(rightHubBack, CalculationLibrary.lookAt(rightHubBack.absolutePosition, rightHubBackBase.pointedPosition()), Scan("Right", "TE").toMap(), camParams)
    steps[35] = TrajectoryStep(CalculationLibrary.lookAt(rightHubBack.absolutePosition, rightHubBackBase.pointedPosition()), rightHubBackTopSafe, Scan("Right", "TE").toMap(), null)
    steps[36] = TrajectoryStep(rightHubBackTopSafe, CalculationLibrary.lookAt(rightHubTop.absolutePosition, rightHubTopBase.pointedPosition()), Scan("Right", "PS").toMap(), null)
    steps[37] = TrajectoryStep(CalculationLibrary.lookAt(rightHubTop.absolutePosition, rightHubTopBase.pointedPosition()), rightHubTop, Scan("Right", "PS").toMap(), camParams)
    steps[38] = TrajectoryStep(rightHubTop, rightBoutTop, Scan("Right", "PS").toMap(), camParams)
    steps[39] = TrajectoryStep(rightBoutTop, rightBoutTopLE, Scan("Right", "PS").toMap(), null)
    steps[40] = TrajectoryStep(rightBoutTopLE, rightBoutLE, Scan("Right", "LE").toMap(), null)
    steps[41] = TrajectoryStep(rightBoutLE, rightHubLE, Scan("Right", "LE").toMap(), camParams)

    // requireNoNulls throws an IllegalArgumentException if any of the 42 slots is still null.
    // Otherwise the list keeps the index order as the flight order.
    Trajectory(steps.requireNoNulls().toList())


}

/**
 * Derives the left and right hub attitudes by rotating the hub-top point by ±120°
 * around the rotor axis through the centre of the three blade tips.
 */
fun computeHubLeftRight(
    hubTop: AttitudeWithDistance,
    tipTop: AttitudeWithDistance,
    tipLeft: AttitudeWithDistance,
    tipRight: AttitudeWithDistance
): Pair<AttitudeWithDistance, AttitudeWithDistance> {
    // Each tip is used as the point its camera attitude aims at, not the camera position itself.
    val tt = tipTop.pointedPosition()
    val tl = tipLeft.pointedPosition()
    val tr = tipRight.pointedPosition()
    // The centroid of the three tip points is used as the centre of the rotor.
    val bladeCenter = (tt + tl + tr) / 3.0

    // The radial vector runs from the centroid to the hub-top target point. Rotating it about the
    // centroid keeps both derived hub points at the same distance from the centre.
    val radial = hubTop.pointedPosition() - bladeCenter
    // The unit normal of the plane through the three tips is used as the rotation axis. Its sign
    // depends on the order of the cross product, and that sign decides which rotation direction
    // gives the left point.
    val normal = (tl - tt).cross(tr - tt).normalized()

    // A rotation vector's length is its angle, so this is a 120 degree turn about the normal, and
    // the inverse is a turn of minus 120 degrees. For example, with normal (0,0,1) and radial
    // (0,1,0), rotL gives about (-0.866,-0.5,0) and rotR gives about (0.866,-0.5,0).
    val rotL = Rotation.fromRotVec(normal * 2 * PI / 3)
    val rotR = rotL.inv()

    val hubLeftPos = bladeCenter + rotL.apply(radial)
    val hubRightPos = bladeCenter + rotR.apply(radial)

    // Step back from the pointed hub position by the hub-top obstacle distance
    val hlO = AttitudeWithDistance(
        Position(VectorInECEF(hubLeftPos - hubTop.front() * hubTop.frontObstacleDistance)),
        hubTop.rotation,
        hubTop.frontObstacleDistance
    )
    // Built the same way as hlO. Both reuse hub top's rotation and obstacle distance, so they face
    // the same way as hub top and sit the same distance back from their targets.
    val hrO = AttitudeWithDistance(
        Position(VectorInECEF(hubRightPos - hubTop.front() * hubTop.frontObstacleDistance)),
        hubTop.rotation,
        hubTop.frontObstacleDistance
    )

    // The pair holds the left hub attitude first and the right hub attitude second.
    return hlO to hrO
}

/**
 * If several keypoints share a name, the first match wins. An absent name throws
 * MissingKeypointError with that name.
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance {
    return keypoints.find { it.name == name }?.let { it.cameraAttitude() } ?: throw MissingKeypointError(name)
}

/**
 * Only the sixteen listed keys are returned, so getValue on any other key would throw. Extra
 * entries in the input map are ignored.
 */
private fun getThreeBladesParameters(parameters: Map<String, String>): Map<String, Double> {
    val requiredKeys = listOf(
        "flightDistance", "structureSizeInMSide", "structureSizeInMFront", "structureSizeInM-TE-HUB",
        "structureSizeInM-TE-BOUT", "startBehindHub", "underDist", "startSides", "hubMargin",
        "UnderStartSideBoutMargin", "paramUnderD", "paramUnderDp", "superpositionPct",
        "superpositionUnderPct", "pauseDuration", "focusPauseDuration"
    )

    // Absent keys and blank values count as missing. All of them are reported together in one
    // MissingParameterError rather than failing on the first.
    val missingParams = requiredKeys.filter { parameters[it].isNullOrBlank() }
    if (missingParams.isNotEmpty()) throw MissingParameterError("Missing parameter(s): ${missingParams.joinToString()}")

    // Values that are present but non-numeric, such as "abc", throw an IllegalArgumentException
    // naming the key. The map keeps the order of requiredKeys.
    return requiredKeys.associateWith { key ->
        parameters[key]?.toDoubleOrNull() ?: throw IllegalArgumentException("Invalid value for $key")
    }
}
