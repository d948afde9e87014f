/*
 * Builds the tower calculator, which flies around the four faces of a structure between a Base and
 * a Top keypoint. The lambda reads both keypoints' camera attitudes, turns the string parameters
 * into doubles, asks the MatReferencesPoints functions for nine poses around the top and base, and
 * chains twenty steps into one Trajectory. Front and Back run from the top pose down to the base
 * pose, Right and Left from the base pose up to the top pose, so the path zigzags around the
 * structure. Each move from one face to the next runs at the keypoint's pitch through a pose 45
 * degrees past the face, at base or top level.
 */
package com.torbenor.libtrajectoryparser.calculators.trajectory_calculators

import com.torbenor.libphysics.AttitudeWithDistance
import com.torbenor.libphysics.withZeroPitch
import com.torbenor.libtrajectoryparser.FlightOptions
import com.torbenor.libtrajectoryparser.Keypoint
import com.torbenor.libtrajectoryparser.PictureParameter
import com.torbenor.libtrajectoryparser.Scan
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryCalculator
import com.torbenor.libtrajectoryparser.TrajectoryStep

/**
 * The defaults are strings, just like caller values, and are checked and parsed by
 * getMat4FacesHorizParameters; with the defaults, superpositionPct "40" gives
 * PictureParameter(0.4) and flightDistance "6" becomes the focus distance of the first step.
 */
fun mat4FacesHorizCalculator() =
    TrajectoryCalculator(
        id = "mat4FacesHoriz",
        name = "Tower - 4 scans",
        inspectionKinds = listOf("tower"),
        requiredKeypoints = listOf("Base", "Top"),
        defaultParameters = mapOf(
            "BaseDiameter" to "5",
            "TopDiameter" to "4",
            "flightDistance" to "6",
            "superpositionPct" to "40",
        ),
        emptyList(),
    ) { keypoints, parametersMap ->
        val base = getKeypoint("Base", keypoints)
        // getKeypoint takes the first keypoint whose name matches exactly, so later duplicates are
        // ignored; because both keypoints are read first, a missing keypoint is reported before
        // any bad parameter.
        val top = getKeypoint("Top", keypoints)

        // A missing, blank or non-numeric parameter throws here, before any pose or step is built.
        val analyzedParameters = getMat4FacesHorizParameters(parametersMap)

        // The percentage becomes a fraction, for example 40 gives 0.4 and 37.5 gives 0.375; no
        // range is checked, so 0 or values over 100 pass through unchanged.
        val pictureParameter = PictureParameter(analyzedParameters.getValue("superpositionPct") / 100)

        // The 0 degree poses for the Front face: the top pose is sized by TopDiameter and the base
        // pose by BaseDiameter.
        val topStart = topStart(top, analyzedParameters)
        val baseSafe = baseSafe(base, analyzedParameters)

        // Each face uses a base pose and a top pose at the same angle (0, 90, 180, 270); the poses
        // at 45, 135 and 225 serve only as waypoints between faces, where no pictures are taken.
        val baseSafe45Deg = baseSafe45Deg(base, analyzedParameters)
        val baseSafe90Deg = baseSafe90Deg(base, analyzedParameters)
        val topStart90Deg = topStart90Deg(top, analyzedParameters)
        val topStart135Deg = topStart135Deg(top, analyzedParameters)
        val topStart180Deg = topStart180Deg(top, analyzedParameters)
        val baseSafe180Deg = baseSafe180Deg(base, analyzedParameters)
        val baseSafe225Deg = baseSafe225Deg(base, analyzedParameters)
        val baseSafe270Deg = baseSafe270Deg(base, analyzedParameters)
        val topStart270Deg = topStart270Deg(top, analyzedParameters)

        // Order matters: every step starts exactly where the previous step ended. Only steps with
        // pictureParameter take photos; pitch changes at a corner and the moves between faces pass
        // null. The Scan label switches halfway through each move between faces. Only the first
        // step sets focusDistance, to flightDistance. The last step just returns Left's
        // top point to zero pitch without photos.
        listOf<TrajectoryStep>(
            TrajectoryStep(
                start = topStart,
                end = topStart.withPitch(top.pitchInDegrees),
                metadata = Scan("", "Front").toMap(),
                pictureParameter = null,
                flightOptions = FlightOptions(
                    focusDistance = analyzedParameters.getValue("flightDistance")
                ),
            ),
            TrajectoryStep(
                start = topStart.withPitch(top.pitchInDegrees),
                end = topStart.withZeroPitch(),
                metadata = Scan("", "Front").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = topStart.withZeroPitch(),
                end = baseSafe.withZeroPitch(),
                metadata = Scan("", "Front").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = baseSafe.withZeroPitch(),
                end = baseSafe.withPitch(base.pitchInDegrees),
                metadata = Scan("", "Front").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = baseSafe.withPitch(base.pitchInDegrees),
                end = baseSafe45Deg.withPitch(base.pitchInDegrees),
                metadata = Scan("", "Front").toMap(),
                pictureParameter = null,
            ),

            TrajectoryStep(
                start = baseSafe45Deg.withPitch(base.pitchInDegrees),
                end = baseSafe90Deg.withPitch(base.pitchInDegrees),
                metadata = Scan("", "Right").toMap(),
                pictureParameter = null,
            ),
            TrajectoryStep(
                start = baseSafe90Deg.withPitch(base.pitchInDegrees),
                end = baseSafe90Deg.withZeroPitch(),
                metadata = Scan("", "Right").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = baseSafe90Deg.withZeroPitch(),
                end = topStart90Deg.withZeroPitch(),
                metadata = Scan("", "Right").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = topStart90Deg.withZeroPitch(),
                end = topStart90Deg.withPitch(top.pitchInDegrees),
                metadata = Scan("", "Right").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = topStart90Deg.withPitch(top.pitchInDegrees),
                end = topStart135Deg.withPitch(top.pitchInDegrees),
                metadata = Scan("", "Right").toMap(),
                pictureParameter = null,
            ),

            TrajectoryStep(
                start = topStart135Deg.withPitch(top.pitchInDegrees),
                end = topStart180Deg.withPitch(top.pitchInDegrees),
                metadata = Scan("", "Back").toMap(),
                pictureParameter = null,
            ),
            TrajectoryStep(
                start = topStart180Deg.withPitch(top.pitchInDegrees),
                end = topStart180Deg.withZeroPitch(),
                metadata = Scan("", "Back").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = topStart180Deg.withZeroPitch(),
                end = baseSafe180Deg.withZeroPitch(),
                metadata = Scan("", "Back").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = baseSafe180Deg.withZeroPitch(),
                end = baseSafe180Deg.withPitch(base.pitchInDegrees),
                metadata = Scan("", "Back").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = baseSafe180Deg.withPitch(base.pitchInDegrees),
                end = baseSafe225Deg.withPitch(base.pitchInDegrees),
                metadata = Scan("", "Back").toMap(),
                pictureParameter = null,
            ),

            TrajectoryStep(
                start = baseSafe225Deg.withPitch(base.pitchInDegrees),
                end = baseSafe270Deg.withPitch(base.pitchInDegrees),
                metadata = Scan("", "Left").toMap(),
                pictureParameter = null,
            ),
            TrajectoryStep(
                start = baseSafe270Deg.withPitch(base.pitchInDegrees),
                end = baseSafe270Deg.withZeroPitch(),
                metadata = Scan("", "Left").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = baseSafe270Deg.withZeroPitch(),
                end = topStart270Deg.withZeroPitch(),
                metadata = Scan("", "Left").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = topStart270Deg.withZeroPitch(),
                end = topStart270Deg.withPitch(top.pitchInDegrees),
                metadata = Scan("", "Left").toMap(),
                pictureParameter = pictureParameter,
            ),
            TrajectoryStep(
                start = topStart270Deg.withPitch(top.pitchInDegrees),
                end = topStart270Deg.withZeroPitch(),
                metadata = Scan("", "Left").toMap(),
                pictureParameter = null,
            ),
        )
            .let { Trajectory(it) }
    }

