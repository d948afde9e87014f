/*
 * Wraps ordered trajectory steps and turns them into a chain of attitudes for JSON output.
 */
package com.torbenor.libtrajectoryparser

import com.torbenor.libphysics.Attitude

data class Trajectory (val steps:List<TrajectoryStep>) {
    companion object {
        fun empty() = Trajectory(listOf())
    }
    /**
     * N steps yield N+1 attitudes, each step's start followed by the last step's end, and no steps
     * yield none.
     */
    val attitudes: List<Attitude>
        get() = if (steps.isEmpty())
            listOf()
        else
            steps.map { it.start } + steps.last().end

    fun toJson(): Map<String, Any> =
            mapOf(
                "attitudes" to attitudes.map { it.toJson() }
            )
}
