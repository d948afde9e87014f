/*
 * Turns a pair of blade reference points and a parameter map into single named waypoints, grouped
 * by prefix into top (hubTop, tipTop), left and right sets. Most builders make one call to
 * CalculationLibrary.aroundCustomStructure with the SQUARE shape. Each passes the pair (usually
 * hub first), the hub or the tip as third argument, a multiple of 45, a fixed 0.0, 1.0 or map
 * value, then flightDistance and four size values; the last three builders call underBladeADO
 * instead. Some results go through withPitch with a fixed value, and five builders shrink
 * flightDistance with adjustedFlightDistanceForCamera. No state is shared, so calls can run in any
 * order, but every key a builder reads must be in the map, because getValue throws
 * NoSuchElementException on a missing key.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libtrajectoryparser.CalculationLibrary
import com.torbenor.libtrajectoryparser.CalculatorItems
import kotlin.math.sqrt

/**
 * Named waypoint builders around the hub and tip reference points of a blade,
 * used by the blade-based trajectory calculators.
 */

fun topHubLE(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 0.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same call as topHubLE except that tipTop is the third argument and the value after 0.0 is 1.0
 * instead of 0.0; the first two arguments stay hubTop then tipTop.
 */
fun topBoutLE(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, tipTop, CalculatorItems.StructureShape.SQUARE, 0.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Differs from topBoutLE only in the fifth argument, 45.0 instead of 0.0. The tip-anchored
 * builders of the top group step this value through 0, 45, 90, 135, 180, 225, 270 and 315.
 */
fun topBoutLERight(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, tipTop, CalculatorItems.StructureShape.SQUARE, 45.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at 90.0 with 1.0. Its hub-anchored counterpart at the same 90.0 is topHubRight,
 * which passes hubMargin instead of 1.0 and structureSizeInM-TE-HUB as the third size value.
 */
fun topBoutRight(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, tipTop, CalculatorItems.StructureShape.SQUARE, 90.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Reads hubMargin from the map in the slot where tip builders pass 1.0, and
 * structureSizeInM-TE-HUB as the third of the four size values; the hyphenated key must match
 * exactly or getValue throws.
 */
fun topHubRight(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 90.0, parameters.getValue("hubMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-HUB"), parameters.getValue("structureSizeInMSide"))

/**
 * Makes the same aroundCustomStructure call as topHubRight, then applies withPitch(-23.0) to the
 * returned value, so the two differ only in what withPitch changes.
 */
fun topHubRightBase(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 90.0, parameters.getValue("hubMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-HUB"), parameters.getValue("structureSizeInMSide")).withPitch(-23.0)

/**
 * Hub-anchored at 135.0 with startBehindHub in the slot that topHubRight fills with hubMargin; the
 * first three size values here are all structureSizeInMFront.
 */
fun topHubRightBackSafe(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 135.0, parameters.getValue("startBehindHub"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * At 180.0 with startBehindHub, but unlike topHubRightBackSafe the third size value is
 * structureSizeInM-TE-HUB, the same key topHubBackBase reads.
 */
fun topHubBackSafe(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 180.0, parameters.getValue("startBehindHub"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-HUB"), parameters.getValue("structureSizeInMSide"))

/**
 * Same call as topHubBackSafe followed by withPitch(-52.0), a fixed value of larger magnitude than
 * the -23.0 used by topHubRightBase and topHubLeftBase.
 */
fun topHubBackBase(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 180.0, parameters.getValue("startBehindHub"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-HUB"), parameters.getValue("structureSizeInMSide")).withPitch(-52.0)

/**
 * Tip-anchored at 180.0; the third size value is structureSizeInM-TE-BOUT, which in the top group
 * only this builder reads.
 */
fun topBoutBack(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, tipTop, CalculatorItems.StructureShape.SQUARE, 180.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-BOUT"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at 225.0 with 1.0 and plain structureSizeInMFront sizes, the step between
 * topBoutBack (180.0) and topBoutLeft (270.0).
 */
fun topBoutBackLeft(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, tipTop, CalculatorItems.StructureShape.SQUARE, 225.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Counterpart of topBoutRight: 270.0 instead of 90.0, with every other argument equal.
 */
fun topBoutLeft(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, tipTop, CalculatorItems.StructureShape.SQUARE, 270.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Matches topHubRight apart from 270.0 in place of 90.0, including hubMargin and
 * structureSizeInM-TE-HUB.
 */
fun topHubLeft(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 270.0, parameters.getValue("hubMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-HUB"), parameters.getValue("structureSizeInMSide"))

/**
 * Not simply topHubLeft plus a pitch: the third size value here is structureSizeInMFront where
 * topHubLeft reads structureSizeInM-TE-HUB, and then withPitch(-23.0) is applied.
 */
fun topHubLeftBase(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 270.0, parameters.getValue("hubMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide")).withPitch(-23.0)

/**
 * Hub-anchored at 315.0 with startBehindHub; pairs with topHubRightLESafe at 45.0, which has the
 * same remaining arguments.
 */
fun topHubLeftLESafe(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 315.0, parameters.getValue("startBehindHub"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same 0.0 as topHubLE, but with startBehindHub instead of 0.0 in the next slot. If startBehindHub
 * is 0.0, the call matches topHubLE argument for argument.
 */
fun topHubLESafe(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 0.0, parameters.getValue("startBehindHub"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at 135.0, between topBoutRight (90.0) and topBoutBack (180.0); unlike topBoutBack
 * it uses structureSizeInMFront for the third size value.
 */
fun topBoutRightBack(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, tipTop, CalculatorItems.StructureShape.SQUARE, 135.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same 90.0 as topHubRight, but with startBehindHub instead of hubMargin and structureSizeInMFront
 * instead of structureSizeInM-TE-HUB.
 */
fun topHubRightSafe(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 90.0, parameters.getValue("startBehindHub"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored at 45.0 with startBehindHub. The Safe hub builders of the top group all read
 * startBehindHub, at 0.0, 45.0, 90.0, 135.0, 180.0, 270.0 and 315.0.
 */
fun topHubRightLESafe(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 45.0, parameters.getValue("startBehindHub"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at 315.0, the last step of the eight top tip builders that begin at topBoutLE with
 * 0.0.
 */
fun topBoutLeftLE(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, tipTop, CalculatorItems.StructureShape.SQUARE, 315.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Counterpart of topHubRightSafe at 270.0 instead of 90.0; every other argument is the same.
 */
fun topHubLeftSafe(hubTop: AttitudeWithDistance, tipTop: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubTop, tipTop, hubTop, CalculatorItems.StructureShape.SQUARE, 270.0, parameters.getValue("startBehindHub"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Left-group builders take hubLeft and tipLeft where the top group takes hubTop and tipTop. This
 * one is hub-anchored at 135.0 and reads startSides, a key the top group never reads.
 */
fun leftHubBackTop(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 135.0, parameters.getValue("startSides"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * At 180.0 with startSides and structureSizeInM-TE-HUB. rightHubBack makes the same call on the
 * right points, and rightHubBackSafe differs only by passing -180.0.
 */
fun leftHubBackSafe(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 180.0, parameters.getValue("startSides"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-HUB"), parameters.getValue("structureSizeInMSide"))

/**
 * Same 180.0 as leftHubBackSafe, but passes a literal 0.0 instead of startSides, uses plain Front
 * sizes, and applies no withPitch.
 */
fun leftHubBackBase(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 180.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at 180.0 with structureSizeInM-TE-BOUT; its arguments match topBoutBack and
 * rightBoutBack apart from which pair of points is passed.
 */
fun leftBoutBack(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, tipLeft, CalculatorItems.StructureShape.SQUARE, 180.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-BOUT"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at 135.0 with 1.0. The right-group builder rightBoutBackTop instead passes -135.0
 * and 0.0.
 */
fun leftBoutBackTop(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, tipLeft, CalculatorItems.StructureShape.SQUARE, 135.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at 90.0. rightBoutTop passes -90.0 with otherwise equal arguments, the sign flip
 * seen between many left and right pairs.
 */
fun leftBoutTop(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, tipLeft, CalculatorItems.StructureShape.SQUARE, 90.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored at 90.0 with hubMargin. Unlike topHubRight, it keeps structureSizeInMFront as the
 * third size value. leftHubTopSafe makes exactly the same call.
 */
fun leftHubTop(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 90.0, parameters.getValue("hubMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same call as leftHubTop followed by withPitch(-38.0); rightHubTopBase applies the same -38.0.
 */
fun leftHubTopBase(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 90.0, parameters.getValue("hubMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide")).withPitch(-38.0)

/**
 * Hub-anchored at 45.0 with a literal 0.0 in the slot that leftHubLETopSafe fills with startSides;
 * otherwise the two calls are the same.
 */
fun leftHubTopLESafe(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 45.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same values as topHubLE and rightHubLE with the left pair in place of theirs: 0.0, 0.0 and the
 * plain Front sizes.
 */
fun leftHubLE(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 0.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored counterpart of leftHubLE: tipLeft as the third argument and 1.0 instead of 0.0.
 */
fun leftBoutLE(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, tipLeft, CalculatorItems.StructureShape.SQUARE, 0.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * The first two arguments are swapped here, tipLeft then hubLeft, so aroundCustomStructure
 * receives the tip as its first reference point. Uses 45.0 and reads UnderStartSideBoutMargin, a
 * key that begins with a capital U and must be spelled that way in the map.
 */
fun leftBoutLEUnder(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(tipLeft, hubLeft, tipLeft, CalculatorItems.StructureShape.SQUARE, 45.0, parameters.getValue("UnderStartSideBoutMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Also tip-first, at 90.0 with structureSizeInM-TE-BOUT. It is the only left tip builder that
 * passes adjustedFlightDistanceForCamera(flightDistance): a flightDistance of 10.0 arrives as
 * about 8.66.
 */
fun leftBoutUnder(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(tipLeft, hubLeft, tipLeft, CalculatorItems.StructureShape.SQUARE, 90.0, parameters.getValue("UnderStartSideBoutMargin"), adjustedFlightDistanceForCamera(parameters.getValue("flightDistance")), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-BOUT"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored at -90.0 with underDist and the camera-adjusted distance; rightHubUnderSafe makes
 * the same call on the right pair with +90.0.
 */
fun leftHubUnderSafe(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, -90.0, parameters.getValue("underDist"), adjustedFlightDistanceForCamera(parameters.getValue("flightDistance")), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same -90.0 as leftHubUnderSafe, but with 0.0 in place of underDist and the raw flightDistance,
 * since adjustedFlightDistanceForCamera is not applied here.
 */
fun leftHubUnderBase(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, -90.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at 45.0 but with 0.0 rather than the 1.0 that many tip-anchored builders pass;
 * leftHubTopLESafe differs only by anchoring on hubLeft.
 */
fun leftBoutLETop(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, tipLeft, CalculatorItems.StructureShape.SQUARE, 45.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Identical arguments to leftHubTop, hubMargin included, so both pass the same values to
 * aroundCustomStructure.
 */
fun leftHubTopSafe(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 90.0, parameters.getValue("hubMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same arguments as leftHubBackTop: 135.0 with startSides, anchored on hubLeft.
 */
fun leftHubBackTopSafe(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 135.0, parameters.getValue("startSides"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at 225.0 with 0.0; the right group's rightBoutBackUnder passes -225.0 with the rest
 * unchanged.
 */
fun leftBoutBackUnder(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, tipLeft, CalculatorItems.StructureShape.SQUARE, 225.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored at -45.0 with startSides and the raw flightDistance, whereas rightHubUnderLESafe
 * uses +45.0 and the camera-adjusted distance.
 */
fun leftHubUnderLESafe(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, -45.0, parameters.getValue("startSides"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same 0.0 as leftHubLE, but reads underDist in the next slot; with underDist at 0.0 the two calls
 * coincide.
 */
fun leftHubLESafe(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 0.0, parameters.getValue("underDist"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored at 45.0 with startSides; rightHubLETopSafe mirrors it with -45.0.
 */
fun leftHubLETopSafe(hubLeft: AttitudeWithDistance, tipLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubLeft, tipLeft, hubLeft, CalculatorItems.StructureShape.SQUARE, 45.0, parameters.getValue("startSides"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Right-group builders take hubRight and tipRight. This one uses 90.0 with underDist, and
 * flightDistance goes through adjustedFlightDistanceForCamera, which multiplies it by sqrt(3)/2,
 * about 0.866.
 */
fun rightHubUnderSafe(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, 90.0, parameters.getValue("underDist"), adjustedFlightDistanceForCamera(parameters.getValue("flightDistance")), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Like leftHubUnderBase on the right pair but with +90.0: a literal 0.0 and the raw
 * flightDistance.
 */
fun rightHubUnderBase(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, 90.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-first argument order like leftBoutUnder, with -90.0 in place of 90.0, plus
 * UnderStartSideBoutMargin, the camera-adjusted distance and structureSizeInM-TE-BOUT.
 */
fun rightBoutUnder(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(tipRight, hubRight, tipRight, CalculatorItems.StructureShape.SQUARE, -90.0, parameters.getValue("UnderStartSideBoutMargin"), adjustedFlightDistanceForCamera(parameters.getValue("flightDistance")), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-BOUT"), parameters.getValue("structureSizeInMSide"))

/**
 * Also tip-first with UnderStartSideBoutMargin, at -135.0. Unlike rightBoutUnder, it passes the
 * raw flightDistance and plain Front sizes.
 */
fun rightBoutUnderBack(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(tipRight, hubRight, tipRight, CalculatorItems.StructureShape.SQUARE, -135.0, parameters.getValue("UnderStartSideBoutMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same 180.0, 1.0 and structureSizeInM-TE-BOUT as leftBoutBack; this pair has no sign flip between
 * left and right.
 */
fun rightBoutBack(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, tipRight, CalculatorItems.StructureShape.SQUARE, 180.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-BOUT"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored at 180.0 with startSides and structureSizeInM-TE-HUB, the same arguments
 * leftHubBackSafe passes for the left pair.
 */
fun rightHubBack(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, 180.0, parameters.getValue("startSides"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-HUB"), parameters.getValue("structureSizeInMSide"))

/**
 * Matches leftHubBackBase on the right pair: 180.0, a literal 0.0 and plain Front sizes, with no
 * withPitch.
 */
fun rightHubBackBase(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, 180.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored at -135.0 with startSides, the sign-flipped form of leftHubBackTopSafe's 135.0.
 */
fun rightHubBackTopSafe(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, -135.0, parameters.getValue("startSides"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored at -90.0 with hubMargin; rightHubTopSafe passes exactly the same values.
 */
fun rightHubTop(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, -90.0, parameters.getValue("hubMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * The rightHubTop call followed by withPitch(-38.0), the same pitch leftHubTopBase applies.
 */
fun rightHubTopBase(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, -90.0, parameters.getValue("hubMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide")).withPitch(-38.0)

/**
 * Same -90.0 as rightHubTop, but anchored on tipRight and with 1.0 instead of hubMargin.
 */
fun rightBoutTop(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, tipRight, CalculatorItems.StructureShape.SQUARE, -90.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at -45.0 with 1.0; rightBoutLETop uses the same -45.0 but 0.0, so the two differ
 * only in that value.
 */
fun rightBoutTopLE(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, tipRight, CalculatorItems.StructureShape.SQUARE, -45.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same values as leftBoutLE and topBoutLE on the right pair: 0.0 then 1.0, anchored on tipRight.
 */
fun rightBoutLE(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, tipRight, CalculatorItems.StructureShape.SQUARE, 0.0, 1.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored with 0.0 and 0.0, the same values leftHubLE and topHubLE pass.
 */
fun rightHubLE(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, 0.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at -45.0 with 0.0; the left-group builder leftBoutLETop uses +45.0.
 */
fun rightBoutLETop(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, tipRight, CalculatorItems.StructureShape.SQUARE, -45.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same values as rightHubTop: -90.0 with hubMargin.
 */
fun rightHubTopSafe(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, -90.0, parameters.getValue("hubMargin"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Differs from rightHubBack only by -180.0 in place of 180.0; both read startSides and
 * structureSizeInM-TE-HUB.
 */
fun rightHubBackSafe(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, -180.0, parameters.getValue("startSides"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInM-TE-HUB"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at -225.0 with 0.0, the sign-flipped form of leftBoutBackUnder's 225.0.
 */
fun rightBoutBackUnder(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, tipRight, CalculatorItems.StructureShape.SQUARE, -225.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored at +45.0 with startSides and the camera-adjusted distance; a flightDistance of
 * 12.0, for example, reaches aroundCustomStructure as about 10.39.
 */
fun rightHubUnderLESafe(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, 45.0, parameters.getValue("startSides"), adjustedFlightDistanceForCamera(parameters.getValue("flightDistance")), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Same as leftHubLESafe on the right pair: 0.0 with underDist and the raw flightDistance.
 */
fun rightHubLESafe(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, 0.0, parameters.getValue("underDist"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Hub-anchored at -45.0 with startSides, mirroring leftHubLETopSafe's 45.0.
 */
fun rightHubLETopSafe(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, hubRight, CalculatorItems.StructureShape.SQUARE, -45.0, parameters.getValue("startSides"), parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at -135.0 with 0.0, where leftBoutBackTop passes 135.0 and 1.0.
 */
fun rightBoutBackTop(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, tipRight, CalculatorItems.StructureShape.SQUARE, -135.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Tip-anchored at +45.0 with 0.0 and hub-first order. leftBoutLEUnder, at the same 45.0, is
 * tip-first and reads UnderStartSideBoutMargin.
 */
fun rightBoutLEUnder(hubRight: AttitudeWithDistance, tipRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.aroundCustomStructure(hubRight, tipRight, tipRight, CalculatorItems.StructureShape.SQUARE, 45.0, 0.0, parameters.getValue("flightDistance"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMFront"), parameters.getValue("structureSizeInMSide"))

/**
 * Calls underBladeADO instead of aroundCustomStructure, passing hubRight first and hubLeft second
 * along with flightDistance, paramUnderD and paramUnderDp; it reads no shape or structure size
 * keys.
 */
fun rightUnderBladeLeft(hubRight: AttitudeWithDistance, hubLeft: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.underBladeADO(hubRight, hubLeft, parameters.getValue("flightDistance"), parameters.getValue("paramUnderD"), parameters.getValue("paramUnderDp"))

/**
 * Reverses the point order of rightUnderBladeLeft by passing hubLeft first, so underBladeADO
 * receives the same two points with their roles swapped.
 */
fun leftHubUnderBladeRight(hubLeft: AttitudeWithDistance, hubRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.underBladeADO(hubLeft, hubRight, parameters.getValue("flightDistance"), parameters.getValue("paramUnderD"), parameters.getValue("paramUnderDp"))

/**
 * Makes the same underBladeADO call as leftHubUnderBladeRight, with identical arguments in the
 * same order.
 */
fun leftUnderBladeRight(hubLeft: AttitudeWithDistance, hubRight: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
	CalculationLibrary.underBladeADO(hubLeft, hubRight, parameters.getValue("flightDistance"), parameters.getValue("paramUnderD"), parameters.getValue("paramUnderDp"))

// Scales the flight distance by cos(30°)
fun adjustedFlightDistanceForCamera(flightDistance: Double): Double =
	flightDistance * sqrt(3.0) / 2.0
