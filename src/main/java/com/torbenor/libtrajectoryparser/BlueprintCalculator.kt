/*
 * Turns a blueprint, its input parameters and its keypoints into a Trajectory. computeTrajectory
 * first fills a name-to-attitude map with every keypoint's camera attitude. It then resolves each
 * blueprint reference in turn into that same map, and finally builds one TrajectoryStep per
 * blueprint step. Every attitude item goes through computeAttitude to a keypoint lookup, a map
 * lookup or a CalculationLibrary geometry call, with numeric parameters resolved against the input
 * map. References are resolved one by one into the shared map, so a reference can only use
 * keypoints and references added before it.
 */
package com.torbenor.libtrajectoryparser

import com.torbenor.libphysics.AttitudeWithDistance

object BlueprintCalculator {

    fun computeTrajectory(calculator: Blueprint, inputParameters: Map<String, String>, keypoints: List<Keypoint>): Trajectory{
        // Shared lookup table for named attitudes; a reference with the same name as a keypoint
        // replaces that keypoint's entry.
        val referenceMap = mutableMapOf<String, AttitudeWithDistance>()
        keypoints.forEach{keypoint ->
            referenceMap[keypoint.name] = keypoint.cameraAttitude()
        }
        // References are computed in the blueprint's iteration order, and each result is stored
        // before the next one is computed, so a reference may name earlier ones. Naming a later
        // one makes references.getValue throw NoSuchElementException.
        calculator.references.forEach{(name, reference) ->
            referenceMap[name] = computeAttitude(reference, inputParameters, keypoints, referenceMap)
        }
        // Steps only read the finished map, so no step affects another, and the Trajectory keeps
        // them in blueprint order.
        val trajectorySteps = calculator.steps.map {step ->
            computeStep(step, inputParameters, keypoints, referenceMap)
        }

        return Trajectory(trajectorySteps)
    }

    private fun computeStep(step: CalculatorItems.Step, inputVars: Map<String, String>, keypoints: List<Keypoint>, references: Map<String, AttitudeWithDistance>): TrajectoryStep{
        val from = computeAttitudeFromContainer(step.from, inputVars, keypoints, references)
        val to = computeAttitudeFromContainer(step.to, inputVars, keypoints, references)
        val focusDistance = step.options["focusDistance"]?.get(inputVars)
        // Only an option that resolves to exactly 1.0 turns pitch keeping on; a missing option
        // gives null, which compares false.
        val maintainPitch = step.options["maintainPitch"]?.get(inputVars) == 1.0
        val flightOptions = FlightOptions(maintainPitch, focusDistance)
        // Superposition is required only when the step takes pictures and is given in percent, so
        // 60 becomes 0.6; if it is missing, MissingParameter is thrown.
        val pictureParameter = if(step.takePictures) {
            PictureParameter((step.superpositionPct ?: throw MissingParameter("superposition")).get(inputVars) / 100)
        } else null

        return TrajectoryStep(from, to, step.metadata, pictureParameter, flightOptions)
    }

    /**
     * Position and obstacle distance come from the position attitude, while yaw and pitch are
     * picked separately, so a step can stand at one point and use another attitude's heading.
     */
    private fun computeAttitudeFromContainer(stepAttitude: CalculatorItems.StepAttitudeContainer, inputVars: Map<String, String>, keypoints: List<Keypoint>, references: Map<String, AttitudeWithDistance>): AttitudeWithDistance{
        val referenceAttitude = computeAttitude(stepAttitude.position, inputVars, keypoints, references)
        // A Value is used as it is, an Attitude lends its own yaw, and an AngleAttitude is worked
        // out from this step's position, for example a look-at toward another point.
        val yaw = when(stepAttitude.yaw){
            is CalculatorItems.Value -> stepAttitude.yaw.value
            is CalculatorItems.Attitude -> computeAttitude(stepAttitude.yaw, inputVars, keypoints, references).yawInDegrees
            is CalculatorItems.AngleAttitude -> computeAngleAttitude(stepAttitude.yaw, referenceAttitude, inputVars, keypoints, references).yawInDegrees
        }
        val pitch = when(stepAttitude.pitch){
            is CalculatorItems.Value -> stepAttitude.pitch.value
            is CalculatorItems.Attitude -> computeAttitude(stepAttitude.pitch, inputVars, keypoints, references).pitchInDegrees
            is CalculatorItems.AngleAttitude -> computeAngleAttitude(stepAttitude.pitch, referenceAttitude, inputVars, keypoints, references).pitchInDegrees
        }

        return AttitudeWithDistance.fromAngles(referenceAttitude.position, yaw, pitch, referenceAttitude.frontObstacleDistance)
    }

