/*
 * Tracks progress through a trajectory as a step index, where -1 means not started. Implementers
 * supply only stepIndex and trajectory; the other members derive from them.
 */
package com.torbenor.libautopilot

import com.torbenor.libphysics.Attitude
import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryStep

interface InspectionProgress {
    companion object {
        const val NOT_STARTED_INDEX = -1
    }

    val stepIndex: Int
    val trajectory: Trajectory
    fun lastStepIndex() : Int {
        return trajectory.steps.size - 1
    }
    /**
     * Step index i targets attitudes[i + 1]; at -1 the first attitude is returned, which is the
     * same element, attitudes[0].
     */
    fun target(stepIndex:Int = this.stepIndex) : Attitude {
        if (stepIndex == NOT_STARTED_INDEX)
            return trajectory.attitudes.first()
        else
            return trajectory.attitudes[stepIndex + 1]
    }
    /**
     * getOrNull turns an out-of-range index into null, so before the start currentStep and
     * previousStep are null and nextStep is the first step.
     */
    val currentStep : TrajectoryStep?
        get() {
        return trajectory.steps.getOrNull(stepIndex)
    }
    val previousStep : TrajectoryStep?
        get() {
            return trajectory.steps.getOrNull(stepIndex - 1)
    }
    val nextStep : TrajectoryStep?
        get() {
            return trajectory.steps.getOrNull(stepIndex + 1)
    }
}
