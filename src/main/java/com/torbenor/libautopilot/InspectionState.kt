package com.torbenor.libautopilot

import com.torbenor.libtrajectoryparser.Trajectory
import com.torbenor.libtrajectoryparser.TrajectoryStep

/**
 * The state of an inspection.
 */
public sealed interface InspectionState {
    /**
     * Returns the [Running] state or null.
     */
    public val running: Running?
        get() = when (this) {
            // Only Running yields a value here; the exhaustive when over the sealed type forces a
            // new state to pick a branch.
            NotInitialized -> null
            is Running -> this
            is Finished -> null
        }

    /**
     * Holds information on the running inspection.
     *
     * @property stepIndex the index of the trajectory step currently being executed.
     * @property trajectory the running trajectory.
     */
    class Running(
        override val stepIndex: Int,
        override val trajectory: Trajectory
    ) : InspectionState, InspectionProgress {
        /**
         * Kotlin assert only checks when JVM assertions are enabled, so these bounds are not
         * enforced otherwise.
         */
        init {
            assert(trajectory.steps.isNotEmpty()) { "Empty trajectory" }
            // -1 means started with no step executed yet, which is where startRunning begins.
            assert(stepIndex >= -1 && stepIndex <= trajectory.steps.size) { "Step index out of the trajectory bounds" }
        }
    }

    /**
     * Holds information on a stopped or finished inspection.
     *
     * @property lastIndex the index of the trajectory step currently or last executed.
     * @property trajectory the running or stopped trajectory.
     */
    class Finished(
        val lastIndex: Int,
        val trajectory: Trajectory
    ) : InspectionState {
        /**
         * The trajectory step currently or last executed, or null if none was executed.
         */
        val lastStep: TrajectoryStep?
            get() = trajectory.steps.getOrNull(lastIndex)
    }

    /**
     * The inspection has not started.
     */
    object NotInitialized : InspectionState
}
