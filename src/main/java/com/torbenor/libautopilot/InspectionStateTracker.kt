package com.torbenor.libautopilot

import com.torbenor.libtrajectoryparser.Trajectory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Encapsulates the internal management of an inspection state.
 */
public class InspectionStateTracker(scope: CoroutineScope) {
    private val _stateFlow = MutableStateFlow<InspectionState>(InspectionState.NotInitialized)
    public val stateFlow: StateFlow<InspectionState> = _stateFlow
    /**
     * Eagerly collects right away in scope, so value is null whenever the state is not Running.
     */
    public val progress: StateFlow<InspectionProgress?> =
        stateFlow
            .map { it.running }
            .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Returns the [InspectionState.Running] state, or null if this state is not running.
     */
    public fun asRunning(): InspectionState.Running? = stateFlow.value.running

    /**
     * Returns `true` if this state is running, or `false` otherwise.
     */
    public val isRunning: Boolean
        get() = stateFlow.value is InspectionState.Running

    /**
     * Returns the [InspectionState.Finished] state, or null if this state is not finished.
     */
    public fun asFinished(): InspectionState.Finished? = when (val state = stateFlow.value) {
        is InspectionState.Finished -> state
        else -> null
    }

    /**
     * Returns `true` if this state is finished, or `false` otherwise.
     */
    public val isFinished: Boolean
        get() = stateFlow.value is InspectionState.Finished

    /**
     * Signals this class that an inspection with the given [trajectory] has started.
     */
    public fun startRunning(trajectory: Trajectory) {
        // Replaces any previous state, even a running one; the first incrementStep moves the index
        // from -1 to 0.
        _stateFlow.value = InspectionState.Running(-1, trajectory)
    }

    /**
     * Signals this class that the running inspection has stopped.
     */
    public fun stop() {
        // Does nothing unless running; the finished state keeps the index reached so far.
        asRunning()?.let { state ->
            _stateFlow.value = InspectionState.Finished(state.stepIndex, state.trajectory)
        }
    }

    /**
     * Signals this class to increase the current trajectory step of the running inspection by one.
     *
     * @exception RuntimeException if this class is not initialized or if the inspection is already finished.
     */
    public fun incrementStep() {
        when (val state = stateFlow.value) {
            // Calling before startRunning or after finishing is an error, not a no-op.
            InspectionState.NotInitialized -> throw RuntimeException("Not initialized")
            is InspectionState.Finished -> throw RuntimeException("Already finished")
            is InspectionState.Running -> {
                // At the last step, incrementing finishes the inspection instead of advancing, so
                // Finished keeps that same index.
                if (state.stepIndex == state.lastStepIndex()) {
                    _stateFlow.value = InspectionState.Finished(state.stepIndex, state.trajectory)
                } else {
                    // For a three-step trajectory the index goes -1, 0, 1, 2, and the next call
                    // finishes.
                    _stateFlow.value = InspectionState.Running(state.stepIndex + 1, state.trajectory)
                }
            }
        }
    }
}