/**
 * Returns the cameraAttitude of the first keypoint whose name matches, case-sensitive; throws
 * MissingKeypointError carrying the name when none matches, for example "Missing keypoint Top".
 */
private fun getKeypoint(name: String, keypoints: List<Keypoint>): AttitudeWithDistance =
    (keypoints.firstOrNull { it.name == name } ?: throw MissingKeypointError(name)).cameraAttitude()

private fun getMat4FacesHorizParameters(parameters: Map<String, String>): Map<String, Double> =
    listOf("flightDistance", "BaseDiameter", "TopDiameter", "superpositionPct")
        .filter { (!parameters.containsKey(it) || parameters[it].isNullOrBlank()) }
        .takeIf { it.isNotEmpty() }
        ?.joinToString()
        ?.run { throw MissingParameterError("Missing parameter(s): $this") }
        ?: mapOf(
            "flightDistance" to (parameters["flightDistance"]?.toDoubleOrNull()
                ?: throw IllegalArgumentException("Invalid value for flightDistance")),
            "BaseDiameter" to (parameters["BaseDiameter"]?.toDoubleOrNull()
                ?: throw IllegalArgumentException("Invalid value for BaseDiameter")),
            "TopDiameter" to (parameters["TopDiameter"]?.toDoubleOrNull()
                ?: throw IllegalArgumentException("Invalid value for TopDiameter")),
            "superpositionPct" to (parameters["superpositionPct"]?.toDoubleOrNull()
                ?: throw IllegalArgumentException("Invalid value for superpositionPct")),
        )
