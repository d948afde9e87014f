/*
 * Computes the reference poses that the four-face tower trajectory flies between. Each function
 * calls CalculationLibrary.aroundHorizontalStructure with a square shape, startDist 0 and the
 * shared flightDistance, and differs only in the origin keypoint, the angle and which diameter
 * sizes both sides of the square. Top poses use TopDiameter and base poses use BaseDiameter, so
 * the two levels can have different widths. The map must already hold the parsed keys, because
 * getValue throws NoSuchElementException for an absent key.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libtrajectoryparser.CalculationLibrary
import com.torbenor.libtrajectoryparser.CalculatorItems

/**
 * The trajectory's first step starts at this pose, and the Front face begins from here.
 */
fun topStart(top: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = top,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 0.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("TopDiameter"),
        structureSizeSide = parameters.getValue("TopDiameter"),
    )

/**
 * The Front face ends at this pose, where the camera turns to the base pitch before the first
 * corner.
 */
fun baseSafe(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 0.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("BaseDiameter"),
        structureSizeSide = parameters.getValue("BaseDiameter"),
    )

/**
 * A waypoint for the Front to Right corner only; the Scan label changes from Front to Right at
 * this pose.
 */
fun baseSafe45Deg(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 45.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("BaseDiameter"),
        structureSizeSide = parameters.getValue("BaseDiameter"),
    )

/**
 * The Right face begins at this base pose and climbs to topStart90Deg.
 */
fun baseSafe90Deg(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 90.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("BaseDiameter"),
        structureSizeSide = parameters.getValue("BaseDiameter"),
    )

/**
 * The Right face ends at this pose before the top-level corner move.
 */
fun topStart90Deg(top: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = top,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 90.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("TopDiameter"),
        structureSizeSide = parameters.getValue("TopDiameter"),
    )

/**
 * A waypoint for the Right to Back corner at top level; the Scan label changes to Back here.
 */
fun topStart135Deg(top: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = top,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 135.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("TopDiameter"),
        structureSizeSide = parameters.getValue("TopDiameter"),
    )

/**
 * The Back face begins at this pose and descends to baseSafe180Deg.
 */
fun topStart180Deg(top: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = top,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 180.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("TopDiameter"),
        structureSizeSide = parameters.getValue("TopDiameter"),
    )

/**
 * The Back face ends at this pose before the base-level corner move.
 */
fun baseSafe180Deg(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 180.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("BaseDiameter"),
        structureSizeSide = parameters.getValue("BaseDiameter"),
    )

/**
 * A waypoint for the Back to Left corner at base level; the Scan label changes to Left here.
 */
fun baseSafe225Deg(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 225.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("BaseDiameter"),
        structureSizeSide = parameters.getValue("BaseDiameter"),
    )

/**
 * The Left face begins at this base pose and climbs to topStart270Deg.
 */
fun baseSafe270Deg(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 270.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("BaseDiameter"),
        structureSizeSide = parameters.getValue("BaseDiameter"),
    )

/**
 * The Left face ends at this pose, and the last step resets the pitch to zero here without taking
 * pictures.
 */
fun topStart270Deg(top: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        origin = top,
        shape = CalculatorItems.StructureShape.SQUARE,
        positionDeg = 270.0,
        startDist = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        structureSizeFront = parameters.getValue("TopDiameter"),
        structureSizeSide = parameters.getValue("TopDiameter"),
    )
