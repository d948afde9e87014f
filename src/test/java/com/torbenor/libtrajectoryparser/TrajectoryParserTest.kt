/*
 * Checks the trajectory calculators on the sample keypoints and parameters in the examples folder:
 * the command-line entry point, each built-in calculator run with its defaults, error reports for
 * missing input, and a calculator built from a JSON blueprint. Paths are summed up by step and
 * picture counts and by naming the sample keypoint nearest each path's ends. A change in geometry
 * therefore shows as a changed name or distance. Each path must also be continuous, carry the
 * right picture overlap and scan metadata, and set a focus distance on exactly one step.
 */
package com.torbenor.libtrajectoryparser

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libphysics.norm
import com.torbenor.libtrajectoryparser.calculators.trajectory_calculators.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import kotlin.math.sqrt

class TrajectoryParserTest {
    /**
     * JUnit 4 makes a new instance per test, so each test parses the file again. The path is
     * relative to the working directory, which must be the module root.
     */
    private val keypoints = parseKeypoints(File("examples/keypoints.json").readText())

    /**
     * Runs main as the command-line tool would and returns what it printed. System.out is restored
     * in finally, so a throwing main does not leave later output captured.
     */
    private fun runTool(vararg args: String): String {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out))
        try { main(arrayOf(*args)) } finally { System.setOut(stdout) }
        return out.toString()
    }

    // Nearest sample keypoint (camera position) and its distance, e.g. "HubLeft@3.0"
    private fun near(a: AttitudeWithDistance) = keypoints.map { it.name to it.cameraAttitude().dist(a) }
        .minBy { it.second }.let { "${it.first}@%.1f".format(it.second) }

    @Test
    fun toolPrintsTrajectoryOfSampleFiles() {
        // The third argument picks a calculator by ID. The output is a header line followed by the
        // trajectory as JSON.
        val out = runTool("examples/keypoints.json", "examples/parameters.json", "3blades").lines()
        assertEquals("Computing trajectory with 3blades", out[0])
        // Klaxon parses every line after the header as one JSON object.
        val json = Parser.default().parse(StringBuilder(out.drop(1).joinToString("\n"))) as JsonObject
        val attitudes = json.array<JsonObject>("attitudes")!!
        // 43 is one more than the 42 steps the next test expects from 3blades.
        assertEquals(43, attitudes.size)
        // Starts 7 m (flightDistance) in front of the top blade's surface, at the HubTop keypoint's altitude
        assertEquals(105.0, attitudes[0].double("altitude")!!, 0.01)
        assertEquals(0.0, attitudes[0].double("yaw")!!, 0.01)

        // An unknown ID prints a single error line and nothing else, not even the header.
        assertEquals("Error: no calculator with ID bogus\n", runTool("examples/keypoints.json", "examples/parameters.json", "bogus"))
    }

    @Test
    fun everyCalculatorComputesFromItsDefaults() {
        // steps, picture steps, where the first step starts and the last one ends
        val expected = mapOf(
            "3blades" to "42 21 HubTop@3.0 HubRight@3.0", "leftRightFull" to "27 14 HubLeft@3.0 HubRight@3.0",
            "leftBladeBack" to "9 2 HubLeft@3.0 TipLeft@3.2", "leftBladeFull" to "15 7 HubLeft@3.0 HubLeft@6.7",
            "leftBladeLE" to "1 1 HubLeft@3.0 TipLeft@3.2", "leftBladeTop" to "6 2 HubLeft@3.0 TipLeft@3.2",
            "leftBladeUnder" to "6 2 TipLeft@3.2 HubLeft@6.7", "mat4FacesHoriz" to "20 12 Top@4.0 Top@14.4",
            "rightBladeBack" to "9 2 HubRight@3.0 TipRight@3.2", "rightBladeFull" to "15 7 HubRight@3.0 HubRight@6.7",
            "rightBladeLE" to "1 1 HubRight@3.0 TipRight@3.2", "rightBladeTop" to "6 2 HubRight@3.0 TipRight@3.2",
            "rightBladeUnder" to "6 2 TipRight@3.2 HubRight@6.7", "topBladeBack" to "11 2 TipTop@3.2 HubTop@7.6",
            "topBladeFull" to "15 7 HubTop@3.0 HubTop@7.6", "topBladeLE" to "1 1 HubTop@3.0 TipTop@3.2",
            "topBladeLeft" to "6 2 TipTop@3.2 HubTop@7.6", "topBladeRight" to "6 2 TipTop@3.2 HubTop@7.6",
            "twoPts" to "1 1 pt1@0.0 pt2@0.0", "3blades4pts" to "42 21 HubTop@3.0 HubRight@3.0",
        )
        val calculators = listOf(threeBladesCalculator(), leftRightFullBladesCalculator(), leftBladeTECalculator(),
            leftBladeFullCalculator(), leftBladeLECalculator(), leftBladeSSCalculator(), leftBladePSCalculator(),
            mat4FacesHorizCalculator(), rightBladeTECalculator(), rightBladeFullCalculator(), rightBladeLECalculator(),
            rightBladePSCalculator(), rightBladeSSCalculator(), topBladeTECalculator(), topBladeFullCalculator(),
            topBladeLECalculator(), topBladePSCalculator(), topBladeSSCalculator(), twoPointsCalculator(),
            threeBladesCalculator4pts())
        // Compared as sets, so the order of the calculator list need not follow the map, but every
        // ID needs an entry and every entry a calculator.
        assertEquals(expected.keys, calculators.map { it.id }.toSet())
        for (calculator in calculators) {
            // Each calculator runs on its own defaultParameters, so these counts change when a
            // default changes.
            val steps = calculator.computeTrajectory(keypoints, calculator.defaultParameters).steps
            val pictures = steps.filter { it.shouldTakePicture() }
            // The calculator ID is the failure message. The actual summary is built in the same
            // form as the map entry, so the two compare as strings.
            assertEquals(calculator.id, expected[calculator.id],
                "${steps.size} ${pictures.size} ${near(steps.first().start)} ${near(steps.last().end)}")
            // One connected path: each step starts on the attitude where the previous one ended
            steps.zipWithNext().forEach { (a, b) ->
                assertTrue(calculator.id, a.end.dist(b.start) < 0.01 && (a.end.front() - b.start.front()).norm() < 1e-6)
            }
            // superpositionPct is a percentage, so 40 gives 0.4. getValue throws if a calculator's
            // defaults lack it.
            val overlap = calculator.defaultParameters.getValue("superpositionPct").toDouble() / 100
            // 3blades4pts photographs under the blades (steps 26, 27, 29 and 30) with its own overlap
            val under = calculator.defaultParameters["superpositionUnderPct"]?.toDouble()?.div(100)
            // Only picture steps are checked. Indices 26, 27, 29 and 30 expect the under-blade
            // overlap only when under is set.
            steps.forEachIndexed { i, step -> if (step.shouldTakePicture()) assertEquals(calculator.id,
                PictureParameter(if (under != null && i in listOf(26, 27, 29, 30)) under else overlap), step.pictureParameter) }
            // For calculators with scans, each step's metadata must be one of the scan maps, and
            // each scan must appear on some step.
            if (calculator.scans.isNotEmpty()) {
                assertEquals(calculator.id, calculator.scans.map { it.toMap() }.toSet(), steps.map { it.metadata }.toSet())
            }
            // Only the first leg focuses, at the flight distance
            assertEquals(calculator.id, listOf(calculator.defaultParameters["flightDistance"]?.toDouble() ?: 7.0),
                steps.mapNotNull { it.flightOptions.focusDistance })
        }
    }

    @Test
    fun wrongInputIsReported() {
        // The defaults are a Map, so the minus and plus below build new maps and leave the
        // defaults as they are.
        val defaults = leftBladeFullCalculator().defaultParameters
        val missingKeypoint = assertThrows(MissingKeypointError::class.java) {
            // leftBladeFull needs TipLeft, so dropping it fails, with the keypoint's name in the
            // message.
            leftBladeFullCalculator().computeTrajectory(keypoints.filter { it.name != "TipLeft" }, defaults)
        }
        assertEquals("Missing keypoint TipLeft", missingKeypoint.message)
        val missingParameter = assertThrows(MissingParameterError::class.java) {
            // A removed flightDistance and a blank hubMargin are reported together in one message,
            // so a blank value counts as missing.
            leftBladeFullCalculator().computeTrajectory(keypoints, defaults - "flightDistance" + ("hubMargin" to " "))
        }
        assertEquals("Missing parameter(s): flightDistance, hubMargin", missingParameter.message)
    }

    @Test
    fun blueprintComputesItsSteps() {
        // Three keypoints, two input variables with defaults, three reference positions of
        // different types and two steps. Values are mostly strings, and a value of type inputVar
        // takes an input variable's value instead.
        val json = """{"id": "bp", "name": "Blueprint", "inspection_kinds": ["blades"],
            "inputVars": [{"name": "dist", "default": "7"}, {"name": "pct", "default": "40"}],
            "keyPoints": [{"name": "HubLeft", "type": "keypoint"}, {"name": "TipLeft", "type": "keypoint"}, {"name": "HubRight", "type": "keypoint"}],
            "referencePositions": [
              {"name": "le", "position": {"type": "aroundCustomStructure", "name": "TipLeft", "base": "HubLeft", "top": "TipLeft",
                "shape": "square", "positionDeg": 0, "startDist": "1", "flightDistance": {"type": "inputVar", "value": "dist"},
                "baseStructureSizeInMFront": "2", "topStructureSizeInMFront": "2", "structureSizeInMFront": "2", "structureSizeInMSide": "1.5"}},
              {"name": "side", "position": {"type": "horizontalAroundStructure", "name": "HubLeft", "shape": "circle", "positionDeg": 90,
                "startDist": "0", "flightDistance": "7", "structureSizeInMFront": "2", "structureSizeInMSide": "2"}},
              {"name": "under", "position": {"type": "underBladeAdo1", "targetBase": "HubLeft", "otherBase": "HubRight", "d": "10", "dp": "4", "flightDistance": "7"}}],
            "steps": [
              {"takePictures": true, "superpositionPct": {"type": "inputVar", "value": "pct"}, "metadata": {"blade": "Left", "sideName": "LE"},
               "options": {"focusDistance": {"type": "inputVar", "value": "dist"}, "maintainPitch": true},
               "from": {"position": {"type": "reference", "name": "le"}, "yaw": {"type": "reference", "name": "le"}, "pitch": {"type": "value", "val": "-10"}},
               "to": {"position": {"type": "keypoint", "name": "TipLeft"}, "yaw": {"type": "lookAt", "position": {"type": "keypoint", "name": "HubLeft"}},
                      "pitch": {"type": "keypoint", "name": "TipLeft"}}},
              {"takePictures": false,
               "from": {"position": {"type": "reference", "name": "side"}, "yaw": {"type": "reference", "name": "side"}, "pitch": {"type": "value", "val": "0"}},
               "to": {"position": {"type": "reference", "name": "under"}, "yaw": {"type": "value", "val": "0"}, "pitch": {"type": "value", "val": "0"}}}]}"""
        // A reference built on a keypoint that the blueprint does not declare is refused.
        assertThrows(ParsingError::class.java) { Blueprint.parse(json.replace("\"otherBase\": \"HubRight\"", "\"otherBase\": \"HubTop\"")) }
        val blueprint = Blueprint.parse(json)
        // The calculator built from the blueprint gets its defaults from inputVars: pct 40 and
        // dist 7 show up below as overlap 0.4 and focus 7.0.
        val calculator = TrajectoryCalculator.fromBlueprint(blueprint)
        // Only the first step has metadata, so there is exactly one scan.
        assertEquals(listOf(Scan("Left", "LE")), calculator.scans)
        val (scan, move) = calculator.computeTrajectory(keypoints, calculator.defaultParameters).steps
        // The reference around the left blade's tip is the same point as leftBladeLE's end
        val leEnd = leftBladeLECalculator().let { it.computeTrajectory(keypoints, it.defaultParameters) }.steps[0].end
        // The reference position is compared to leftBladeLE's end within 1 cm.
        assertTrue(scan.start.dist(leEnd) < 0.01)
        // The start pitch is the fixed value −10, while position and yaw come from the reference.
        assertEquals(-10.0, scan.start.pitchInDegrees, 1e-6)
        val tipLeft = keypoints.first { it.name == "TipLeft" }.cameraAttitude()
        // A to position of type keypoint ends on that keypoint's camera attitude, including its
        // front obstacle distance.
        assertTrue(scan.end.dist(tipLeft) < 0.01)
        assertEquals(tipLeft.frontObstacleDistance, scan.end.frontObstacleDistance, 1e-9)
        // TipLeft looks up-right towards the hub
        assertTrue(scan.end.yawInDegrees in 0.0..90.0)
        // The pct default of 40, reached through inputVar, gives an overlap of 0.4.
        assertEquals(PictureParameter(0.4), scan.pictureParameter)
        // maintainPitch is true, and the focus is the dist default, 7.
        assertEquals(FlightOptions(true, 7.0), scan.flightOptions)
        assertEquals(mapOf("blade" to "Left", "sideName" to "LE"), scan.metadata)
        // 8 m east of the blade's centre (1 m behind the surface that HubLeft sees from 10 m), facing west
        assertEquals(sqrt(11.0 * 11 + 8 * 8), keypoints.first { it.name == "HubLeft" }.cameraAttitude().dist(move.start), 0.01)
        // Yaw −90 faces west, back toward the centre from the east side.
        assertEquals(-90.0, move.start.yawInDegrees, 0.01)
        // takePictures false leaves the step without a picture parameter.
        assertEquals(null, move.pictureParameter)
        // The end's front obstacle distance matches the under reference's flightDistance of 7.
        assertEquals(7.0, move.end.frontObstacleDistance, 0.0)
        // BlueprintCalculator runs the blueprint directly on its inputVars and gives the same two
        // steps.
        assertEquals(BlueprintCalculator.computeTrajectory(blueprint, blueprint.inputVars, keypoints).steps.size, 2)
    }
}
