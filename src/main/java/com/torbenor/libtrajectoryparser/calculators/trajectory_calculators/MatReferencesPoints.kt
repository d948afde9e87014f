package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libtrajectoryparser.CalculationLibrary
import com.torbenor.libtrajectoryparser.CalculatorItems

/**
 * Every reference point uses a SQUARE shape, zero takeoff distance and the shared flightDistance.
 * Only the start keypoint, the angle and the diameter vary. Top points pass TopDiameter as both
 * in-structure distances, so with the defaults of 4 versus 5 their offsets differ from the base
 * points.
 */
fun topStart(top: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = top,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 0.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("TopDiameter"),
        inStructureVerticalDistance = parameters.getValue("TopDiameter"),
    )

/**
 * Base end of the Front face at angle 0, paired with topStart for the downward vertical pass.
 */
fun baseSafe(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 0.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("BaseDiameter"),
        inStructureVerticalDistance = parameters.getValue("BaseDiameter"),
    )

/**
 * Corner between Front and Right at base level. It is used only as a transit point without photos.
 */
fun baseSafe45Deg(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 45.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("BaseDiameter"),
        inStructureVerticalDistance = parameters.getValue("BaseDiameter"),
    )

/**
 * Base start of the Right face, where the upward pass begins.
 */
fun baseSafe90Deg(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 90.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("BaseDiameter"),
        inStructureVerticalDistance = parameters.getValue("BaseDiameter"),
    )

/**
 * Top end of the Right face at 90 degrees, computed from the top keypoint and TopDiameter.
 */
fun topStart90Deg(top: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = top,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 90.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("TopDiameter"),
        inStructureVerticalDistance = parameters.getValue("TopDiameter"),
    )

/**
 * Corner between Right and Back at top level. It is a transit point only.
 */
fun topStart135Deg(top: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = top,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 135.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("TopDiameter"),
        inStructureVerticalDistance = parameters.getValue("TopDiameter"),
    )

/**
 * Top start of the Back face, flown downward to baseSafe180Deg.
 */
fun topStart180Deg(top: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = top,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 180.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("TopDiameter"),
        inStructureVerticalDistance = parameters.getValue("TopDiameter"),
    )

/**
 * Base end of the Back face at 180 degrees.
 */
fun baseSafe180Deg(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 180.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("BaseDiameter"),
        inStructureVerticalDistance = parameters.getValue("BaseDiameter"),
    )

/**
 * Corner between Back and Left at base level. It is a transit point only.
 */
fun baseSafe225Deg(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 225.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("BaseDiameter"),
        inStructureVerticalDistance = parameters.getValue("BaseDiameter"),
    )

/**
 * Base start of the Left face, where the final upward pass begins.
 */
fun baseSafe270Deg(base: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = base,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 270.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("BaseDiameter"),
        inStructureVerticalDistance = parameters.getValue("BaseDiameter"),
    )

/**
 * Top end of the Left face and of the whole trajectory.
 */
fun topStart270Deg(top: AttitudeWithDistance, parameters: Map<String, Double>): AttitudeWithDistance =
    CalculationLibrary.aroundHorizontalStructure(
        startingPoint = top,
        shape = CalculatorItems.StructureShape.SQUARE,
        angleInDegrees = 270.0,
        takeOffDistance = 0.0,
        flightDistance = parameters.getValue("flightDistance"),
        inStructureDistance = parameters.getValue("TopDiameter"),
        inStructureVerticalDistance = parameters.getValue("TopDiameter"),
    )