    /**
     * Only KeypointAttitude reads the keypoint list; the structure cases take their anchors from
     * the reference map by name.
     */
    private fun computeAttitude(attitude: CalculatorItems.Attitude, inputVars: Map<String, String>, keypoints: List<Keypoint>, references: Map<String, AttitudeWithDistance>): AttitudeWithDistance{
        return when(attitude){
            is CalculatorItems.KeypointAttitude -> computeKeypointAttitude(attitude, keypoints)
            is CalculatorItems.ReferenceAttitude -> computeReferenceAttitude(attitude, references)
            is CalculatorItems.AroundCustomStructureAttitude -> computeAroundCustomStructureAttitude(attitude, inputVars, references)
            is CalculatorItems.HorizontalAroundStructureAttitude -> computeHorizontalAroundStructure(attitude, inputVars, references)
            is CalculatorItems.UnderBladeADOAttitude -> computeUnderBladeADOAttitude(attitude, inputVars, references)
        }
    }

    private fun computeAngleAttitude(attitude: CalculatorItems.AngleAttitude, referenceAttitude: AttitudeWithDistance, inputVars: Map<String, String>, keypoints: List<Keypoint>, references: Map<String, AttitudeWithDistance>): AttitudeWithDistance{
        return when(attitude){
            is CalculatorItems.LookAtAttitude -> computeLookAtAttitude(attitude, referenceAttitude, inputVars, keypoints, references)
        }
    }

    private fun computeKeypointAttitude(attitude: CalculatorItems.KeypointAttitude, keypoints: List<Keypoint>): AttitudeWithDistance{
        // The first keypoint with a matching name is used, and an unknown name throws
        // UnkownKeypoint instead of returning null.
        return keypoints.firstOrNull {it.name == attitude.kpName}?.cameraAttitude() ?: throw UnkownKeypoint(attitude.kpName)
    }

    private fun computeReferenceAttitude(attitude: CalculatorItems.ReferenceAttitude, references: Map<String, AttitudeWithDistance>): AttitudeWithDistance{
        return references.getValue(attitude.referenceName)
    }

    private fun computeLookAtAttitude(attitude: CalculatorItems.LookAtAttitude, referenceAttitude: AttitudeWithDistance, inputVars: Map<String, String>, keypoints: List<Keypoint>, references: Map<String, AttitudeWithDistance>) : AttitudeWithDistance{
        // Aims from the step's own position toward the point the target attitude looks at, so yaw,
        // pitch and distance all follow from those two points.
        return CalculationLibrary.lookAt(referenceAttitude.absolutePosition, computeAttitude(attitude.position, inputVars, keypoints, references).pointedPosition())
    }

    private fun computeAroundCustomStructureAttitude(attitude: CalculatorItems.AroundCustomStructureAttitude, inputVars: Map<String, String>, references: Map<String, AttitudeWithDistance>) : AttitudeWithDistance{
        // base, top and name are reference names that must already be in the map; each size and
        // distance is resolved from the input map before the call.
        return CalculationLibrary.aroundCustomStructure(
            references.getValue(attitude.base),
            references.getValue(attitude.top),
            references.getValue(attitude.name),
            attitude.shape,
            attitude.positionDeg,
            attitude.startDist.get(inputVars),
            attitude.flightDistance.get(inputVars),
            attitude.baseStructureSizeInMFront.get(inputVars),
            attitude.topStructureSizeInMFront.get(inputVars),
            attitude.structureSizeInMFront.get(inputVars),
            attitude.structureSizeInMSide.get(inputVars)
        )
    }

    private fun computeHorizontalAroundStructure(attitude: CalculatorItems.HorizontalAroundStructureAttitude, inputVars: Map<String, String>, references: Map<String, AttitudeWithDistance>) : AttitudeWithDistance{
        return CalculationLibrary.aroundHorizontalStructure(
            references.getValue(attitude.name),
            attitude.shape,
            attitude.positionDeg,
            attitude.startDist.get(inputVars),
            attitude.flightDistance.get(inputVars),
            attitude.structureSizeInMFront.get(inputVars),
            attitude.structureSizeInMSide.get(inputVars)
        )
    }

    private fun computeUnderBladeADOAttitude(attitude: CalculatorItems.UnderBladeADOAttitude, inputVars: Map<String, String>, references: Map<String, AttitudeWithDistance>) : AttitudeWithDistance{
        // targetBase and otherBase must both be resolved references; d and dp are resolved from
        // the input map and passed on unchanged.
        return CalculationLibrary.underBladeADO(
            references.getValue(attitude.targetBase),
            references.getValue(attitude.otherBase),
            attitude.flightDistance.get(inputVars),
            attitude.d.get(inputVars),
            attitude.dp.get(inputVars)
        )
    }

}
