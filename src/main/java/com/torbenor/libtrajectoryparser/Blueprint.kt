/*
 * Turns a JSON blueprint text into an immutable Blueprint that holds identity fields, declared
 * keypoint names, named reference positions, input variables with their default strings, and a
 * list of flight steps. parse reads the top-level keys and builds the input-variable map and
 * keypoint list first, because parsing references and steps checks names against them. Each step
 * has a from and a to container, each with a position attitude plus a yaw and a pitch, and these
 * dispatch on a "type" string. Numeric settings become Parameters, which hold a literal number, a
 * boolean, or a link to a declared input variable. Missing keys, unknown types and undeclared
 * names raise ParsingError.
 */
package com.torbenor.libtrajectoryparser

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.torbenor.libtrajectoryparser.CalculatorItems.AroundCustomStructureAttitude
import com.torbenor.libtrajectoryparser.CalculatorItems.Attitude
import com.torbenor.libtrajectoryparser.CalculatorItems.AttitudeOrValue
import com.torbenor.libtrajectoryparser.CalculatorItems.BooleanParameter
import com.torbenor.libtrajectoryparser.CalculatorItems.HorizontalAroundStructureAttitude
import com.torbenor.libtrajectoryparser.CalculatorItems.InputVarParameter
import com.torbenor.libtrajectoryparser.CalculatorItems.KeypointAttitude
import com.torbenor.libtrajectoryparser.CalculatorItems.LookAtAttitude
import com.torbenor.libtrajectoryparser.CalculatorItems.OppositeInputVarParameter
import com.torbenor.libtrajectoryparser.CalculatorItems.Parameter
import com.torbenor.libtrajectoryparser.CalculatorItems.ReferenceAttitude
import com.torbenor.libtrajectoryparser.CalculatorItems.Step
import com.torbenor.libtrajectoryparser.CalculatorItems.StepAttitudeContainer
import com.torbenor.libtrajectoryparser.CalculatorItems.StructureShape
import com.torbenor.libtrajectoryparser.CalculatorItems.UnderBladeADOAttitude
import com.torbenor.libtrajectoryparser.CalculatorItems.Value
import com.torbenor.libtrajectoryparser.CalculatorItems.ValueParameter

/**
 * Holds the parsed result. inputVars maps each variable name to its default as an unparsed string,
 * and references maps each reference name to the position it was declared with.
 */
