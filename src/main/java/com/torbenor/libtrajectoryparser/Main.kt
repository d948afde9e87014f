/*
 * Runs the command-line tool, which reads a keypoints file and a parameters file (or standard
 * input for "-"), parses them with Klaxon into Keypoint objects and a string map, picks a
 * trajectory calculator by its ID and prints the result as pretty JSON. main requires exactly
 * three arguments. Both inputs are read and parsed before the ID is checked, so a bad ID is
 * reported only after parsing succeeds.
 */
package com.torbenor.libtrajectoryparser

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import com.beust.klaxon.Parser
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftBladeFullCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftBladeLECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftBladePSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftBladeSSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftBladeTECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.leftRightFullBladesCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.rightBladeFullCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.rightBladeLECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.rightBladePSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.rightBladeSSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.rightBladeTECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladeFullCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladeLECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladePSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladeSSCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.topBladeTECalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.threeBladesCalculator
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.threeBladesCalculator4pts
import java.io.ByteArrayInputStream
import java.io.File
import kotlin.system.exitProcess

fun printHelp() {
    System.err.println(
        "Usage: TrajectoryParser <keypoints.json> <parameters.json> <calculatorId>"
    )
}

// "-" reads the whole standard input
fun readFile(path: String): String = when (path) {
    "-" -> System.`in`.readBytes().toString(Charsets.UTF_8)
    else -> File(path).readText()
}

/**
 * Klaxon fills each array element into the Keypoint constructor by parameter name, and the !!
 * throws if parseArray returns null instead of a list.
 */
fun parseKeypoints(keypointsString: String): List<Keypoint> {
    val klaxon = Klaxon()
    val parsed = klaxon.parseArray<Keypoint>(keypointsString)!!
    return parsed
}

/**
 * A top level that is not a JSON object fails the cast with ClassCastException. Each value goes
 * through json.string, and a null result throws naming the key; for {"a":"1","b":null} the message
 * is "Couldn't parse parameter b".
 */
fun parseParameters(parmetersStr: String): Map<String, String> {
    val parser: Parser = Parser.default()
    val inputStream = ByteArrayInputStream(parmetersStr.toByteArray(Charsets.UTF_8))
    val json = parser.parse(inputStream) as JsonObject
    return json.keys.associate {
        val value = json.string(it)
            ?: throw Exception("Couldn't parse parameter $it")

        it to value
    }
}

fun main(args: Array<String>) {
    if (args.size != 3) {
        System.err.println("Error: expected 3 arguments (${args.size} received)")
        printHelp()
        exitProcess(1)
    }

    // If both arguments are "-", the first read consumes all of standard input, so the second
    // finds nothing left.
    val keypointsString = readFile(args[0])
    val parametersString = readFile(args[1])

    val keypoints = parseKeypoints(keypointsString)
    val parameters = parseParameters(parametersString)

    // Each branch builds a new calculator and takes its computeTrajectory function value, so the
    // side chosen is fixed here, such as "topBladeLeft" to PS and "rightBladeUnder" to SS.
    val trajectoryCalculator = when (val name = args[2]) {
        "topBladeBack" -> topBladeTECalculator().computeTrajectory
        "topBladeFull" -> topBladeFullCalculator().computeTrajectory
        "topBladeLeft" -> topBladePSCalculator().computeTrajectory
        "leftBladeLE" -> leftBladeLECalculator().computeTrajectory
        "leftRightFull" -> leftRightFullBladesCalculator().computeTrajectory
        "topBladeRight" -> topBladeSSCalculator().computeTrajectory
        "topBladeLE" -> topBladeLECalculator().computeTrajectory
        "leftBladeUnder" -> leftBladePSCalculator().computeTrajectory
        "3blades" -> threeBladesCalculator().computeTrajectory
        "leftBladeTop" -> leftBladeSSCalculator().computeTrajectory
        "3blades4pts" -> threeBladesCalculator4pts().computeTrajectory
        "leftBladeBack" -> leftBladeTECalculator().computeTrajectory
        "leftBladeFull" -> leftBladeFullCalculator().computeTrajectory
        "rightBladeUnder" -> rightBladeSSCalculator().computeTrajectory
        "rightBladeBack" -> rightBladeTECalculator().computeTrajectory
        "rightBladeFull" -> rightBladeFullCalculator().computeTrajectory
        "rightBladeTop" -> rightBladePSCalculator().computeTrajectory
        "rightBladeLE" -> rightBladeLECalculator().computeTrajectory
        else -> {
            // This path prints to standard output and returns normally, so the exit status stays
            // 0.
            println("Error: no calculator with ID $name")
            return
        }
    }

    val trajectory = trajectoryCalculator(keypoints, parameters)

    // This line precedes the JSON on standard output, so a reader parsing the output must skip it.
    println("Computing trajectory with ${args[2]}")

    val json = JsonObject(trajectory.toJson()).toJsonString(prettyPrint = true)
    println(json)
}
