/*
 * Describes trajectory steps. Each Step goes from one StepAttitudeContainer to another, and each
 * container holds a position attitude plus a yaw and a pitch. The yaw and pitch can each be an
 * attitude, a look-at, or a fixed Value. Numeric settings are Parameter objects that resolve
 * against a string map of input variables when get is called. Because the attitude interfaces are
 * sealed, a when-expression over them can be exhaustive.
 */
package com.torbenor.libtrajectoryparser

class CalculatorItems {
    interface Parameter {
        /**
         * Returns the parameter's numeric value, resolved against input variables keyed by name.
         */
        fun get(inputVars: Map<String, String>): Double
    }


    data class ValueParameter(val value: Double) : Parameter {
        override fun get(inputVars: Map<String, String>) = value
    }

    data class BooleanParameter(val value: Boolean) : Parameter {
        override fun get(inputVars: Map<String, String>): Double {
            // A true flag reads as 1.0 and a false flag reads as 0.0.
            return if (value) 1.0 else 0.0
        }
    }

    sealed interface AttitudeOrValue

    sealed interface Attitude : AttitudeOrValue

    /**
     * AngleAttitude does not extend Attitude, so it can fill yaw or pitch but not a position.
     */
    sealed interface AngleAttitude : AttitudeOrValue

    data class KeypointAttitude(val kpName: String) : Attitude

    data class ReferenceAttitude(val referenceName: String) : Attitude

    data class HorizontalAroundStructureAttitude(
        val structureSizeInMFront: Parameter,
        val structureSizeInMSide: Parameter,
        val startDist: Parameter,
        val positionDeg: Double,
        val flightDistance: Parameter,
        val shape: StructureShape,
        val name: String,
    ) : Attitude

    data class AroundCustomStructureAttitude(
        val baseStructureSizeInMFront: Parameter,
        val topStructureSizeInMFront: Parameter,
        val structureSizeInMFront: Parameter,
        val structureSizeInMSide: Parameter,
        val startDist: Parameter,
        val positionDeg: Double,
        val flightDistance: Parameter,
        val shape: StructureShape,
        val name: String,
        val base: String,
        val top: String,
    ) : Attitude

    data class LookAtAttitude(
        val position: Attitude,
    ) : AngleAttitude

    /**
     * The position must be an Attitude, while yaw and pitch accept any AttitudeOrValue.
     */
    data class StepAttitudeContainer(
        val position: Attitude,
        val yaw: AttitudeOrValue,
        val pitch: AttitudeOrValue,
    )

    data class Step(
        val from: StepAttitudeContainer,
        val to: StepAttitudeContainer,
        val takePictures: Boolean,
        val metadata: Map<String, String>,
        val options: Map<String, Parameter>,
        val superpositionPct: Parameter?,
    )

    data class UnderBladeADOAttitude(
        val d: Parameter,
        val dp: Parameter,
        val flightDistance: Parameter,
        val targetBase: String,
        val otherBase: String,
    ) : Attitude

    enum class StructureShape(val value: String) {
        SQUARE("square"), CIRCLE("circle");

        companion object {
            /**
             * Matching is exact and case-sensitive, so "Square" throws ParsingError.
             */
            fun fromString(string: String): StructureShape {
                return when (string) {
                    SQUARE.value -> SQUARE
                    CIRCLE.value -> CIRCLE
                    else -> throw ParsingError("Unknown shape: $string")
                }
            }
        }
    }

    open class InputVarParameter(val name: String) : Parameter {
        override fun get(inputVars: Map<String, String>): Double {
            val value = inputVars[name] ?: throw MissingInputVarError(name)
            return value.toDouble()
        }
    }

    class OppositeInputVarParameter(name: String) : InputVarParameter(name) {
        override fun get(inputVars: Map<String, String>): Double {
            // Negates the parent's result, so "12.5" yields -12.5. Missing or invalid input fails
            // in the same way as the parent.
            return -super.get(inputVars)
        }
    }

    /**
     * Can stand in for yaw or pitch but not for a position.
     */
    data class Value(val value: Double) : AttitudeOrValue
}