data class Blueprint(val id: String,
                     val name: String,
                     val inspectionKinds: List<String>,
                     val keypoints: List<String>,
                     val references: Map<String, Attitude>,
                     val inputVars: Map<String, String>,
                     val steps: List<Step>) {

    /**
     * Prints one field per tab-indented line, and each nested value uses its own toString.
     */
    override fun toString(): String {
        return "Calculator(\n\tid=$id,\n\tname=$name,\n\tinspectionKinds=$inspectionKinds,\n\tkeypoints=$keypoints,\n\treferences=$references,\n\tinputVars=$inputVars,\n\tsteps=$steps\n)"
    }

    companion object {
        /**
         * Only the top-level structure is read here. All per-item validation happens in the
         * private helpers below, and the first failure stops the whole parse.
         */
        @Throws(ParsingError::class)
        fun parse(data: String): Blueprint {
            val parser = Parser.default()
            // The JSON root must be an object, or this cast fails with a cast exception rather
            // than a ParsingError.
            val resultParsed = parser.parse(data.byteInputStream()) as JsonObject

            val id = resultParsed.getStringOrThrow("id")
            val name = resultParsed.getStringOrThrow("name")
            // inspection_kinds and referencePositions are optional and default to empty.
            // inputVars, keyPoints and steps are required, even though they may be empty arrays.
            val inspectionKinds = resultParsed.array<String>("inspection_kinds") ?: listOf()
            val inputVars = resultParsed.getArrayOrThrow<JsonObject>("inputVars")
            val keypoints = resultParsed.getArrayOrThrow<JsonObject>("keyPoints")
            val references = resultParsed.array<JsonObject>("referencePositions") ?: listOf()
            val steps = resultParsed.getArrayOrThrow<JsonObject>("steps")

            // These two are built before references and steps because both parsers need them to
            // check getParameter links and keypoint names.
            val inputVarsMap = inputVars.parseInputVars()
            val keypointsMap = keypoints.parseKeypoints()
            return Blueprint(
                id = id,
                name = name,
                inspectionKinds = inspectionKinds.toList(),
                keypoints = keypointsMap,
                references = references.parseReferences(inputVarsMap, keypointsMap),
                inputVars = inputVarsMap,
                steps = steps.parseSteps(inputVarsMap, keypointsMap)
            )
        }

        /**
         * The error message includes the whole enclosing object, which can be long for large
         * blueprints.
         */
        private fun <T> JsonObject.getArrayOrThrow(key: String): JsonArray<T> =
            array<T>(key) ?: throw ParsingError("Missing $key in $this")

        private fun JsonObject.getStringOrThrow(key: String): String = string(key) ?: throw ParsingError(
            "Missing $key in $this")

        /**
         * Accepts JSON integers or decimals, so 90 and 90.0 both give 90.0. Any other type,
         * including the string "90", is rejected.
         */
        private fun JsonObject.getDoubleOrThrow(key: String): Double = when (val v = get(key)) {
            is Int -> v.toDouble()
            is Double -> v
            null -> throw ParsingError("Missing $key in $this")
            else -> throw ParsingError("Unknown type for key $key: $v")
        }

        private fun JsonObject.getObjOrThrow(key: String): JsonObject =
            obj(key) ?: throw ParsingError("Missing $key in $this")

        /**
         * Despite the name, an absent key gives null rather than an error. A present object must
         * have every value of type T, so {"a":"x","b":3} read as String throws on 3.
         */
        private inline fun <reified T> JsonObject.getMapOrThrow(key: String): Map<String, T>? =
            obj(key)?.map { (k, v) ->
                when (v) {
                    is T -> k to v
                    else -> throw ParsingError("Unrecognised type: $v (expected ${T::class})")
                }
            }?.toMap()

        /**
         * The literal form is a numeric string: "12.5" gives ValueParameter(12.5). A bare JSON
         * number such as 12.5 falls through to the last branch and throws. A missing key also
         * lands there, because get returns null.
         */
        private fun JsonObject.getParameter(key: String, inputVars: Map<String, String>): Parameter =
            when (val value = get(key)) {
                is String -> ValueParameter(value.toDoubleOrNull()
                    ?: throw ParsingError("Invalid number for key $key: $value"))
                is Boolean -> BooleanParameter(value)
                is JsonObject -> {
                    // The object form looks like {"type":"inputVar","value":"h"} and links the
                    // parameter to input variable h rather than to a fixed number.
                    val type = value.string("type")
                        ?: throw ParsingError("Missing type in $value")
                    val v = value.string("value")
                        ?: throw ParsingError("Missing value in $value")
                    // The variable is checked before the type, so an undeclared variable is
                    // reported even if the type is also invalid.
                    if (!inputVars.keys.contains(v)) {
                        throw ParsingError("input var $v doesn't exist")
                    }
                    when (type) {
                        "inputVar" -> InputVarParameter(v)
                        "inputVarOpposite" -> OppositeInputVarParameter(v)
                        else -> throw ParsingError("Unknown parameter type: $type")
                    }
                }
                else -> throw ParsingError("Unrecognized parameter $value")
            }

        /**
         * Defaults stay strings here. A later entry with the same name overwrites an earlier one.
         */
        private fun JsonArray<JsonObject>.parseInputVars(): Map<String, String> {
            val newMap: MutableMap<String, String> = mutableMapOf()
            forEach {
                val name = it.string("name")
                val default = it.string("default")
                if (name == null || default == null) {
                    throw ParsingError("Couldn't parse inputVar: $it")
                }
                newMap[name] = default
            }
            return newMap
        }

        /**
         * Keeps declaration order and any duplicates. Every entry must have a name and the type
         * "keypoint".
         */
        private fun JsonArray<JsonObject>.parseKeypoints(): List<String> {
            return map {
                val name = it.string("name")
                if (name == null) {
                    throw ParsingError("Couldn't parse inputVar: $it")
                }
                val type = it.string("type")
                if (type != "keypoint") {
                    throw ParsingError("Unknown keypoint type: $type")
                }
                name
            }
        }

        private fun JsonObject.parseOptions(inputVars: Map<String, String>): Map<String, Parameter> {
            // A missing "options" key, or one that is not an object, gives an empty map. Otherwise
            // every key inside is parsed with getParameter, so each value must be a valid
            // parameter.
            return when (val options: JsonObject? = this["options"] as? JsonObject) {
                is JsonObject -> options.keys.map {
                    it to options.getParameter(it, inputVars)
                }.toMap()
                else -> mapOf()
            }
        }


        /**
         * Each entry needs a name and a position object. A repeated name overwrites the earlier
         * attitude.
         */
        private fun List<JsonObject>.parseReferences(inputVars: Map<String, String>,
                                                     keypoints: List<String>): Map<String, Attitude> {
            val newMap = mutableMapOf<String, Attitude>()
            forEach {
                val name = it.getStringOrThrow("name")
                val positionAttitude = it.getObjOrThrow("position")
                newMap[name] = parseAttitude(positionAttitude, inputVars, keypoints)
            }
            return newMap
        }

        /**
         * Steps keep their array order. Each needs takePictures, from and to, while metadata and
         * options are optional.
         */
        private fun JsonArray<JsonObject>.parseSteps(inputVars: Map<String, String>,
                                                     keypoints: List<String>): List<Step> {
            return map {
                val takePictures = it.boolean("takePictures")
                    ?: throw ParsingError("missing \"takePicture\" key")
                val mapping = it.getMapOrThrow<String>("metadata") ?: mapOf()
                val options = it.parseOptions(inputVars)
                // superpositionPct is read only when pictures are taken. When takePictures is true
                // the key is required, and when it is false the key is ignored.
                val superposition =
                    if (takePictures) it.getParameter("superpositionPct", inputVars) else null

                val start = it.getObjOrThrow("from")
                val end = it.getObjOrThrow("to")

                Step(
                    from = parseStepAttitudeContainer(start, inputVars, keypoints),
                    to = parseStepAttitudeContainer(end, inputVars, keypoints),
                    takePictures = takePictures,
                    metadata = mapping,
                    options = options,
                    superpositionPct = superposition
                )
            }
        }


        /**
         * The position must be a plain attitude, while yaw and pitch may also be a fixed "value"
         * or a "lookAt".
         */
        private fun parseStepAttitudeContainer(obj: JsonObject,
                                               inputVars: Map<String, String>,
                                               keypoints: List<String>): StepAttitudeContainer {
            val start_position = obj.getObjOrThrow("position")
            val yaw = obj.getObjOrThrow("yaw")
            val pitch = obj.getObjOrThrow("pitch")
            return StepAttitudeContainer(
                position = parseAttitude(start_position, inputVars, keypoints),
                yaw = parseAttitudeOrValue(yaw, inputVars, keypoints),
                pitch = parseAttitudeOrValue(pitch, inputVars, keypoints)
            )
        }


        private fun parseAttitude(obj: JsonObject,
                                  inputVars: Map<String, String>,
                                  keypoints: List<String>): Attitude {
            // "flightDistance" is the horizontal distance to the structure and "startDist" the
            // start distance along its axis.
            val type = obj.getStringOrThrow("type")
            // Dispatches on the type string. positionDeg is always a raw number, so unlike the
            // size and distance fields it cannot be linked to an input variable.
            return when (type) {
                "reference" -> ReferenceAttitude(
                    referenceName = obj.getStringOrThrow("name")
                )
                "horizontalAroundStructure" -> HorizontalAroundStructureAttitude(
                    structureSizeInMFront = obj.getParameter("structureSizeInMFront", inputVars),
                    structureSizeInMSide = obj.getParameter("structureSizeInMSide", inputVars),
                    flightDistance = obj.getParameter("flightDistance", inputVars),
                    startDist = obj.getParameter("startDist", inputVars),
                    positionDeg = obj.getDoubleOrThrow("positionDeg"),
                    shape = StructureShape.fromString(obj.getStringOrThrow("shape")),
                    name = obj.getStringOrThrow("name")
                )
                "underBladeAdo1" -> {
                    // d, dp and the flight distance are parameters, while the two bases are
                    // keypoint names.
                    val d = obj.getParameter("d", inputVars)
                    val dp = obj.getParameter("dp", inputVars)
                    val heightUnderKeypoint = obj.getParameter("flightDistance", inputVars)
                    val target = obj.getStringOrThrow("targetBase")
                    val other = obj.getStringOrThrow("otherBase")
                    // Both bases must be declared keypoints.
                    if (!keypoints.contains(target)) throw ParsingError("Keypoint $target unknown")
                    if (!keypoints.contains(other)) throw ParsingError("Keypoint $other unknown")
                    UnderBladeADOAttitude(
                        d = d,
                        dp = dp,
                        flightDistance = heightUnderKeypoint,
                        targetBase = target,
                        otherBase = other
                    )
                }
                "keypoint" -> {
                    // A name that is not a declared keypoint is rejected.
                    val name = obj.getStringOrThrow("name")
                    if (!keypoints.contains(name)) {
                        throw ParsingError("Keypoint $name unknown")
                    }
                    KeypointAttitude(name)
                }
                "aroundCustomStructure" -> {
                    // Reads the base and top front sizes along with the general front and side
                    // sizes, and all of them may be linked to input variables.
                    val baseStructureSizeInMFront = obj.getParameter("baseStructureSizeInMFront",
                        inputVars)
                    val topStructureSizeInMFront = obj.getParameter("topStructureSizeInMFront",
                        inputVars)
                    val structureSizeInMFront = obj.getParameter("structureSizeInMFront", inputVars)
                    val structureSizeInMSide = obj.getParameter("structureSizeInMSide", inputVars)
                    val startDistance = obj.getParameter("startDist", inputVars)
                    val positionDeg = obj.getDoubleOrThrow("positionDeg")
                    val distanceHorizontal = obj.getParameter("flightDistance", inputVars)
                    val shape = StructureShape.fromString(obj.getStringOrThrow("shape"))
                    // "name" is the origin; "base" and "top" set the structure axis.
                    val name = obj.getStringOrThrow("name")
                    val base = obj.getStringOrThrow("base")
                    val top = obj.getStringOrThrow("top")
                    // Origin, base and top must be declared keypoints.
                    if (!keypoints.contains(name)) throw ParsingError("Keypoint $name unknown")
                    if (!keypoints.contains(base)) throw ParsingError("Keypoint $base unknown")
                    if (!keypoints.contains(top)) throw ParsingError("Keypoint $top unknown")
                    AroundCustomStructureAttitude(
                        baseStructureSizeInMFront = baseStructureSizeInMFront,
                        topStructureSizeInMFront = topStructureSizeInMFront,
                        structureSizeInMFront = structureSizeInMFront,
                        structureSizeInMSide = structureSizeInMSide,
                        startDist = startDistance,
                        positionDeg = positionDeg,
                        flightDistance = distanceHorizontal,
                        shape = shape,
                        name = name,
                        base = base,
                        top = top
                    )
                }
                else -> throw ParsingError("Unrecognised type: $type")
            }
        }

        /**
         * The nested "position" goes through parseAttitude, so a lookAt cannot wrap another lookAt
         * or a value.
         */
        private fun parseLookAtAttitude(obj: JsonObject,
                                        inputVars: Map<String, String>,
                                        keypoints: List<String>): LookAtAttitude {
            val position = obj.getObjOrThrow("position")
            return LookAtAttitude(
                position = parseAttitude(position, inputVars, keypoints)
            )
        }

        /**
         * Adds "value" and "lookAt" to the attitude types. Any other type goes to parseAttitude,
         * which throws ParsingError if it is unknown.
         */
        private fun parseAttitudeOrValue(obj: JsonObject,
                                         inputVars: Map<String, String>,
                                         keypoints: List<String>): AttitudeOrValue {
            val type = obj.getStringOrThrow("type")
            return when (type) {
                "value" -> {
                    val value = obj.getStringOrThrow("val")
                    Value(
                        value.toDouble()
                    )
                }
                "lookAt" -> parseLookAtAttitude(obj, inputVars, keypoints)
                else -> parseAttitude(obj, inputVars, keypoints)
            }
        }
    }
}
